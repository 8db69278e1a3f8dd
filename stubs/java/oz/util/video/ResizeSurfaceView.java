// Stand-in for the report engine's ResizeSurfaceView (plain stand-in: only the members the present code uses).
package oz.util.video;

import android.content.Context;
import android.view.SurfaceView;

public class ResizeSurfaceView extends SurfaceView {
	public void adjustSize(int a0, int a1, int a2, int a3) { }
	public ResizeSurfaceView(Context a0) { super(a0); }
}
