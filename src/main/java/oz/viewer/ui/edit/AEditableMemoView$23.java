/*
 * Checkbox listener whose checkType picks the one memo flag that follows the box: fill
 * transparency, border, clipping, line wrap or printing. Turning wrap on or off also enables or
 * disables the ignore-blank and prevent-word-cut boxes, so those two can only be changed while
 * wrapping is on.
 */
package oz.viewer.ui.edit;

import android.widget.CompoundButton;

class AEditableMemoView$23 implements CompoundButton.OnCheckedChangeListener {
   final AEditableMemoView memoView;
   final int checkType;

   AEditableMemoView$23(AEditableMemoView memoView, int checkType) {
      this.memoView = memoView;
      this.checkType = checkType;
   }

   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // A checkType matching none of the five constants falls through every test and changes
      // nothing.
      if(this.checkType != AEditableMemoView.CHECKFILL) {
         if(this.checkType != AEditableMemoView.CHECKBORDER) {
            if(this.checkType != AEditableMemoView.CHECKCLIPING) {
               if(this.checkType != AEditableMemoView.CHECKLINE) {
                  if(this.checkType == AEditableMemoView.CHECKPRINT) {
                     this.memoView.m_isPrintable = isChecked;
                  }
               } else {
                  this.memoView.m_wordWrap = isChecked;
                  this.memoView.m_checkIgnoreBlank.setEnabled(isChecked);
                  this.memoView.m_checkPreventWordCut.setEnabled(isChecked);
               }
            } else {
               this.memoView.m_isCliping = isChecked;
            }
         } else {
            this.memoView.m_isShowBorder = isChecked;
         }
      } else {
         this.memoView.m_transparent = isChecked;
      }

   }
}
