// Stand-in for the report engine's OZAlertMsgUI (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class OZAlertMsgUI extends LinearLayout {
	public static boolean alertMsgOpen;
	public OZAlertMsgUI(Context context, Dialog dialog, String title, String message, View.OnClickListener listener) { super(context); }
}
