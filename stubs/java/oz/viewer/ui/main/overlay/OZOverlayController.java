// Stand-in for the report engine's OZOverlayController (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.content.Context;
import oz.main.NativeControllerStub;

public class OZOverlayController extends OverlayObject {
	public NativeControllerStub getNativeController() { return null; }
	public Context getContext() { return null; }
	public OverlayLayout getOZParent() { return null; }
	public boolean postDelayed(Runnable action, long delayMillis) { return false; }
	public OZOverlayController(OverlayLayout parent, int id) { super(parent, id); }
}
