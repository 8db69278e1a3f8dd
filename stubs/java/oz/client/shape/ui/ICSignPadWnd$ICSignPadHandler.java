// Stand-in for the report engine's ICSignPadWnd.ICSignPadHandler (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.os.Handler;

class ICSignPadWnd$ICSignPadHandler extends Handler {
	public void messageSignpadInitButtonClick() { }
	public void requestMoveComponent() { }
	public void requestSizeChanged(int delayMillis) { }
	public void requestRepaint() { }
	public void requestRealDrawPathUpdate(ICSignPadWnd$RealDrawPath path) { }
	public ICSignPadWnd$ICSignPadHandler(ICSignPadWnd signPadWnd) { }
}
