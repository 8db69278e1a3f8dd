// Stand-in for the report engine's ViewfinderView (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import oz.util.barcode.client.android.camera.CameraManager;

public class ViewfinderView extends View {
	public void setCameraManager(CameraManager cameraManager) { }
	public void drawViewfinder() { }
	public ViewfinderView(Context context, AttributeSet attrs) { super(context, attrs); }
}
