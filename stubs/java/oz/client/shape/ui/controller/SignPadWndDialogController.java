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
	public void setBackgroundDrawable(Drawable a0) { }
	public void setOnDismissListener(PopupWindow.OnDismissListener a0) { }
	public void setWidth(int a0) { }
	public void setHeight(int a0) { }
	public void setContentView(FrameLayout a0) { }
	public void setGravity(int a0) { }
	public void setContentView(View a0) { }
	public void setOutsideTouchable(boolean a0) { }
	public void setTouchInterceptor(View.OnTouchListener a0) { }
	public View getContentView() { return null; }
	public void setX(int a0) { }
	public void setY(int a0) { }
	public SignPadWndDialogController() { }
}
