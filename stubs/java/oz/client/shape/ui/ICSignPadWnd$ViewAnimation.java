// Stand-in for the report engine's ICSignPadWnd.ViewAnimation (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ICSignPadWnd$ViewAnimation extends Animation {
	public void applyTransformation(float interpolatedTime, Transformation transformation) { }
	public ICSignPadWnd$ViewAnimation(ICSignPadWnd signPadWnd, boolean reScroll, boolean delay, float fromScale, float toScale, float fromX, float fromY, float toX, float toY) { }
}
