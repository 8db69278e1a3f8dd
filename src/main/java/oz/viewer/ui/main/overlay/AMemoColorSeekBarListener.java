/*
 * Mirrors a memo color slider into the controller. An RGB slider writes its value into the
 * matching text field, rebuilds the preview color from all three fields, and stores that color as
 * a hex string for the font or the fill. The transparency slider instead updates a percent label
 * and the alpha value.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.widget.SeekBar;

class AMemoColorSeekBarListener implements SeekBar.OnSeekBarChangeListener  {
	
		final AMemoController controller;
		/**
		 * Chooses between updating the preview's text color and the font color string, or the
		 * preview's background and the fill color string.
		 */
		final boolean isFontMenu;
		final int colorType;
	
		AMemoColorSeekBarListener(AMemoController controller, int type, boolean isFontMenu) {
			this.controller = controller;
			this.colorType = type;
			this.isFontMenu = isFontMenu;
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	
		// colorType: 0 red, 1 green, 2 blue, 3 transparency
		@Override
		public void onProgressChanged(SeekBar seekBar, int number, boolean arg2) {
			if (this.colorType == 0)
				controller.m_editRed.setText(Integer.toString(number));
			else if (this.colorType == 1) 
				controller.m_editGreen.setText(Integer.toString(number));
			else if (this.colorType == 2)	
				controller.m_editBlue.setText(Integer.toString(number));
				
			if (this.colorType != 3) {
				// All three fields are read back; when one is not a number, the preview keeps the
				// last valid color.
				int	r, g, b;
				try {
					r = Integer.parseInt(controller.m_editRed.getText().toString());
					g = Integer.parseInt(controller.m_editGreen.getText().toString());
					b = Integer.parseInt(controller.m_editBlue.getText().toString());
				} catch(NumberFormatException e) {
					return;
				}
					
				if (this.isFontMenu)  {
					// The preview alpha is fixed at 255; transparency is kept separately in
					// m_alpha.
					controller.tv_Color.setTextColor(Color.argb(255, r, g, b));
					controller.m_fontColorStringValue = controller.getConvert10to16(r , g, b);						
				}
				else {
					controller.tv_Color.setBackgroundColor(Color.argb(255, r, g, b));
					controller.m_fillColorStringValue = controller.getConvert10to16(r, g, b);
				}
			}
			else
			{
				// Progress is shown as a percentage of 255, truncated, so 128 gives 50%. The
				// stored alpha is inverted: 128 gives m_alpha 127, and full progress gives 0.
				controller.tv_transparent.setText((int) (number * 100f/ 255f) + "%");
				controller.m_alpha = 255 - number;
			}
					
		}
	}
