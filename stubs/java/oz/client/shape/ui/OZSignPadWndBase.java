// Stand-in for the report engine's OZSignPadWndBase (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OZSignPadWndBase extends FrameLayout {
	public OZSignView getSignView() { return null; }
	public ICSignPadWnd getICParent() { return null; }
	public View getSignLayout() { return null; }
	protected void addOtherLayout(FrameLayout parentLayout) { }
	protected void initBaseLayout(FrameLayout parentLayout) { }
	public OZSignPadWndBase(Context context, ICSignPadWnd signPadWnd, float screenScaleRate, float screenRealWidth, float screenRealHeight, float scaleRate, boolean zoomWndZoom) { super(context); }
}
