package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$22 implements DialogInterface.OnDismissListener {
   final AEditableMemoView this$0;

   AEditableMemoView$22(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * A forced close only clears the flag. Otherwise the fill color is reapplied and the label
    * dialog reopens, unless the dismiss came from opening a color picker.
    */
   public void onDismiss(DialogInterface dialog) {
      if(this.this$0.m_isForceCloseDialog) {
         this.this$0.m_isForceCloseDialog = false;
      } else {
         if(!this.this$0.isClickedColorPicker) {
            this.this$0.setFill(this.this$0.m_fillRealColor);
            this.this$0.dialogLabelCreate();
         }

         this.this$0.isClickedColorPicker = false;
      }
   }
}
