/*
 * When the font or fill dialog closes, sends the chosen settings to the native controller and then
 * rebuilds that same dialog through the controller, unless checkForceClose reports a forced close.
 */
package oz.viewer.ui.main.overlay;

import android.content.DialogInterface;

class AMemoDismissListener implements DialogInterface.OnDismissListener {
	
	final AMemoController controller;
	final boolean isFontMenu;
	
	AMemoDismissListener(AMemoController controller, boolean isFontMenu) {
		this.controller = controller;
		this.isFontMenu = isFontMenu;
	}
	
	public void onDismiss(DialogInterface dialog) {
		if (controller.checkForceClose()) {
			return;
		}
	
		if (isFontMenu)  {
			// setFontSytles is called before m_fontStyle and m_fontStyleEx are read for
			// memoOnOkFont.
			controller.setFontSytles();		
			controller.getNativeController().memoOnOkFont(controller.m_fontStyle, controller.m_fontStyleEx, controller.m_fontSize, controller.m_fontColorStringValue);
			controller.dialogFontCreate();
		}
		else {
			controller.getNativeController().memoOnOkFill(controller.m_transparent, controller.m_fillColorStringValue, controller.m_alpha);
			controller.dialogFillCreate();
		}
	}				
}
