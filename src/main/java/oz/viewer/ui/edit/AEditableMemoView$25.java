package oz.viewer.ui.edit;

import android.widget.CompoundButton;

class AEditableMemoView$25 implements CompoundButton.OnCheckedChangeListener {
   final AEditableMemoView this$0;

   AEditableMemoView$25(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * Mirrors the ignore-blank listener from the prevent-word-cut side: 4 alone, 6 with
    * ignore-blank, 2 with only ignore-blank, 1 with neither.
    */
   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(isChecked) {
         this.this$0.m_wordWrapType = 4;
         if(!this.this$0.m_checkIgnoreBlank.isChecked()) {
            return;
         }

         this.this$0.m_wordWrapType = 6;
      } else {
         this.this$0.m_wordWrapType = 1;
         if(!this.this$0.m_checkIgnoreBlank.isChecked()) {
            return;
         }

         this.this$0.m_wordWrapType = 2;
      }

   }
}
