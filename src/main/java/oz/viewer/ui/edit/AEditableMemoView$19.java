package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$19 implements DialogInterface.OnDismissListener {
   final AEditableMemoView this$0;
   final boolean val$isFontMenu;

   AEditableMemoView$19(AEditableMemoView memoView, boolean isFontMenu) {
      this.this$0 = memoView;
      this.val$isFontMenu = isFontMenu;
   }

   /**
    * A forced close only clears the flag. Otherwise the current font or fill color is reapplied
    * and the matching font or fill dialog is reopened.
    */
   public void onDismiss(DialogInterface dialog) {
      if(this.this$0.m_isForceCloseDialog) {
         this.this$0.m_isForceCloseDialog = false;
      } else if(this.val$isFontMenu) {
         this.this$0.setFont(this.this$0.m_fontRealColor);
         this.this$0.dialogFontCreate();
      } else {
         this.this$0.setFill(this.this$0.m_fillRealColor);
         this.this$0.dialogFillCreate();
      }

   }
}
