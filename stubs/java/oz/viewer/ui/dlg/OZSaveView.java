// Stand-in for the report engine's OZSaveView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.LinearLayout;

public class OZSaveView extends LinearLayout {
	public void onConfigurationChanged() { }
	public OZSaveView(Context context) { super(context); }
}
