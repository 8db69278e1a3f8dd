/*
 * Prevent-word-cut checkbox listener that mirrors the ignore-blank one. It sets m_wordWrapType to
 * 4 when only this box is on, 6 when both are, 2 when only ignore-blank is, and 1 when neither is.
 */
package oz.viewer.ui.edit;

import android.widget.CompoundButton;

class AEditableMemoView$25 implements CompoundButton.OnCheckedChangeListener {
   final AEditableMemoView memoView;

   AEditableMemoView$25(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(isChecked) {
         this.memoView.m_wordWrapType = 4;
         if(!this.memoView.m_checkIgnoreBlank.isChecked()) {
            return;
         }

         this.memoView.m_wordWrapType = 6;
      } else {
         this.memoView.m_wordWrapType = 1;
         if(!this.memoView.m_checkIgnoreBlank.isChecked()) {
            return;
         }

         this.memoView.m_wordWrapType = 2;
      }

   }
}
