// Stand-in for the report engine's OZButtonView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class OZButtonView extends View {
	public void setRect(float a0, float a1, float a2, float a3) { }
	public OZButtonView(Context a0) { super(a0); }
}
