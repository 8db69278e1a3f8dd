// Stand-in for the report engine's ICSignPadWnd.RealDrawPath (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.graphics.Canvas;

class ICSignPadWnd$RealDrawPath {
	public boolean valid;
	public long requestTime;
	public boolean fitToFrame;
	public int pressureMode;
	public float strokeWidth;
	public String data;
	public void draw(Canvas canvas) { }
	public ICSignPadWnd$RealDrawPath(ICSignPadWnd signPadWnd) { }
}
