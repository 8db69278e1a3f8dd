// Stand-in for the report engine's OZCanvasView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class OZCanvasView extends View {
	public View getCanvasView() { return null; }
	public OZCanvasView(Context context) { super(context); }
}
