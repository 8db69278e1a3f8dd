// Stand-in for the report engine's ICSignPadWnd.ViewAnimation (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ICSignPadWnd$ViewAnimation extends Animation {
	public void applyTransformation(float a0, Transformation a1) { }
	public ICSignPadWnd$ViewAnimation(ICSignPadWnd a0, boolean a1, boolean a2, float a3, float a4, float a5, float a6, float a7, float a8) { }
}
