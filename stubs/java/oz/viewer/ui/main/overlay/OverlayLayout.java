// Stand-in for the report engine's OverlayLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import oz.main.MainFrameView;
import oz.main.NativeControllerStub;

public class OverlayLayout extends FrameLayout {
	public ViewGroup findLayout(int id) { return null; }
	public AToolbarManager getIconToolbar() { return null; }
	public AScreenToolController getScreenToolController() { return null; }
	public ACommentManager getCommentManager() { return null; }
	public NativeControllerStub getNativeController() { return null; }
	public AScrollManager getScrollManager() { return null; }
	public ANavigatorManager getNavigator() { return null; }
	public APageStatusManager getStatus() { return null; }
	public OverlayView findOverlayView(int id) { return null; }
	public MainFrameView getMainFrameView() { return null; }
	public OverlayLayout(Context context) { super(context); }
}
