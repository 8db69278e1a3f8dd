/*
 * Dismiss handler for the fill color dialog. Unless the close was forced, it applies
 * m_fillRealColor and reopens the label dialog. Both steps are skipped when a color picker was
 * just opened, and that flag is then cleared.
 */
package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$22 implements DialogInterface.OnDismissListener {
   final AEditableMemoView memoView;

   AEditableMemoView$22(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onDismiss(DialogInterface dialog) {
      if(this.memoView.m_isForceCloseDialog) {
         this.memoView.m_isForceCloseDialog = false;
      } else {
         if(!this.memoView.isClickedColorPicker) {
            this.memoView.setFill(this.memoView.m_fillRealColor);
            this.memoView.dialogLabelCreate();
         }

         this.memoView.isClickedColorPicker = false;
      }
   }
}
