/*
 * Dispatches memo toolbar taps by view id after the controller updates the tapped button's
 * drawable. Ids 1111 to 1125 set the paragraph, 1211 and 1212 the font style, and 1213, 1221 and
 * 1222 the extended style with the button's current action. Ids 2008 to 2060 set the font size.
 */
package oz.viewer.ui.main.overlay;

import android.os.Build;
import android.view.View;

import oz.util.OZButton;

class AMemoToolbarClickListener implements View.OnClickListener {

	final AMemoController controller;
	final boolean isBoldItalicUnderBtn;
	
	AMemoToolbarClickListener( AMemoController controller, boolean isBoldItalicUnderBtn ) {
		this.controller = controller;
		this.isBoldItalicUnderBtn = isBoldItalicUnderBtn;
	}
	
	
	@Override
	public void onClick(View v) {

		// Runs first for every click, including ids that match none of the ranges below.
		controller.changeDrawable(v, isBoldItalicUnderBtn);
		
		if( v.getId()>= 1111 &&  v.getId() <= 1125 )
		{
			controller.setMemoParagraph(v.getId());
		}
   
		else if( v.getId() == 1211 || v.getId() == 1212 ) 
		{
			controller.setMemoFontStyle(v);
		}

		else if( v.getId() == 1213 || v.getId() == 1221 || v.getId() == 1222) {
			controller.setMemoFontStyleEx(v, v.getId(), ((OZButton)v).getAction() );
		}
		
		// font size buttons carry the size as id - 2000
		else if (v.getId() >= 2008 && v.getId() <= 2060) 
		{
			controller.setMemoFontSize(v.getId());	
			
			// From API level 14 the size goes to the horizontal picker, so id 2012 sets 12; below
			// that it is written into the text field as text.
			if (Build.VERSION.SDK_INT >= 14)
				controller._horizontalPicker.setValue( v.getId() - 2000 );
			else
				controller.m_et.setText(Integer.toString(v.getId() -2000));
		}
	}
}
