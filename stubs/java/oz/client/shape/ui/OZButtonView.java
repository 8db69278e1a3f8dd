// Stand-in for the report engine's OZButtonView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class OZButtonView extends View {
	public void setRect(float left, float top, float right, float bottom) { }
	public OZButtonView(Context context) { super(context); }
}
