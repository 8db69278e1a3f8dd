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
	public static String[] split(String text, String delimiter) { return null; }
	public static ViewGroup getCheckBox(Context context, OZCheckBox checkBox) { return null; }
	public static void addSeperaterView(Context context, OZLinearLayout layout) { }
	public static void addComponentSeperaterView(Context context, OZLinearLayout layout) { }
	public static void addComponentSeperaterView(Context context, RadioGroup group) { }
	public static ViewGroup getEditBox(Context context, OZEditText editText) { return null; }
	public static void setEditTextDefaultSetting(OZEditText editText) { }
	public static void addTitleView(ViewGroup parent, String title, DialogInterface.OnClickListener toggleListener, DialogInterface.OnClickListener closeListener) { }
	public static ArrayAdapter getArrayAdapterDefaultSetting(Context context, String[] items) { return null; }
	public static View getSpinner(Context context, OZSpinner spinner) { return null; }
	public static void addSeperaterView(Context context, LinearLayout layout) { }
	public static void event(OZEditText editText, boolean flag, Context context) { }
	public static void addSeperaterTopMarginZeroView(Context context, LinearLayout layout) { }
	public static Drawable getComponentBackground(Context context) { return null; }
	public static void setEditTextDefaultSetting(EditText editText) { }
	public static void addComponentSeperaterView(Context context, LinearLayout layout) { }
	public static ArrayAdapter getArrayAdapterDefaultSetting(Context context, List items) { return null; }
	public static void addTitleView(ViewGroup parent, String title, View.OnClickListener toggleListener, View.OnClickListener closeListener) { }
	public OZUtilView() { }
}
