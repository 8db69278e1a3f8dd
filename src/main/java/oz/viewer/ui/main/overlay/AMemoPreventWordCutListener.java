/*
 * Recomputes the memo word-wrap type code when a checkbox toggles, combining the new state with
 * the prevent-word-cut checkbox.
 */
package oz.viewer.ui.main.overlay;

import android.widget.CompoundButton;

class AMemoPreventWordCutListener implements CompoundButton.OnCheckedChangeListener {
		
	final AMemoController controller;
		
	AMemoPreventWordCutListener(AMemoController controller) {
		this.controller = controller;
	}	
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		// Checked gives 2, or 6 when prevent-word-cut is also checked; unchecked gives 1, or 4
		// when prevent-word-cut is checked.
		if (isChecked) {
			controller.m_wordWrapType = 2;
				
			if(controller.m_checkPreventWordCut.isChecked())	
				controller.m_wordWrapType = 6;
		}
		else {
			controller.m_wordWrapType = 1;
				
			if(controller.m_checkPreventWordCut.isChecked())		
				controller.m_wordWrapType = 4;		
		}	
	}
}
