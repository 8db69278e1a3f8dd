// Stand-in for the report engine's ResizeSurfaceView (plain stand-in: only the members the present code uses).
package oz.util.video;

import android.content.Context;
import android.view.SurfaceView;

public class ResizeSurfaceView extends SurfaceView {
	public void adjustSize(int parentWidth, int parentHeight, int videoWidth, int videoHeight) { }
	public ResizeSurfaceView(Context context) { super(context); }
}
