// Stand-in for the report engine's CameraManager (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import java.io.IOException;

public class CameraManager {
	public void closeDriver() { }
	public boolean isCameraFlash() { return false; }
	public void setTorch(boolean enabled) { }
	public Point getPreviewSize(Camera.Parameters parameters, Point point) { return null; }
	public boolean isOpen() { return false; }
	public void openDriver(SurfaceHolder holder) throws IOException { }
	public void stopPreview() { }
	public boolean isPreviewing() { return false; }
	public void startPreview() { }
	public void reFocus() { }
	public CameraManager(Context context) { }
}
