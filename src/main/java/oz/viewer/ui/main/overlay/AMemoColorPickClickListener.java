/*
 * Handles a tap on a color swatch in the memo color picker: the controller restyles swatches in
 * three sibling rows of the picker, then the swatch's color index is applied as the memo font
 * color or as the fill color.
 */
package oz.viewer.ui.main.overlay;

import android.view.View;
import android.view.ViewGroup;

class AMemoColorPickClickListener implements View.OnClickListener {

		final AMemoController controller;
		
		 AMemoColorPickClickListener( AMemoController controller ) {
			 this.controller = controller;
		}
		
		@Override
		public void onClick(View v) {
			// Climbs three parents from the swatch to the picker container and takes its children
			// at positions 0, 2 and 4; each of these rows is passed with the tapped view to
			// setColorBtnDrawable.
			ViewGroup ll = (ViewGroup) ((ViewGroup) ((ViewGroup) v.getParent().getParent()).getParent()).getChildAt(0);
			controller.setColorBtnDrawable(v,ll);
			
			ll = (ViewGroup) ( (ViewGroup) ((ViewGroup) v.getParent().getParent()).getParent()).getChildAt(2);
			controller.setColorBtnDrawable(v, ll);	
			ll = (ViewGroup) ( (ViewGroup) ((ViewGroup) v.getParent().getParent()).getParent()).getChildAt(4);
			controller.setColorBtnDrawable(v, ll);	
		
			// Whether the font dialog is showing picks the target; the color index is the view id
			// minus 1261, so id 1261 gives index 0.
			if( controller.mDialogFont  != null && controller.mDialogFont.isShowing() )
				controller.setMemoFontColor ( v.getId() - 1261 );
			else
				controller.setMemoFillColor ( v.getId() - 1261 );
			
		}	
	}
