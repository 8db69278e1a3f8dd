// Stand-in for the report engine's OZOverlayView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import oz.main.NativeControllerStub;

public class OZOverlayView extends OverlayView {
	public Context getContext() { return null; }
	public NativeControllerStub getNativeController() { return null; }
	public boolean postDelayed(Runnable action, long delayMillis) { return false; }
	public OZOverlayView(OverlayLayout parent, int id) { super(parent, id); }
}
