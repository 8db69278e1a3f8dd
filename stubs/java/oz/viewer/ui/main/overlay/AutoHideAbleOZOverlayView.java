// Stand-in for the report engine's AutoHideAbleOZOverlayView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import oz.main.NativeControllerStub;

public class AutoHideAbleOZOverlayView extends OZOverlayView implements OverlayView$AutoHideAble {
	public boolean isAutoHiding() { return false; }
	public void autoHideCancel() { }
	public void autoHide() { }
	public void requestAutoHideTimeReset() { }
	public NativeControllerStub getNativeController() { return null; }
	public Context getContext() { return null; }
	protected void OnHideAnimationEnd() { }
	public boolean isAutoHideCancel() { return false; }
	public OverlayLayout getOZParent() { return null; }
	public void setIgnoreAutoHide(boolean ignore) { }
	public void requestAutoHideCancel() { }
	public void requestAutoHide() { }
	public AutoHideAbleOZOverlayView(OverlayLayout parent, int id) { super(parent, id); }
}
