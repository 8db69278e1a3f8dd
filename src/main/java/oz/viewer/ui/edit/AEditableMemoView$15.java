package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$15 implements DialogInterface.OnDismissListener {
   final AEditableMemoView this$0;

   AEditableMemoView$15(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * A forced close only clears the flag and skips restoring state, so the next ordinary dismiss
    * behaves normally.
    */
   public void onDismiss(DialogInterface dialog) {
      if(this.this$0.m_isForceCloseDialog) {
         this.this$0.m_isForceCloseDialog = false;
      } else {
         // When no color picker was opened, the font color is reapplied and the label dialog is
         // reopened. The picker flag is always cleared afterwards.
         this.this$0.setFontStyle(this.this$0.m_fontStyle);
         if(!this.this$0.isClickedColorPicker) {
            this.this$0.setFont(this.this$0.m_fontRealColor);
            this.this$0.dialogLabelCreate();
         }

         this.this$0.isClickedColorPicker = false;
      }
   }
}
