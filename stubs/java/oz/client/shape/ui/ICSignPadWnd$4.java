// Stand-in for the report engine's ICSignPadWnd.4 (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.MotionEvent;
import android.view.View;

class ICSignPadWnd$4 implements View.OnTouchListener {
	public ICSignPadWnd wnd;
	public boolean onTouch(View view, MotionEvent event) { return false; }
	public ICSignPadWnd$4(ICSignPadWnd signPadWnd) { }
}
