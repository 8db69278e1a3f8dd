/*
 * Opens a color picker dialog for a button whose type, fixed at construction, is 1278 or 1311,
 * then flags on the controller that the picker was opened; other types return at once.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;

class AMemoTypeClickListener implements View.OnClickListener  {

		final AMemoController controller;
		final int btnType;
		
		AMemoTypeClickListener (AMemoController controller, int type) {
			this.controller = controller;
			this.btnType = type;
		}
		public void onClick(View v) {
		
			int dialogType;
		
			// only these two button ids open a color picker dialog
			switch(btnType)  
			{
			case 1278:
				dialogType = 1278;
				break;
			case 1311:
				dialogType = 1311;
				break;
			default:
				return;
			}	
			controller.dialogCreate( dialogType);
			// The flag is set only after dialogCreate returns, and only for the two accepted
			// types.
			controller.isClickedColorPicker = true;
			
		}
	}
