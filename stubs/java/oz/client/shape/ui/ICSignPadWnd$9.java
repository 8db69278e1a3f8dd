// Stand-in for the report engine's ICSignPadWnd.9 (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.View;

class ICSignPadWnd$9 implements View.OnClickListener {
	public ICSignPadWnd wnd;
	public void onClick(View view) { }
	public ICSignPadWnd$9(ICSignPadWnd signPadWnd) { }
}
