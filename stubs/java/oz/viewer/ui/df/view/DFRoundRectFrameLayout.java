// Stand-in for the report engine's DFRoundRectFrameLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class DFRoundRectFrameLayout extends FrameLayout {
	public DFRoundRectFrameLayout(Context a0, int a1) { super(a0); }
	public DFRoundRectFrameLayout(Context a0, Drawable a1) { super(a0); }
}
