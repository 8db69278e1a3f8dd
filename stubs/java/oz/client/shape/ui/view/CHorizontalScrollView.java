// Stand-in for the report engine's CHorizontalScrollView (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class CHorizontalScrollView extends HorizontalScrollView implements OZSignpadScrollView.ScrollCommand {
	public void invalidateScroll() { }
	public int getCurrentScroll() { return 0; }
	public int getContentSize() { return 0; }
	public void scrollBy(int delta) { }
	public int getScrollSize() { return 0; }
	public void scrollTo(int position) { }
	public CHorizontalScrollView(OZSignpadScrollView scrollView, Context context) { super(context); }
}
