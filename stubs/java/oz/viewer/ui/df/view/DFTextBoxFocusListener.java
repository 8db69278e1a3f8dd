// Stand-in for the report engine's DFTextBoxFocusListener (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.view;

import android.view.View;

public class DFTextBoxFocusListener implements View.OnFocusChangeListener {
	public void onFocusChange(View view, boolean hasFocus) { }
	public DFTextBoxFocusListener(DFInputCompTextBox textBox) { }
}
