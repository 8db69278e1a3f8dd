/*
 * Watches the font-size text field, clamps what was typed and highlights the size button that
 * matches the result. Each clamp is written back with setText, which re-enters onTextChanged, so
 * m_count flips between 0 and 1 and every second call only resets it. The upper bound is
 * m_fontSize when that is at least 120, otherwise 120. An empty field is turned into "1". Size
 * buttons in _btnSizeArray carry their size as their id minus 2000.
 */
package oz.viewer.ui.edit;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.math.BigInteger;

import oz.util.OZButton;

class AEditableMemoView$16 implements TextWatcher {
   final AEditableMemoView memoView;

   AEditableMemoView$16(AEditableMemoView memoView) {
      this.memoView = memoView;
   }

   public void afterTextChanged(Editable editable) {
   }

   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence text, int start, int before, int count) {
      // skip the change caused by our own setText call below
      if(this.memoView.m_count != 0) {
         this.memoView.m_count = 0;
      } else {
         ++this.memoView.m_count;
         // Example: with m_fontSize 150, typing 200 is replaced by 150 and 90 is kept. With
         // m_fontSize 40 the bound is 120, so 200 becomes 120 and 120 itself is kept.
         if(120 <= this.memoView.m_fontSize) {
            if(text.toString().equals("")) {
               this.memoView.m_et.setText("1");
            } else if(new BigInteger(text.toString()).compareTo(BigInteger.valueOf(this.memoView.m_fontSize)) < 0) {
               this.memoView.m_et.setText(text.toString());
            } else {
               this.memoView.m_et.setText(Integer.toString(this.memoView.m_fontSize));
            }
         } else if(text.toString().equals("")) {
            this.memoView.m_et.setText("1");
         } else if(BigInteger.valueOf(120).compareTo(new BigInteger(text.toString())) >= 0) {
            this.memoView.m_et.setText(text.toString());
         } else {
            this.memoView.m_et.setText("120");
         }

         // The layer array is reused across the loop: slot 0 is the same base for every button,
         // while slots 1 and 2 are overwritten for each button before its LayerDrawable is built.
         Drawable[] layers = new Drawable[3];
         layers[0] = new ColorDrawable(-7829368);

         for(int i = 0; i < this.memoView._btnSizeArray.size(); ++i) {
            // Reads back the clamped value, not the raw text. A button whose id is 2000 plus that
            // value (id 2012 for 12) is drawn as selected, and every other button is reset.
            int enteredSize = Integer.parseInt(this.memoView.m_et.getText().toString());
            OZButton button = (OZButton)this.memoView._btnSizeArray.get(i);
            if(((View)this.memoView._btnSizeArray.get(i)).getId() - 2000 == enteredSize) {
               button.setTextColor(-1);
               Drawable selected = new ColorDrawable(-16424211);
               layers[0] = new ColorDrawable(-7829368);
               selected.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_ATOP));
               layers[1] = new InsetDrawable(new ColorDrawable(-16424211), 1);
               layers[2] = new InsetDrawable(selected, 1);
               button.setBackgroundDrawable(new LayerDrawable(layers), true);
               button.setAction(0);
            } else {
               layers[1] = new InsetDrawable(new ColorDrawable(-1), 1);
               layers[2] = new InsetDrawable(new ColorDrawable(-1), 1);
               button.setBackgroundDrawable(new LayerDrawable(layers));
               button.setAction(-1);
               button.setTextColor(-16777216);
            }
         }
      }

   }
}
