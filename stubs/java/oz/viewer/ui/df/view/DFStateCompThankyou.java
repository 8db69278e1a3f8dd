// Stand-in for the report engine's DFStateCompThankyou (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;

public class DFStateCompThankyou extends DFStateCompView {
	public void create(int width, int height) { }
	public void disposeInternal(boolean isInUnloadProcess) { }
	public void updateSizeChanged(int width, int height) { }
	public void updateInternal(boolean isRequested) { }
	public DFStateCompThankyou(Context context, DFStateCompThankyou.DFThankyouInterface compInterface) { super(context, compInterface); }
	public interface DFThankyouInterface extends DFCompView.DFCompInterface {
	}
}
