// Stand-in for the report engine's OZCheckBox (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.CheckBox;

public class OZCheckBox extends CheckBox {
	public OZCheckBox(Context context) { super(context); }
	public OZCheckBox(Context context, int size) { super(context); }
}
