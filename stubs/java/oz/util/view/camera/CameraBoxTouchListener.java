// Stand-in for the report engine's CameraBoxTouchListener (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.view.MotionEvent;
import android.view.View;

public class CameraBoxTouchListener implements View.OnTouchListener {
	public boolean onTouch(View view, MotionEvent event) { return false; }
	public CameraBoxTouchListener(CameraView cameraView) { }
}
