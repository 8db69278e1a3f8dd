/*
 * Recomputes the memo word-wrap type code when a checkbox toggles, combining the new state with
 * the ignore-blank checkbox.
 */
package oz.viewer.ui.main.overlay;

import android.widget.CompoundButton;

class AMemoIgnoreBlankListener implements CompoundButton.OnCheckedChangeListener {
		
	final AMemoController controller;
		
	AMemoIgnoreBlankListener(AMemoController controller) {
		this.controller = controller;
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked gives 4, or 6 when ignore-blank is also checked; unchecked gives 1, or 2 when
		// ignore-blank is checked.
		if (isChecked) {
			controller.m_wordWrapType = 4;
				
			if(controller.m_checkIgnoreBlank.isChecked())
				controller.m_wordWrapType = 6;
		}
		else {
			controller.m_wordWrapType = 1;
				
			if(controller.m_checkIgnoreBlank.isChecked())
				controller.m_wordWrapType = 2;
		}	
	}	
}
