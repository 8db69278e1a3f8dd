// Stand-in for the report engine's OZCaptureHandler (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.os.Handler;
import java.util.Collection;
import java.util.Map;
import oz.util.barcode.client.android.camera.CameraManager;

public class OZCaptureHandler extends Handler {
	public void quitSynchronously() { }
	public OZCaptureHandler(OZCaptureView captureView, Collection decodeFormats, Map decodeHints, String characterSet, CameraManager cameraManager) { }
}
