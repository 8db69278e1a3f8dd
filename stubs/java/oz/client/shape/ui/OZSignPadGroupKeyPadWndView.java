// Stand-in for the report engine's OZSignPadGroupKeyPadWndView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;

public class OZSignPadGroupKeyPadWndView extends OZSignPadWndBase {
	public OZSignView getSignView() { return null; }
	public View getBackgroundView() { return null; }
	public OZSignPadGroupKeyPadWndView(Context context, ICSignPadWnd signPadWnd, float cellWidth, float cellHeight, float signWidth, float signHeight, float scale) { super(context, signPadWnd, cellWidth, cellHeight, signWidth, signHeight, false); }
}
