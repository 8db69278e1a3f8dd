// Stand-in for the report engine's ICSignPadWnd.RealDrawPath_RepaintCallback (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

class ICSignPadWnd$RealDrawPath_RepaintCallback extends ICSignPadWnd$RealDrawPath {
	public ICSignPadWnd$RealDrawPath_RepaintCallback(ICSignPadWnd signPadWnd) { super(signPadWnd); }
}
