// Stand-in for the report engine's OZCamera (plain stand-in: only the members the present code uses).
package oz.util.camera;

import android.hardware.Camera;
import android.hardware.CameraInfo;

public abstract class OZCamera {
	public Camera open(boolean backFacing) { return null; }
	public Camera.CameraInfo getCameraInfo() { return null; }
	public OZCamera() { }
}
