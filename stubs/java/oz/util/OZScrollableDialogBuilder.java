// Stand-in for the report engine's OZScrollableDialogBuilder (plain stand-in: only the members the present code uses).
package oz.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OZScrollableDialogBuilder {
	public void setUseCustomView(boolean a0) { }
	public void setTitle(String a0) { }
	public void setMinWidth(int a0) { }
	public void addButton(OZButton a0, int a1, View.OnClickListener a2) { }
	public void setUseCustomTitle(int a0) { }
	public void addView(TextView a0, int a1, int a2) { }
	public void addView(LinearLayout a0, int a1) { }
	public Dialog create() { return null; }
	public void addView(TextView a0, int a1) { }
	public void addView(EditText a0, int a1) { }
	public OZScrollableDialogBuilder(Context a0) { }
}
