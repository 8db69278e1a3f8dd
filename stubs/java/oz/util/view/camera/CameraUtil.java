// Stand-in for the report engine's CameraUtil (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;

public class CameraUtil {
	public static boolean checkCameraHardware(Context context) { return false; }
	public static boolean hasAllPermissionsGranted(Context context) { return false; }
	public static void d(String message) { }
	public CameraUtil() { }
}
