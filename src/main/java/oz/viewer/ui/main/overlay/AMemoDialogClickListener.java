/*
 * Click listener tied to a fixed button id that opens the controller's dialog for that id; ids
 * 1001 to 1003 do nothing.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

class AMemoDialogClickListener implements View.OnClickListener {

		final AMemoController controller;
		final int btnId;
		
		AMemoDialogClickListener(AMemoController controller, int id) {
			this.controller = controller;
			this.btnId = id;
		}
	
		@Override
		public void onClick(View v) {
			
			// The id given to the constructor selects the dialog, not the clicked view's id.
			switch(btnId)
			{
			case 1001:
			case 1002:
			case 1003:
				break;
			default:
				controller.dialogCreate(btnId);
				break;
			}
			
		}
	}
