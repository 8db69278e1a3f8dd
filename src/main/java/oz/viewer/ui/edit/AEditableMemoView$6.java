/*
 * Dismiss handler for the paragraph dialog. Unless the close was forced, it applies the chosen
 * horizontal and vertical alignment and reopens the label dialog.
 */
package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$6 implements DialogInterface.OnDismissListener {
   final AEditableMemoView memoView;

   AEditableMemoView$6(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onDismiss(DialogInterface dialog) {
      if(this.memoView.m_isForceCloseDialog) {
         this.memoView.m_isForceCloseDialog = false;
      } else {
         this.memoView.setParagraphAlign(this.memoView.m_hAlign, this.memoView.m_vAlign);
         this.memoView.dialogLabelCreate();
      }

   }
}
