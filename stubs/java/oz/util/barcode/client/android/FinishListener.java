// Stand-in for the report engine's FinishListener (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishListener implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener {
	public void onClick(DialogInterface a0, int a1) { }
	public void onCancel(DialogInterface a0) { }
	public FinishListener(Activity a0) { }
}
