// Stand-in for the report engine's OnBillKeyListener (plain stand-in: only the members the present code uses).
package oz.client.shape.ui.view;

public interface OnBillKeyListener {
	String OnValueUpdate(OZBillKeyboardView a0, String a1);
	String OnReset(OZBillKeyboardView a0);
	void OnOK(OZBillKeyboardView a0);
	void OnCancel(OZBillKeyboardView a0);
	void OnWon(OZBillKeyboardView a0);
	String OnValueChanged(OZBillKeyboardView a0, String a1, String a2);
}
