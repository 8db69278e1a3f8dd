/*
 * Click handler for two color-picker buttons. btnType 1278 or 1311 opens the matching dialog and
 * sets isClickedColorPicker, which the dismiss handlers read; any other btnType does nothing.
 */
package oz.viewer.ui.edit;

import android.view.View;

class AEditableMemoView$17 implements View.OnClickListener {
   final AEditableMemoView memoView;
   final int btnType;

   AEditableMemoView$17(AEditableMemoView memoView, int btnType) {
      this.memoView = memoView;
      this.btnType = btnType;
   }

   public void onClick(View view) {
      if(this.btnType == 1278) {
         this.memoView.dialogCreate(1278);
         this.memoView.isClickedColorPicker = true;
      } else if(this.btnType == 1311) {
         this.memoView.dialogCreate(1311);
         this.memoView.isClickedColorPicker = true;
      }

   }
}
