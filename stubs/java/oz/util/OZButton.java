// Stand-in for the report engine's OZButton (plain stand-in: only the members the present code uses).
package oz.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class OZButton extends Button {
	public void setResource(boolean a0) { }
	public boolean isResource() { return false; }
	public boolean isAutoTextSize() { return false; }
	public void setAction(int a0) { }
	public int getAction() { return 0; }
	public void setNotTouch(boolean a0) { }
	public void setAutoTextSize(boolean a0) { }
	public void setBackgroundDrawable(Drawable a0, boolean a1) { }
	public void setBackgroundDrawable(Drawable a0, ColorFilter a1) { }
	public OZButton(Context a0) { super(a0); }
	public OZButton(Context a0, Object a1) { super(a0); }
}
