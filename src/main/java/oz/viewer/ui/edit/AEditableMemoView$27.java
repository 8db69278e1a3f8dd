/*
 * Click handler for paragraph, style and size buttons. It first updates the clicked button's
 * drawable, then dispatches on the view id: 1111 to 1123 set paragraph alignment, 1211 and 1212
 * set font style, and 2008 to 2060 set the font size. Other ids only get the drawable change.
 */
package oz.viewer.ui.edit;

import android.os.Build;
import android.view.View;

class AEditableMemoView$27 implements View.OnClickListener {
   final AEditableMemoView memoView;
   final boolean isBoldItalicUnderBtn;

   AEditableMemoView$27(AEditableMemoView memoView, boolean isBoldItalicUnderBtn) {
      this.memoView = memoView;
      this.isBoldItalicUnderBtn = isBoldItalicUnderBtn;
   }

   public void onClick(View view) {
      this.memoView.changeDrawable(view, this.isBoldItalicUnderBtn);
      if(view.getId() >= 1111 && view.getId() <= 1123) {
         this.memoView.setMemoParagraph(view.getId());
      } else if(view.getId() != 1211 && view.getId() != 1212) {
         if(view.getId() >= 2008 && view.getId() <= 2060) {
            this.memoView.setMemoFontSize(view.getId());
            // The size is the id minus 2000 (2012 gives 12). On API 14 and up it is sent to the
            // horizontal picker, below that to the text field.
            if(Build.VERSION.SDK_INT >= 14) {
               this.memoView._horizontalPicker.setValue(view.getId() - 2000);
            } else {
               this.memoView.m_et.setText(Integer.toString(view.getId() - 2000));
            }
         }
      } else {
         this.memoView.setMemoFontStyle(view);
      }

   }
}
