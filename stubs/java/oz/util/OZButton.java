// Stand-in for the report engine's OZButton (plain stand-in: only the members the present code uses).
package oz.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class OZButton extends Button {
	public void setResource(boolean resource) { }
	public boolean isResource() { return false; }
	public boolean isAutoTextSize() { return false; }
	public void setAction(int action) { }
	public int getAction() { return 0; }
	public void setNotTouch(boolean notTouch) { }
	public void setAutoTextSize(boolean autoTextSize) { }
	public void setBackgroundDrawable(Drawable background, boolean fromAsset) { }
	public void setBackgroundDrawable(Drawable background, ColorFilter colorFilter) { }
	public OZButton(Context context) { super(context); }
	public OZButton(Context context, Object value) { super(context); }
}
