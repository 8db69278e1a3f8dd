/*
 * Ignore-blank checkbox listener that recomputes m_wordWrapType from both wrap options. The result
 * is 1 with neither option, 2 with ignore-blank only, 4 with prevent-word-cut only and 6 with
 * both.
 */
package oz.viewer.ui.edit;

import android.widget.CompoundButton;

class AEditableMemoView$24 implements CompoundButton.OnCheckedChangeListener {
   final AEditableMemoView memoView;

   AEditableMemoView$24(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(isChecked) {
         this.memoView.m_wordWrapType = 2;
         if(!this.memoView.m_checkPreventWordCut.isChecked()) {
            // The early return keeps the single-option value; the combined value is written only
            // when the other box is also checked.
            return;
         }

         this.memoView.m_wordWrapType = 6;
      } else {
         this.memoView.m_wordWrapType = 1;
         if(!this.memoView.m_checkPreventWordCut.isChecked()) {
            return;
         }

         this.memoView.m_wordWrapType = 4;
      }

   }
}
