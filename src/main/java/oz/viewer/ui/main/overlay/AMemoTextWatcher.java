/*
 * Watches the font size field. Each edit is clamped to a size and written back to the field. The
 * size buttons are then restyled: the button whose id minus 2000 equals the field's value is drawn
 * as selected, and the others as plain. Writing back re-enters onTextChanged, so m_count in the
 * controller acts as a one-shot skip for that nested call.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import oz.util.OZButton;

class AMemoTextWatcher implements TextWatcher {

		final AMemoController controller;
		
		AMemoTextWatcher(AMemoController controller) {
			this.controller = controller;
		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			// setText() below re-enters this method; m_count skips that nested call
			if (controller.m_count != 0) {
				controller.m_count = 0;
				return;
			}
			controller.m_count++;
	
			// When m_fontSize is 120 or more, a typed value is kept only if it is below
			// m_fontSize; otherwise m_fontSize itself is written. For example, with m_fontSize
			// 120, typing 150 writes 120.
			if (120 <= controller.m_fontSize) {
				// An empty field is first set to 1, and s is re-read from the field so that
				// parseInt sees a number.
				if (s.toString().equals("")) {
					controller.m_et.setText("1");
					s = controller.m_et.getText();
				}
			
				if (Integer.parseInt(s.toString()) < controller.m_fontSize)
					controller.m_et.setText(s.toString());
				else
					controller.m_et.setText(Integer.toString(controller.m_fontSize));
			}
			else {
				// Otherwise the cap is a flat 120: an empty field becomes 1, and any value above
				// 120 becomes 120.
				int temp;
				if (s.toString().equals("")) {
					controller.m_et.setText("1");
				}
				else {
					temp = Integer.parseInt(s.toString());
				
					if (120 >= temp)
						controller.m_et.setText(s.toString());
					else
						controller.m_et.setText("120");
				}
		
			}
	
	
			// Layer 0 is a gray base for every button; layers 1 and 2 are set per button, inset by
			// one pixel.
			Drawable [] layer = new Drawable [3];
			layer[0] = new ColorDrawable(Color.GRAY);
		
			for( int i= 0; i < controller._btnSizeArray.size(); i++ )
			{
				OZButton _btnSize = (OZButton) controller._btnSizeArray.get(i);

				// The field is re-read after the clamp, so the comparison uses the written value;
				// for example, button id 2012 matches 12.
				if( ( (View)controller._btnSizeArray.get(i)).getId()-2000  == Integer.parseInt(controller.m_et.getText().toString()) )
				{
					_btnSize.setTextColor(Color.WHITE);
					
					ColorDrawable colorDrawable = new ColorDrawable(0xFF0562ED);
					
					layer[0] = new ColorDrawable(Color.GRAY); //회색 botton
					// The selected face uses the blue drawable tinted white through SRC_ATOP, over
					// a blue inset layer.
					colorDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
					layer[1] = new InsetDrawable(new ColorDrawable(0xFF0562ED), 1);
					layer[2] = new InsetDrawable(colorDrawable, 1);				
					_btnSize.setBackgroundDrawable(new LayerDrawable(layer), true);
					_btnSize.setAction(0); // Activated
				}
				else
				{		
					layer[1] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1); //안쪽 하얀선
					layer[2] = new InsetDrawable(new ColorDrawable(Color.WHITE), 1); //바깥쪽 검은색 선이 하얀색으로 변함
					_btnSize.setBackgroundDrawable(new LayerDrawable(layer));
					_btnSize.setAction(-1); // Deactivated
					_btnSize.setTextColor(Color.BLACK);
				}
			}
		
		}
	}
