/*
 * Dismiss handler for the font dialog. Unless the close was forced, it reapplies m_fontStyle. When
 * no color picker was opened from the dialog, it also reapplies the real font color and reopens
 * the label dialog.
 */
package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$15 implements DialogInterface.OnDismissListener {
   final AEditableMemoView memoView;

   AEditableMemoView$15(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onDismiss(DialogInterface dialog) {
      if(this.memoView.m_isForceCloseDialog) {
         this.memoView.m_isForceCloseDialog = false;
      } else {
         this.memoView.setFontStyle(this.memoView.m_fontStyle);
         if(!this.memoView.isClickedColorPicker) {
            this.memoView.setFont(this.memoView.m_fontRealColor);
            this.memoView.dialogLabelCreate();
         }

         // Cleared on every normal dismissal, so the picker flag only affects the dismissal that
         // directly follows opening a picker.
         this.memoView.isClickedColorPicker = false;
      }
   }
}
