// Stand-in for the report engine's OZCheckBox (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.widget.CheckBox;

public class OZCheckBox extends CheckBox {
	public OZCheckBox(Context a0) { super(a0); }
	public OZCheckBox(Context a0, int a1) { super(a0); }
}
