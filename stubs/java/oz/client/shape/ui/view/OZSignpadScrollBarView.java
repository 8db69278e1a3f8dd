// Stand-in for the report engine's OZSignpadScrollBarView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class OZSignpadScrollBarView extends View {
	public void setTargetView(OZSignpadScrollView scrollView) { }
	public void setVertical(boolean vertical) { }
	public void setBarDrawable(BitmapDrawable drawable) { }
	public void requestUpdateScroll() { }
	public OZSignpadScrollBarView(Context context) { super(context); }
}
