// Stand-in for the report engine's OZScrollableDialogBuilder (plain stand-in: only the members the present code uses).
package oz.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OZScrollableDialogBuilder {
	public void setUseCustomView(boolean useCustomView) { }
	public void setTitle(String title) { }
	public void setMinWidth(int minWidth) { }
	public void addButton(OZButton button, int layout, View.OnClickListener listener) { }
	public void setUseCustomTitle(int useCustomTitle) { }
	public void addView(TextView view, int layout, int gravity) { }
	public void addView(LinearLayout view, int layout) { }
	public Dialog create() { return null; }
	public void addView(TextView view, int layout) { }
	public void addView(EditText view, int layout) { }
	public OZScrollableDialogBuilder(Context context) { }
}
