// Stand-in for the report engine's ICSignPadWnd.43 (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$43 implements View.OnClickListener {
	public ICSignPadWnd wnd;
	public void onClick(View view) { }
	public ICSignPadWnd$43(ICSignPadWnd signPadWnd) { }
}
