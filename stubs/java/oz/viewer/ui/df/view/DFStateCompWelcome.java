// Stand-in for the report engine's DFStateCompWelcome (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompWelcome extends DFStateCompView {
	public void create(int width, int height) { }
	public void disposeInternal(boolean isInUnloadProcess) { }
	public void updateSizeChanged(int width, int height) { }
	public void updateInternal(boolean isRequested) { }
	public DFStateCompWelcome(Context context, DFStateCompWelcome.DFWelcomeInterface compInterface) { super(context, compInterface); }
	public interface DFWelcomeInterface extends DFCompView.DFCompInterface {
	}
}
