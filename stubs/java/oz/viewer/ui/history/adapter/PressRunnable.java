// Stand-in for the report engine's PressRunnable (plain stand-in: only the members the present code uses).
package oz.viewer.ui.history.adapter;

import android.view.View;

class PressRunnable implements Runnable {
	public void run() { }
	public PressRunnable(CustomSimpleOnGestureListener listener, View view) { }
}
