/*
 * Dismiss handler for a color dialog shared by the font and fill menus. Unless the close was
 * forced, isFontMenu selects whether the stored real color goes to the font or the fill, and which
 * dialog reopens.
 */
package oz.viewer.ui.edit;

import android.content.DialogInterface;

class AEditableMemoView$19 implements DialogInterface.OnDismissListener {
   final AEditableMemoView memoView;
   final boolean isFontMenu;

   AEditableMemoView$19(AEditableMemoView memoView, boolean isFontMenu) {
      this.memoView = memoView;
      this.isFontMenu = isFontMenu;
   }

   public void onDismiss(DialogInterface dialog) {
      if(this.memoView.m_isForceCloseDialog) {
         this.memoView.m_isForceCloseDialog = false;
      } else if(this.isFontMenu) {
         this.memoView.setFont(this.memoView.m_fontRealColor);
         this.memoView.dialogFontCreate();
      } else {
         this.memoView.setFill(this.memoView.m_fillRealColor);
         this.memoView.dialogFillCreate();
      }

   }
}
