// Stand-in for the report engine's OZSignpadScrollBarView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class OZSignpadScrollBarView extends View {
	public void setTargetView(OZSignpadScrollView a0) { }
	public void setVertical(boolean a0) { }
	public void setBarDrawable(BitmapDrawable a0) { }
	public void requestUpdateScroll() { }
	public OZSignpadScrollBarView(Context a0) { super(a0); }
}
