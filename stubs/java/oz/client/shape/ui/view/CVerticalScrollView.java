// Stand-in for the report engine's CVerticalScrollView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.content.Context;
import android.widget.ScrollView;

public class CVerticalScrollView extends ScrollView implements OZSignpadScrollView.ScrollCommand {
	public void invalidateScroll() { }
	public int getCurrentScroll() { return 0; }
	public int getContentSize() { return 0; }
	public void scrollBy(int delta) { }
	public int getScrollSize() { return 0; }
	public void scrollTo(int position) { }
	public CVerticalScrollView(OZSignpadScrollView scrollView, Context context) { super(context); }
}
