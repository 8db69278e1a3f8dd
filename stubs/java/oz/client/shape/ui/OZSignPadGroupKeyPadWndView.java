// Stand-in for the report engine's OZSignPadGroupKeyPadWndView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class OZSignPadGroupKeyPadWndView extends OZSignPadWndBase {
	public OZSignView getSignView() { return null; }
	public View getBackgroundView() { return null; }
	public OZSignPadGroupKeyPadWndView(Context a0, ICSignPadWnd a1, float a2, float a3, float a4, float a5, float a6) { super(a0, a1, a2, a3, a4, a5, false); }
}
