// Stand-in for the report engine's OZFileBrowserView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OZFileBrowserView extends LinearLayout {
	public OZFileBrowserView(Context a0, Dialog a1, EditText a2, String a3, boolean a4, boolean a5, OZSaveView a6, boolean a7) { super(a0); }
}
