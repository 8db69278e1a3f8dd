// Stand-in for the report engine's OZLinearLayout (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.LinearLayout;

public class OZLinearLayout extends LinearLayout {
	public OZLinearLayout(Context a0, boolean a1) { super(a0); }
	public OZLinearLayout(Context a0) { super(a0); }
}
