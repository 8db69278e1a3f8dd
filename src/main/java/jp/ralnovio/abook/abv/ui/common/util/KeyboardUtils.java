/*
 * Shows or hides the soft keyboard for a given EditText through InputMethodManager. show requests
 * focus first, because the keyboard attaches to the focused view, and then asks with
 * SHOW_IMPLICIT. hide uses the field's window token with no flags.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * ソフトキーボードの表示・非表示
 */
public class KeyboardUtils {

    public static void show(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
