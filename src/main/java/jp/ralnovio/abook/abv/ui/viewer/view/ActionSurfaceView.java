/*
 * SurfaceView whose layout params follow the zoom and pan of a canvas passed to doDraw.
 * setOriginalSize records the unzoomed size and position, and doDraw scales and offsets them by
 * the canvas matrix. setMaxView(true) pins the view to a fixed rectangle, and doDraw then leaves
 * the layout alone. Layout params are LinearLayout ones throughout.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class ActionSurfaceView extends SurfaceView {

    private static final String TAG = "ActionSurfaceView";

    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mOriginalTop;
    private int mOriginalLeft;
    private boolean mMaxViewFlg = false;

    public ActionSurfaceView(Context context) {
        super(context);
    }

    /**
     * Must be called before doDraw in normal mode. Otherwise every value is 0 and the view is
     * sized 0 by 0.
     */
    public void setOriginalSize(int width, int height, int top, int left) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalTop = top;
        mOriginalLeft = left;
    }

    /**
     * Only the true case sets layout params. Passing false just re-enables doDraw's tracking.
     */
    public void setMaxView(boolean value, int w, int h, int left, int top) {
        Logger.d(TAG, "setMaxView " +
                "mMaxViewFlg=" + value + " " +
                "w:" + w + " " +
                "h:" + h + " " +
                "left:" + left);
        mMaxViewFlg = value;
        if (mMaxViewFlg) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(left, top, 0, 0);
            setLayoutParams(params);
            refreshDrawableState();
        }
    }


    /**
     * Reads the translation and scale from the canvas matrix. Example: original 200x100 at left
     * 50, scale 1.5 and translate x 250 give a 300x150 view with a left margin of 200.
     */
    public void doDraw(Canvas canvas) {

        if (!mMaxViewFlg) {
            Matrix m = canvas.getMatrix();
            float[] values = new float[9];
            m.getValues(values);
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            int w = (int) (mOriginalWidth * scaleX);
            int h = (int) (mOriginalHeight * scaleY);

            // The margins are the canvas translation minus the original position.
            int left = (int) (x - mOriginalLeft);
            int top = (int) (y - mOriginalTop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.setMargins(left, top, 0, 0);
            setLayoutParams(params);


            Logger.d(TAG, "doDraw " +
                    "w:" + w + " " +
                    "h:" + h + " " +
                    "left:" + left + " " +
                    "top:" + top);
        }
    }


}
