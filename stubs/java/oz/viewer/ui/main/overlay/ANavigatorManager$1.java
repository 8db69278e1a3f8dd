// Stand-in for the report engine's ANavigatorManager.1 (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

import android.view.MotionEvent;
import android.view.View;

class ANavigatorManager$1 implements View.OnTouchListener {
	public ANavigatorManager m;
	public boolean onTouch(View view, MotionEvent event) { return false; }
	public ANavigatorManager$1(ANavigatorManager manager) { }
}
