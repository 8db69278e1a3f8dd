// Stand-in for the report engine's OZLinearLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.LinearLayout;

public class OZLinearLayout extends LinearLayout {
	public OZLinearLayout(Context context, boolean flag) { super(context); }
	public OZLinearLayout(Context context) { super(context); }
}
