// Stand-in for the report engine's InactivityTimer (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.app.Activity;

public class InactivityTimer {
	public void onResume() { }
	public void onPause() { }
	public void shutdown() { }
	public void onActivity() { }
	public InactivityTimer(Activity activity) { }
}
