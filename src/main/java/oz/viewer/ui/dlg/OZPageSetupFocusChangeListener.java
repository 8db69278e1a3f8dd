/*
 * Turns focus loss on the page setup dialog's four margin boxes into native kill-focus calls. The
 * box's view id (1 to 4) picks the side, and the calls go to the OZPageSetupView given at
 * construction.
 */
package oz.viewer.ui.dlg;

import android.view.View;

class OZPageSetupFocusChangeListener implements View.OnFocusChangeListener {
	OZPageSetupView pageSetupView;
	OZPageSetupFocusChangeListener(OZPageSetupView pageSetupView) {
		this.pageSetupView = pageSetupView;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus does nothing, and any id outside 1 to 4 is ignored.
		if (!hasFocus) {
			// View ids: 1 left, 2 top, 3 right, 4 bottom margin
			switch(v.getId()) {
				case 1:
					pageSetupView.nativeOnEnKillfocusMarginLeft();
					break;
				case 2:
					pageSetupView.nativeOnEnKillfocusMarginTop();
					break;
				case 3:
					pageSetupView.nativeOnEnKillfocusMarginRight();
					break;
				case 4:
					pageSetupView.nativeOnEnKillfocusMarginBottom();
					break;
			}
		}
	}
}
