/*
 * A WebView that paints its content inside a layer whose opacity is an int alpha from 0 to 255.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

public class EnqueteWebView extends WebView {
    protected int alpha = 255;

    public EnqueteWebView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, Float.MAX_VALUE, Float.MAX_VALUE, alpha,
                Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
    }

    /**
     * An int overload, separate from View.setAlpha(float); invalidate forces a redraw.
     */
    public void setAlpha(int val) {
        alpha = val;
        invalidate();
    }
}
