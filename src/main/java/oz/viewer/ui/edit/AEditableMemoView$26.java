/*
 * Click handler that opens the dialog for its btnId, except for ids 1001 to 1003, which do nothing
 * here.
 */
package oz.viewer.ui.edit;

import android.view.View;

class AEditableMemoView$26 implements View.OnClickListener {
   final AEditableMemoView memoView;
   final int btnId;

   AEditableMemoView$26(AEditableMemoView memoView, int btnId) {
      this.memoView = memoView;
      this.btnId = btnId;
   }

   public void onClick(View view) {
      switch(this.btnId) {
      case 1001:
      case 1002:
      case 1003:
         break;
      default:
         this.memoView.dialogCreate(this.btnId);
      }

   }
}
