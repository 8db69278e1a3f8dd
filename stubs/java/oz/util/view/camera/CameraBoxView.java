// Stand-in for the report engine's CameraBoxView (plain stand-in: only the members the present code uses).
package oz.util.view.camera;

import android.content.Context;
import android.view.View;

public class CameraBoxView extends View {
	public void setDrawInRect(boolean drawInRect) { }
	public CameraBoxView(Context context) { super(context); }
}
