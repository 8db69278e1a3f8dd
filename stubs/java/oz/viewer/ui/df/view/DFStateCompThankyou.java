// Stand-in for the report engine's DFStateCompThankyou (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompThankyou extends DFStateCompView {
	public void create(int a0, int a1) { }
	public void disposeInternal(boolean a0) { }
	public void updateSizeChanged(int a0, int a1) { }
	public void updateInternal(boolean a0) { }
	public DFStateCompThankyou(Context a0, DFStateCompThankyou.DFThankyouInterface a1) { super(a0, a1); }
	public interface DFThankyouInterface extends DFCompView.DFCompInterface {
	}
}
