package oz.viewer.ui.edit;

import android.view.View;
import android.view.ViewGroup;

class AEditableMemoView$28 implements View.OnClickListener {
   final AEditableMemoView this$0;

   AEditableMemoView$28(AEditableMemoView memoView) {
      this.this$0 = memoView;
   }

   /**
    * The button sits three levels below a container whose children 0, 2 and 4 are the color rows.
    * Every row is refreshed so that only the clicked button looks selected.
    */
   public void onClick(View view) {
      ViewGroup firstRow = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(0);
      this.this$0.setColorBtnDrawable(view, firstRow);
      ViewGroup row = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(2);
      this.this$0.setColorBtnDrawable(view, row);
      row = (ViewGroup)((ViewGroup)view.getParent().getParent().getParent()).getChildAt(4);
      this.this$0.setColorBtnDrawable(view, row);
      // Colors go to the font when the font dialog is showing, and to the fill otherwise. The
      // color index is id − 1261.
      if(this.this$0.mDialogFont != null && this.this$0.mDialogFont.isShowing()) {
         this.this$0.setMemoFontColor(view.getId() - 1261);
      } else {
         this.this$0.setMemoFillColor(view.getId() - 1261);
      }

   }
}
