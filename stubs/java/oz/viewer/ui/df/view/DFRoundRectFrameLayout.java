// Stand-in for the report engine's DFRoundRectFrameLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class DFRoundRectFrameLayout extends FrameLayout {
	public DFRoundRectFrameLayout(Context context, int imageId) { super(context); }
	public DFRoundRectFrameLayout(Context context, Drawable drawable) { super(context); }
}
