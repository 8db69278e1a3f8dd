/*
 * Input filter for numeric text boxes. When a single '.' is typed directly before an existing '.',
 * it moves the caret past that dot.
 */
package oz.viewer.ui.df.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

class DotMoveFilter implements InputFilter {
    final DFInputCompTextBox box;
    final EditText m_editText;

    DotMoveFilter(DFInputCompTextBox box2, EditText editText) {
        this.box = box2;
        this.m_editText = editText;
    }


    @Override // android.text.InputFilter
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        // Returning null accepts the input unchanged; index errors are swallowed.
        if (end - start == 1 && spanned.length() > dend) {
            try {
                if (charSequence.charAt(0) == '.' && spanned.charAt(dstart) == '.') {
                    this.m_editText.setSelection(dstart + 1);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
