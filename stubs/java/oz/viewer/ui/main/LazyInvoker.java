// Stand-in for the report engine's LazyInvoker (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main;

import android.os.Handler;

class LazyInvoker {
	public void post(long a0) { }
	public void run() { }
	public void invalidate() { }
	public LazyInvoker(Handler a0, Runnable a1) { }
}
