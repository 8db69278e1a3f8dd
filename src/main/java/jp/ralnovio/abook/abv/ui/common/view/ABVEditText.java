/*
 * An EditText subclass that adds no behavior. Its three constructors pass the context, attributes
 * and default style straight to EditText, so it can be built in code or inflated from layouts.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * ABV共通の入力欄
 */
public class ABVEditText extends EditText {

    public ABVEditText(Context context) {
        super(context);
    }

    public ABVEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABVEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
