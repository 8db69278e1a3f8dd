// Stand-in for the report engine's DFStateCompWelcome (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompWelcome extends DFStateCompView {
	public void create(int a0, int a1) { }
	public void disposeInternal(boolean a0) { }
	public void updateSizeChanged(int a0, int a1) { }
	public void updateInternal(boolean a0) { }
	public DFStateCompWelcome(Context a0, DFStateCompWelcome.DFWelcomeInterface a1) { super(a0, a1); }
	public interface DFWelcomeInterface extends DFCompView.DFCompInterface {
	}
}
