// Stand-in for the report engine's LazyInvoker (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main;

import android.os.Handler;

class LazyInvoker {
	public void post(long delayMillis) { }
	public void run() { }
	public void invalidate() { }
	public LazyInvoker(Handler handler, Runnable runnable) { }
}
