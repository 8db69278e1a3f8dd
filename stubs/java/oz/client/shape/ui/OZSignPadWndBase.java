// Stand-in for the report engine's OZSignPadWndBase (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OZSignPadWndBase extends FrameLayout {
	public OZSignView getSignView() { return null; }
	public ICSignPadWnd getICParent() { return null; }
	public View getSignLayout() { return null; }
	protected void addOtherLayout(FrameLayout a0) { }
	protected void initBaseLayout(FrameLayout a0) { }
	public OZSignPadWndBase(Context a0, ICSignPadWnd a1, float a2, float a3, float a4, float a5, boolean a6) { super(a0); }
}
