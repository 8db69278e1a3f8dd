// Stand-in for the report engine's OZUtilView (plain stand-in: only the members the present code uses).
package oz.viewer.ui.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import java.util.List;

public class OZUtilView {
	public static final int OZ_TITLE_DOWN = 0;
	public static final int OZ_TITLE_UP = 1;
	public static String[] split(String a0, String a1) { return null; }
	public static ViewGroup getCheckBox(Context a0, OZCheckBox a1) { return null; }
	public static void addSeperaterView(Context a0, OZLinearLayout a1) { }
	public static void addComponentSeperaterView(Context a0, OZLinearLayout a1) { }
	public static void addComponentSeperaterView(Context a0, RadioGroup a1) { }
	public static ViewGroup getEditBox(Context a0, OZEditText a1) { return null; }
	public static void setEditTextDefaultSetting(OZEditText a0) { }
	public static void addTitleView(ViewGroup a0, String a1, DialogInterface.OnClickListener a2, DialogInterface.OnClickListener a3) { }
	public static ArrayAdapter getArrayAdapterDefaultSetting(Context a0, String[] a1) { return null; }
	public static View getSpinner(Context a0, OZSpinner a1) { return null; }
	public static void addSeperaterView(Context a0, LinearLayout a1) { }
	public static void event(OZEditText a0, boolean a1, Context a2) { }
	public static void addSeperaterTopMarginZeroView(Context a0, LinearLayout a1) { }
	public static Drawable getComponentBackground(Context a0) { return null; }
	public static void setEditTextDefaultSetting(EditText a0) { }
	public static void addComponentSeperaterView(Context a0, LinearLayout a1) { }
	public static ArrayAdapter getArrayAdapterDefaultSetting(Context a0, List a1) { return null; }
	public static void addTitleView(ViewGroup a0, String a1, View.OnClickListener a2, View.OnClickListener a3) { }
	public OZUtilView() { }
}
