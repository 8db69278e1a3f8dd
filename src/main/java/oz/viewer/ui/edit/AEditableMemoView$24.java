package oz.viewer.ui.edit;

import android.widget.CompoundButton;

class AEditableMemoView$24 implements CompoundButton.OnCheckedChangeListener {
   final AEditableMemoView this$0;

   AEditableMemoView$24(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * m_wordWrapType combines two options. Ignore-blank alone is 2, prevent-word-cut alone is 4,
    * both are 6, and neither is 1. This listener handles the ignore-blank box.
    */
   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(isChecked) {
         this.this$0.m_wordWrapType = 2;
         if(!this.this$0.m_checkPreventWordCut.isChecked()) {
            return;
         }

         this.this$0.m_wordWrapType = 6;
      } else {
         this.this$0.m_wordWrapType = 1;
         if(!this.this$0.m_checkPreventWordCut.isChecked()) {
            return;
         }

         this.this$0.m_wordWrapType = 4;
      }

   }
}
