// Stand-in for the report engine's ICEditWnd (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import oz.util.barcode.client.android.OZCaptureView;

public class ICEditWnd extends OZInputComponent {
	public static Dialog mPopupDlg;
	public boolean isShow;
	public boolean mShownKeyboard;
	public boolean m_isMultiLine;
	public String m_text;
	public EditText editText;
	public EditText m_dummyEditText;
	public OZCaptureView m_cap;
	public EditText m_barcodeEditText;
	public String nativeBarcodeOnFilter(String text, String formatName) { return null; }
	public void nativeOnChange(String text) { }
	public Button getBarcodeKeyboardButton() { return null; }
	public boolean isExternalKeyboard() { return false; }
	public boolean isNormalType() { return false; }
	public boolean isDialogKeyboard() { return false; }
	public void editVisible(boolean visible) { }
	public void MoveComponent() { }
	public void keyboardTypeSetting_Normal(EditText input) { }
	public void setFilters(EditText input) { }
	public void keyboardClose() { }
	public void keyboardHide() { }
	public ICEditWnd(Context context) { super(context); }
}
