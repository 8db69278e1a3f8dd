// Stand-in for the report engine's OZSaveViewFlipper (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.ViewFlipper;

public class OZSaveViewFlipper extends ViewFlipper {
	public OZSaveView getSaveView() { return null; }
	public OZSaveViewFlipper(Context context) { super(context); }
}
