/*
 * Scrollable log panel holding one gray TextView as wide as the view; each append adds a line of
 * text and scrolls to the bottom.
 */
package com.jalnevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogView extends ScrollView {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private TextView textView;

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stretches the text view to fill the viewport when the log is short, so the gray
        // background covers the whole area.
        setFillViewport(true);

        textView = new TextView(context);
        textView.setBackgroundResource(android.R.color.darker_gray);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        addView(textView);
    }

    public void append(CharSequence text) {
        textView.append(text);
        textView.append(LINE_SEPARATOR);
        // Scrolling down after each append keeps the newest line visible.
        fullScroll(FOCUS_DOWN);
    }
}
