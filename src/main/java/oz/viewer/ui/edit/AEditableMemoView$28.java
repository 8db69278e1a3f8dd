/*
 * Click handler for a color swatch. It refreshes the swatch drawables in rows 0, 2 and 4 of the
 * grid three levels above the button. It then passes the color index, id minus 1261, to the font
 * when the font dialog is showing and to the fill otherwise.
 */
package oz.viewer.ui.edit;

import android.view.View;
import android.view.ViewGroup;

class AEditableMemoView$28 implements View.OnClickListener {
   final AEditableMemoView memoView;

   AEditableMemoView$28(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void onClick(View view) {
      // Relies on the swatch sitting exactly three parents below the grid and on those rows being
      // ViewGroups; changing the layout nesting breaks these casts.
      ViewGroup firstRow = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(0);
      this.memoView.setColorBtnDrawable(view, firstRow);
      ViewGroup row = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(2);
      this.memoView.setColorBtnDrawable(view, row);
      row = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(4);
      this.memoView.setColorBtnDrawable(view, row);
      if(this.memoView.mDialogFont != null && this.memoView.mDialogFont.isShowing()) {
         this.memoView.setMemoFontColor(view.getId() - 1261);
      } else {
         this.memoView.setMemoFillColor(view.getId() - 1261);
      }

   }
}
