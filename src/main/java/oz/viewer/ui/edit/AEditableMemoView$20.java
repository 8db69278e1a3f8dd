/*
 * Seek-bar listener shared by the red, green, blue and transparency sliders of the color dialog. A
 * color slider writes its value into its own text field. All three fields are then parsed back to
 * set the preview and the picker color, and setColor is called. The transparency slider shows a
 * percentage and stores the inverse as m_alpha.
 */
package oz.viewer.ui.edit;

import android.graphics.Color;
import android.widget.SeekBar;

class AEditableMemoView$20 implements SeekBar.OnSeekBarChangeListener {
   final AEditableMemoView memoView;
   final int colorType;
   final boolean isFontMenu;

   AEditableMemoView$20(AEditableMemoView memoView, int colorType, boolean isFontMenu) {
      this.memoView = memoView;
      this.colorType = colorType;
      this.isFontMenu = isFontMenu;
   }

   public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if(this.colorType == AEditableMemoView.SEEKBAR_RED) {
         this.memoView.m_editRed.setText(Integer.toString(progress));
      } else if(this.colorType == AEditableMemoView.SEEKBAR_GREEN) {
         this.memoView.m_editGreen.setText(Integer.toString(progress));
      } else if(this.colorType == AEditableMemoView.SEEKBAR_BLUE) {
         this.memoView.m_editBlue.setText(Integer.toString(progress));
      }

      if(this.colorType != AEditableMemoView.SEEKBAR_TRASPARENT) {
         // Each channel is read from its text field rather than from progress, so the color
         // combines this slider's new value with the other two sliders' last values.
         int red = Integer.parseInt(this.memoView.m_editRed.getText().toString());
         int green = Integer.parseInt(this.memoView.m_editGreen.getText().toString());
         int blue = Integer.parseInt(this.memoView.m_editBlue.getText().toString());
         if(this.isFontMenu) {
            this.memoView.tv_Color.setTextColor(Color.argb(255, red, green, blue));
            this.memoView.setPickerColor(true, Color.parseColor("#" + this.memoView.getConvert10to16(blue, green, red)));
         } else {
            this.memoView.tv_Color.setBackgroundColor(Color.argb(255, red, green, blue));
            this.memoView.setPickerColor(false, Color.parseColor("#" + this.memoView.getConvert10to16(blue, green, red)));
         }

         this.memoView.setColor();
      } else {
         // Example: progress 128 shows "50%", since (int)(128*100/255) is 50, and sets m_alpha to
         // 127, so moving the slider up lowers alpha.
         this.memoView.tv_transparent.setText((int)(progress * 100.0F / 255.0F) + "%");
         this.memoView.m_alpha = 255 - progress;
      }

   }

   public void onStartTrackingTouch(SeekBar bar) {
   }

   public void onStopTrackingTouch(SeekBar bar) {
   }
}
