package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$6 implements DialogInterface.OnDismissListener {
   final AEditableMemoView this$0;

   AEditableMemoView$6(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * Unless the dialog was forced closed, the chosen alignment is applied and the label dialog
    * reopens.
    */
   public void onDismiss(DialogInterface dialog) {
      if(this.this$0.m_isForceCloseDialog) {
         this.this$0.m_isForceCloseDialog = false;
      } else {
         this.this$0.setParagraphAlign(this.this$0.m_hAlign, this.this$0.m_vAlign);
         this.this$0.dialogLabelCreate();
      }

   }
}
