// Stand-in for the report engine's SignPadWndDialogController (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class SignPadWndDialogController {
	public void dismiss() { }
	public boolean isShowing() { return false; }
	public void show() { }
	public void setBackgroundDrawable(Drawable background) { }
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) { }
	public void setWidth(int width) { }
	public void setHeight(int height) { }
	public void setContentView(FrameLayout contentView) { }
	public void setGravity(int gravity) { }
	public void setContentView(View contentView) { }
	public void setOutsideTouchable(boolean touchable) { }
	public void setTouchInterceptor(View.OnTouchListener listener) { }
	public View getContentView() { return null; }
	public void setX(int x) { }
	public void setY(int y) { }
	public SignPadWndDialogController() { }
}
