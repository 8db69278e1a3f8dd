// Stand-in for the report engine's OnBillKeyListener (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

public interface OnBillKeyListener {
	String OnValueUpdate(OZBillKeyboardView keyboardView, String realText);
	String OnReset(OZBillKeyboardView keyboardView);
	void OnOK(OZBillKeyboardView keyboardView);
	void OnCancel(OZBillKeyboardView keyboardView);
	void OnWon(OZBillKeyboardView keyboardView);
	String OnValueChanged(OZBillKeyboardView keyboardView, String realText, String cachedText);
}
