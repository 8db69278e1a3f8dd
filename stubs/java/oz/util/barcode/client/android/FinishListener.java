// Stand-in for the report engine's FinishListener (plain stand-in: only the members the present code uses).
package oz.util.barcode.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishListener implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener {
	public void onClick(DialogInterface dialog, int which) { }
	public void onCancel(DialogInterface dialog) { }
	public FinishListener(Activity activity) { }
}
