// Stand-in for the report engine's CameraViewOrientationListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.view.OrientationEventListener;

public class CameraViewOrientationListener extends OrientationEventListener {
	public void onOrientationChanged(int orientation) { }
	public CameraViewOrientationListener(CameraView cameraView, Context context, int rate) { super(context); }
}
