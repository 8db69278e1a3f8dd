// Stand-in for the report engine's OZFileBrowserView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OZFileBrowserView extends LinearLayout {
	public OZFileBrowserView(Context context, Dialog dialog, EditText pathText, String extension, boolean flag1, boolean flag2, OZSaveView saveView, boolean flag3) { super(context); }
}
