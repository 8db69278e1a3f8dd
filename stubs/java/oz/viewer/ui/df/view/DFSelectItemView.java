// Stand-in for the report engine's DFSelectItemView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class DFSelectItemView extends FrameLayout {
	public void setText(String a0) { }
	public void setInnerLayoutGravity(int a0) { }
	public void setImageViewSize(int a0, int a1) { }
	public void setOnlyUseImageButton(boolean a0) { }
	public void setImageViewSize(int a0) { }
	public void setSelected(boolean a0, boolean a1) { }
	public DFSelectItemView(Context a0, Drawable a1) { super(a0); }
	public DFSelectItemView(Context a0) { super(a0); }
}
