// Stand-in for the report engine's ICSignPadWnd.42 (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$42 implements View.OnClickListener {
	public ICSignPadWnd wnd;
	public void onClick(View view) { }
	public ICSignPadWnd$42(ICSignPadWnd signPadWnd) { }
}
