/*
 * Keeps a freehand drawing layer: pen, marker and eraser strokes are written into an offscreen
 * ARGB bitmap that onDraw shows, with the pen or marker stroke in progress drawn over it. Touches
 * go through drawMarking only while drawable is true, and each event is then passed to the
 * OnDrawMarkingListener. remoteDrawMarking replays the same stroke steps without redrawing or
 * notifying. onSizeChanged creates the bitmap and canvas that strokes and clear() write to, so
 * drawing needs a completed layout, and setPaint must supply mPaint and mode first.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;

/**
 * 動的にPorterDuffを切り替えるための自作View。
 */
public class TouchDrawView extends View {
    /**
     * Offscreen layer shown by onDraw; it is replaced with a new bitmap of the view size on every
     * size change.
     */
    public Bitmap mBitmap = null;
    private Canvas mCanvas;
    private Paint eraserCursorPaint;
    private Path mPath;
    private Paint mBitmapPaint;
    /**
     * One of PEN, MARKER or ERASER, set together with mPaint through setPaint.
     */
    public int mode;
    public Paint mPaint;
    public boolean drawable;
    /**
     * Set to true when a stroke starts or the layer is cleared; nothing in this class sets it back
     * to false.
     */
    public boolean editFlg;

    public static final int PEN = 0;
    public static final int MARKER = 1;
    public static final int ERASER = 2;

    private float mX, mY;
    private boolean isTouching;
    /**
     * At 0 every move passes the distance check in touch_move, so each move event extends the
     * path.
     */
    private static final float TOUCH_TOLERANCE = 0;
    private OnDrawMarkingListener listener;

    /**
     * Image copied into the layer at the first sizing; it is recycled and set to null after that
     * copy.
     */
    private Bitmap srcImage;

    public TouchDrawView(Context c, Bitmap bitmap, OnDrawMarkingListener listener) {
        // if bitmap != null, load bitmap to this view
        super(c);
        this.listener = listener;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPath = new Path();
        editFlg = false;
        srcImage = bitmap;
        initEraserCursorPaint();

        setFocusable(true);
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    private void initEraserCursorPaint() {
        eraserCursorPaint = new Paint();
        eraserCursorPaint.setColor(Color.BLUE);
        eraserCursorPaint.setStyle(Paint.Style.STROKE);
        eraserCursorPaint.setStrokeWidth(5);
        eraserCursorPaint.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable) {
            drawMarking(event.getAction(), event.getX(), event.getY());
        }

        // Returning drawable lets touches pass to views behind when drawing is off.
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        // The eraser path is already written into the layer during moves, so only a cursor circle
        // of stroke diameter is drawn; pen and marker paths are previewed here until touch_up
        // commits them.
        if (mode == ERASER) {
            if (isTouching) {
                canvas.drawCircle(mX, mY, mPaint.getStrokeWidth() / 2, eraserCursorPaint);
            }
        } else {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // A full-view ARGB_8888 layer costs 4 bytes per pixel. Allocation failure is reported
            // with a toast instead of crashing.
            // The source is released after its first copy, so a later size change redraws the
            // current layer instead.
            if (srcImage == null) srcImage = mBitmap;
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            drawSrcBitmap();
        } catch (OutOfMemoryError e) {
            Logger.e("", "onSizeChanged failed.", e);
            ABVToastUtil.showMakeText(getContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
        }
    }

    private void drawMarking(int event, float eventX, float eventY) {
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                touch_start(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                touch_move(eventX, eventY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                touch_up();
                invalidate();
                break;
        }

        // The listener is called after local drawing for every action, including actions the
        // switch does not handle.
        if (listener != null) {
            listener.onDrawMarking(event, eventX, eventY);
        }
    }

    /**
     * Same stroke steps as drawMarking but with no invalidate and no listener call, so a caller
     * replaying strokes must redraw the view itself.
     */
    public void remoteDrawMarking(int event, float eventX, float eventY) {
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                touch_start(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                touch_move(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                touch_up();
                break;
        }
    }

    private void touch_start(float x, float y) {
        editFlg = true;
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Each segment bends toward the previous point and ends at the midpoint. Example:
            // previous (10,10) and new (20,30) give control (10,10) and end (15,20), which smooths
            // the line.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            // 消しゴム時はリアルタイムに書き込み
            if (mode == ERASER) {
                mCanvas.drawPath(mPath, mPaint);
            }
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // 消しゴム以外は、その時のpathを格納する
        if (mode != ERASER) {
            // The quad segments stop at midpoints, so this line adds the last stretch up to the
            // final touch point.
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
        }
        // kill this so we don't double draw
        mPath.reset();
    }

    public static interface OnDrawMarkingListener {
        public void onDrawMarking(int action, float eventX, float eventY);
    }

    /**
     * mCanvasをクリアする。
     */
    public void clear() {
        this.editFlg = true;
        // CLEAR mode sets every pixel to transparent, dropping all committed strokes and the
        // copied source.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    //load bitmap to this view and release source
    private void drawSrcBitmap() {
        if (srcImage != null) {
            // The whole source is stretched to the full view size, so a source with a different
            // aspect ratio is distorted to fit.
            Rect src = new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            mCanvas.drawBitmap(srcImage, src, dst, mBitmapPaint);
            invalidate();
            // The source is recycled after its first copy and the reference is cleared.
            srcImage.recycle();
            srcImage = null;
        }
    }

    /**
     * The Paint is stored by reference, so later changes to it affect strokes drawn afterwards.
     */
    public void setPaint(Paint paint, int mode) {
        this.mode = mode;
        mPaint = paint;
    }
}
