/*
 * Copies a memo option checkbox's state into the controller field that checkType selects: 0
 * transparent, 1 border, 2 clipping, 3 word wrap, 4 printable.
 */
package oz.viewer.ui.main.overlay;

import android.widget.CompoundButton;

class AMemoOptionCheckListener implements CompoundButton.OnCheckedChangeListener {

	final AMemoController controller;
	final int checkType;
	
	AMemoOptionCheckListener( AMemoController controller, int checkType  ) {
		this.controller = controller;
		this.checkType = checkType;

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checkType outside 0 to 4 changes nothing.
		switch(checkType) {
		case	0:
			controller.m_transparent = isChecked;
			break;
		case	1:
			controller.m_isShowBorder = isChecked;
			break;
		case	2:
			controller.m_isCliping = isChecked;
			break;
		case	3:
			// Word wrap also turns the ignore-blank and prevent-word-cut checkboxes on or off,
			// following its own state.
			controller.m_wordWrap = isChecked;
			controller.m_checkIgnoreBlank.setEnabled(isChecked);
			controller.m_checkPreventWordCut.setEnabled(isChecked);
			break;
		case	4:
			controller.m_isPrintable = isChecked;				
			break;
		}						
	}
}
