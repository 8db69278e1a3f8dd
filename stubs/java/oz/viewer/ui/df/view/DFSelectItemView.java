// Stand-in for the report engine's DFSelectItemView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class DFSelectItemView extends FrameLayout {
	public void setText(String text) { }
	public void setInnerLayoutGravity(int gravity) { }
	public void setImageViewSize(int width, int height) { }
	public void setOnlyUseImageButton(boolean onlyUseImageButton) { }
	public void setImageViewSize(int size) { }
	public void setSelected(boolean selected, boolean animate) { }
	public DFSelectItemView(Context context, Drawable drawable) { super(context); }
	public DFSelectItemView(Context context) { super(context); }
}
