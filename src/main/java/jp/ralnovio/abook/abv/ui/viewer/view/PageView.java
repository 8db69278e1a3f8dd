/*
 * Shows one page image in an ImageView whose placement is driven entirely by a Matrix, with pinch
 * zoom, double-tap zoom and one-finger panning while zoomed in. The constructor fits the page to
 * the display area by aspect ratio. onSizeChanged then centres it and stores that matrix as
 * initMatrix, which every later reset returns to. Each touch goes to a GestureDetector (double tap
 * only when PDF operation is off) and a ScaleGestureDetector. The pinch listener, the double-tap
 * listener and the pan logic all write imgMatrix and mScaleFactor, and fixPosition then centres or
 * clamps the translation. Zoom results are reported to the host context, either
 * ContentViewActivity or GuideViewActivity, through callZoomAction and callZoomLog.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.activity.GuideViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;

public class PageView extends ImageView {

    protected static final String TAG = "PageView";
    
    protected int mPageNumber = 0;
    protected Size pageSize = null;
    protected RelativeLayout pageLayout;
    protected int displayWidth;
    protected int displayHeight;

    protected int width;
    protected int height;
    /**
     * Fit ratio between the laid-out view and the page, computed once in onSizeChanged while still
     * 0; multiplied by mScaleFactor it gives the current on-screen page size.
     */
    protected float scaling0;
    protected boolean isLandscape;
    /**
     * Fit ratio from the constructor; it is the smaller of the height and width ratios, so the
     * whole page fits in the display area.
     */
    protected float pageScale;
    protected Size initSize = null;

    private static final int INVALID_POINTER_ID = -1;
    
    // The 'active pointer' is the one currently moving our object.
    private int mActivePointerId = INVALID_POINTER_ID;
    
    protected static final int TOUCH_NONE = 0;
    private static final int TOUCH_MULTI = 2;
    /**
     * TOUCH_MULTI from onScaleBegin until onScaleEnd sets it back to TOUCH_NONE.
     */
    protected int touchMode = TOUCH_NONE;

    /**
     * Zoom level taken from the matrix x-scale entry after gestures, with 1 meaning the initial
     * fit; onTouchEvent pans only while it is above 1.
     */
    protected float mScaleFactor = 1.f;

    //初期イメージのマトリクス
    protected Matrix initMatrix = null;
    //ピンチ開始時のマトリクス
    private Matrix baseMatrix = new Matrix();
    //現在イメージのマトリクス
    protected Matrix imgMatrix = new Matrix();

    //Gesture
    protected ScaleGestureDetector mScaleDetector = null;
    protected GestureDetector mGestureDetector;

    /**
     * Has no overrides; it only exists so the GestureDetector can be built, and double taps arrive
     * through mDoubleTapListener.
     */
    protected GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
    };

    private boolean isOperationPdf;

    protected GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event) {
            Logger.v(TAG, "[OnDoubleTapListener]:[onSingleTapConfirmed]");
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent event) {
            Logger.v(TAG, "[OnDoubleTapListener]:[onDoubleTapEvent]");
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) {
            Logger.v(TAG, "[OnDoubleTapListener]:[onDoubleTap]");
            float scaleBigCap = 5;
            float scaleFactor;
            Matrix tempMatrix;
            float scaleTempFactor;
            float oldScale = getMatrixValue(imgMatrix)[0];

            // The levels cycle: from scale 1 the factor is 3.333 (5/1.5), giving 3.333; the next
            // tap is not below 3.333, so the factor is 5/3.333, giving 5; at exactly 5 the factor
            // 1.5 gives 7.5, which is over the cap and triggers the reset below.
            if (oldScale < (scaleBigCap / 1.5f)) {
                scaleFactor = (scaleBigCap / 1.5f) / oldScale;
            } else {
                if (oldScale == scaleBigCap) {
                    scaleFactor = 1.5f;
                } else {
                    scaleFactor = scaleBigCap / oldScale;
                }
            }

            // The scale is applied to a copy, about the tap point, so the result can be checked
            // against the cap before imgMatrix is changed.
            tempMatrix = new Matrix(imgMatrix);
            tempMatrix.postScale(scaleFactor, scaleFactor, event.getX(), event.getY());
            scaleTempFactor = getMatrixValue(tempMatrix)[0];

            // Past the cap, the view returns to initMatrix and reports the reset to the host
            // activity instead of zooming further.
            if (scaleTempFactor > scaleBigCap) {
                setDefaultScale();
                callZoomAction(imgMatrix);
            } else {
                imgMatrix.set(tempMatrix);
                mScaleFactor = scaleTempFactor;
            }

            Logger.v(TAG, "[onDoubleTap:setImageMatrix] %s",
                    getMatrixValue(imgMatrix)[0]);
            setImageMatrix(imgMatrix);
            
            // Only zoom-ins are logged, so a reset back to the default scale writes no zoom log.
            if (oldScale < mScaleFactor) {
            	callZoomLog(event.getX(), event.getY(), "2");
            }

            return true;
        }
    };

    protected final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Zoom level when the pinch began, compared in onScaleEnd to decide whether the pinch
        // zoomed in.
        private float startScale;

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            float scaleTempFactor;
            float scaleBigCap = 5;
            float scaleSmallCap = .8f; //ページの縮尺は等倍まで（下の幅が変わるので遠めに.8）

            // SimpleOnScaleGestureListener.onScale returns false, so the detector keeps
            // accumulating and its factor is relative to onScaleBegin; that is why it is applied
            // to baseMatrix, the snapshot taken there, and not to imgMatrix.
            Matrix tempMatrix = new Matrix();
            tempMatrix.set(baseMatrix);
            tempMatrix.postScale(detector.getScaleFactor(),
                    detector.getScaleFactor(), detector.getFocusX(),
                    detector.getFocusY());
            scaleTempFactor = getMatrixValue(tempMatrix)[0];

            // Only results strictly between 0.8 and 5 are applied. For example, base scale 4 with
            // a factor of 1.5 gives 6 and is dropped, so the view stays at the last accepted
            // state.
            if (scaleSmallCap < scaleTempFactor && scaleTempFactor < scaleBigCap) {
                imgMatrix.set(baseMatrix);
                imgMatrix.postScale(detector.getScaleFactor(),
                        detector.getScaleFactor(),
                        detector.getFocusX(),
                        detector.getFocusY());
                mScaleFactor = scaleTempFactor;
                Logger.v(TAG, "[onScale:setImageMatrix] %s",
                        getMatrixValue(imgMatrix)[0]);
                setImageMatrix(imgMatrix);
            }

            Logger.v(TAG, "SimpleOnScaleGestureListener:[onScale]:scaleFactor=%s", mScaleFactor);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            startScale = mScaleFactor;
            Logger.v(TAG, "SimpleOnScaleGestureListener:[onScaleBegin]");
            // Snapshot that every onScale of this pinch starts from.
            baseMatrix.set(imgMatrix);
            Logger.v(TAG, "[onScaleBegin:setImageMatrix] %s",
                    getMatrixValue(imgMatrix)[0]);
            setImageMatrix(imgMatrix);
            touchMode = TOUCH_MULTI;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            // A pinch that ended below scale 1 is snapped back to initMatrix here; otherwise the
            // page is centred or pulled to the edges.
            fixPosition();
            
            if (startScale < mScaleFactor) {
            	callZoomLog(detector.getFocusX(), detector.getFocusY(), "5");
            }

            // A scale of exactly 1, as after the snap-back in fixPosition, is reported so the host
            // activity learns the page is back to its default.
            if (mScaleFactor == 1.f) {
                callZoomAction(imgMatrix);
            }
            
            touchMode = TOUCH_NONE;
        }
    };

    /**
     * コンストラクタ
     * 
     * @param ctx
     */
    public PageView(final Context ctx) {
        super(ctx);
    }

    /**
     * コンストラクタ
     * 
     * @param ctx
     *            コンテキスト
     * @param pageSize
     *            表示するページのサイズ
     * @param pageNumber
     *            表示するページ番号
     * @param displayWidth
     *            表示エリアの最大幅
     * @param displayHeight
     *            表示エリアの最大高さ
     * @param pageLayout
     *            表示エリアのレイアウト
     * @param isOperationPdf
     *            PDF操作中か否か
     */
    public PageView(final Context ctx, final Size pageSize, final int pageNumber, final int displayWidth,
            final int displayHeight, final RelativeLayout pageLayout, final boolean isOperationPdf) {
        super(ctx);
        Logger.i(TAG, "[PageView]: page=" + pageNumber);

        this.mPageNumber = pageNumber;
        this.pageLayout = pageLayout;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.pageSize = pageSize;
        
        // MATRIX scale type is needed for setImageMatrix to take effect.
        this.setScaleType(ScaleType.MATRIX);
        
        mGestureDetector = new GestureDetector(ctx, mGestureListener);
        
        //PDF操作可能か否かを取得
        this.isOperationPdf = isOperationPdf;
        
        //PDF操作時以外はダブルタップ機能有効
        if (!isOperationPdf) {
        	// Double-tap zoom is wired only when PDF operation is off, so in that mode a double
        	// tap does nothing here.
        	mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);
        }

        this.mScaleDetector = new ScaleGestureDetector(ctx,
                this.onScaleGestureListener);

        //PDF縦横比
        if (pageSize.width > pageSize.height) {
            // Landscape uses two thresholds. Wide pages need width/height above 1.368984. Taller
            // or square pages count as landscape when height/width is below 1.3072916, so a
            // 1000x1200 page (1.2) is landscape too.
            isLandscape = ((float) pageSize.width / pageSize.height > 1.368984F) ? true : false;
        } else {
            isLandscape = ((float) pageSize.height / pageSize.width < 1.3072916F) ? true : false;
        }

        //PDFの幅と画面の幅の倍率
        //縦横比のみで画面サイズが決まる
        pageScale = Math.min((float) (displayHeight) / (float) pageSize.height, (float) (displayWidth)
                / (float) pageSize.width);

        this.width = (int) (pageSize.width * pageScale);
        this.height = (int) (pageSize.height * pageScale);

        Logger.i(TAG, "Init size: width=" + width
                + " heigth=" + height
                + " pdfWidth=" + pageSize.width
                + " pdfHeight=" + pageSize.height
                + " scale=" + pageScale
                + " displayWidth=" + displayWidth
                + " displayHeight=" + displayHeight);

        initSize = new Size(width, height);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int actionMode;

        Logger.d(TAG, "[onTouchEvent]:action=" + event.getAction() + ", count=" + event.getPointerCount());

        // The base ImageView sees the event first; then both detectors receive every event so they
        // can track full gestures.
        super.onTouchEvent(event);

        //ジェスチャー
        mGestureDetector.onTouchEvent(event);
        //スケール
        mScaleDetector.onTouchEvent(event);

        // While a pinch is running, panning is skipped so the two do not fight over imgMatrix.
        if (mScaleDetector.isInProgress()) {
            Logger.d(TAG, "[onTouchEvent]:mScaleGestureDetector");
            return true;
        }

        // Panning applies only when zoomed in; at scale 1 the page is fitted and dragging does
        // nothing.
        if (mScaleFactor > 1.f) {

            actionMode = event.getAction() & MotionEvent.ACTION_MASK;

            switch (actionMode) {
                case MotionEvent.ACTION_DOWN: {
                    Logger.v(TAG, "[onTouchEvent]:ACTION_DOWN");
                    final float x = event.getX();
                    final float y = event.getY();

                    mLastTouchX = x;
                    mLastTouchY = y;
                    mActivePointerId = event.getPointerId(0);
                    baseMatrix.set(imgMatrix);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mActivePointerId == INVALID_POINTER_ID) {
                        break;
                    }

                    // The pointer is looked up by id because its index can change when other
                    // fingers go down or up.
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);

                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    if (!mScaleDetector.isInProgress()) {
                        Logger.v(TAG, "[onTouchEvent]:ACTION_MOVE");
                        Matrix tempMatrix = new Matrix();
                        tempMatrix.set(imgMatrix);
                        tempMatrix.postTranslate(dx, dy);
                        imgMatrix.set(tempMatrix);
                    }

                    mLastTouchX = x;
                    mLastTouchY = y;
                    break;
                }

                // When the finger lifts, the page is clamped back into view and the final matrix
                // is reported to the host activity.
                case MotionEvent.ACTION_UP: {
                    mActivePointerId = INVALID_POINTER_ID;
                    fixPosition();
                    callZoomAction(imgMatrix);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // The index of the lifted pointer is packed into the action bits and extracted
                    // with the mask and shift.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    // If the tracking finger lifts, tracking moves to the other finger and its
                    // position becomes the reference, so the next move does not jump the page by
                    // the distance between the fingers.
                    if (pointerId == mActivePointerId) {
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        mLastTouchX = event.getX(newPointerIndex);
                        mLastTouchY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                }
            }
            Logger.v(TAG, "actionMode=%s", actionMode);
            // Moves apply the new matrix directly; other actions only request a redraw, because
            // fixPosition has already set any change.
            if (actionMode == MotionEvent.ACTION_MOVE) {
                Logger.v(TAG, "[onTouchEvent:setImageMatrix] %s", getMatrixValue(imgMatrix)[0]);
                setImageMatrix(imgMatrix);
            } else {
                postInvalidate();
            }
        }

        // Every event is consumed so this view keeps receiving the rest of the gesture stream.
        return true;
    }

    /**
     * Last position of the active pointer, used to compute the pan delta on each move.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        Logger.v(TAG, "[onSizeChanged]:width=%s height=%s oldw=%s, oldh=%s, pageNumber=%s", w, h, oldw, oldh, mPageNumber);

        //まだサイズが決定してない場合、なにもしない
        if ((float) w / (float) h > 0.9 && (float) w / (float) h < 1.1) {
            return;
        }

        //PDFサイズはインスタンス作成時に決定済み
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        // Computed only on the first accepted size, so later size changes keep the original fit
        // ratio.
        if (this.scaling0 == 0.0f) {
            this.scaling0 = Math.min((float) this.width / pageSize.width, (float) this.height / pageSize.height);
            Logger.v(TAG, "[onSizeChanged]:scaling0=%s", this.scaling0);
        }

        //origin position for matrix based zoom layout
        float x = (this.width - getCurrentPageWidth()) / 2.0f;
        float y = (this.height - getCurrentPageHeight()) / 2.0f;
        Logger.v(TAG, "marginX=%s marginY=%s", x, y);

        if (imgMatrix == null) {
            imgMatrix = new Matrix();
        }
        // The offset is added on top of whatever translation imgMatrix already holds.
        imgMatrix.postTranslate(x, y);
        
        Logger.v(TAG, "[onSizeChanged:setImageMatrix] %s", getMatrixValue(imgMatrix)[0]);
        setImageMatrix(imgMatrix);
        
        // Captured only on the first accepted layout; setDefaultScale and fixPosition return to
        // this matrix.
        if (initMatrix == null) {
        	initMatrix = new Matrix();
        	initMatrix.set(imgMatrix);
        }
    }
    
    protected float getCurrentPageWidth() {
        // Example: page width 1000, scaling0 0.7 and mScaleFactor 2 give 1400.
        final float _retValue = (((float) pageSize.width) * scaling0 * mScaleFactor);
        Logger.v(TAG, "currentpagewidth=%s", _retValue);
        return _retValue;
    }
    
    protected float getCurrentPageHeight() {
        final float _retValue = (((float) pageSize.height) * scaling0 * mScaleFactor);
        Logger.v(TAG, "currentpageheight=%s", _retValue);

        return _retValue;
    }

    /**
     * Returns an array of nine zeros for a null matrix. Index 0 is the x scale, and indexes 2 and
     * 5 are the x and y translation.
     */
    protected float[] getMatrixValue(final Matrix matrix) {
        final float[] _currentValues = new float[9];

        if (matrix != null) {
            matrix.getValues(_currentValues);
        }

        return _currentValues;
    }
    
    public Size getInitSize() {
    	return initSize;
    }
    
    /**
     * It does not call setImageMatrix, so callers must apply imgMatrix themselves.
     */
    public void setDefaultScale() {
    	imgMatrix.set(initMatrix);
    	mScaleFactor = 1.f;
    }
    
    /**
     * Copies another matrix's values into imgMatrix, shows it, then lets fixPosition centre or
     * clamp the result.
     */
    public void setZoomMatrix(Matrix intentMatrix) {
		float[] matrixValue = getMatrixValue(intentMatrix);
		
		imgMatrix.setValues(matrixValue);
		setImageMatrix(imgMatrix);
		
		invalidate();
		fixPosition();
		Logger.d(TAG, "[onScaleEnd]:x=%s", matrixValue[2]);
	}
    
    /**
     * Centres an axis when the page is smaller than the view on that axis, and otherwise pulls a
     * gap at one edge back to that edge. Results below scale 1 snap back to initMatrix.
     */
    private void fixPosition() {
    	float x;
    	float y;
    	float right;
		float bottom;
		float[] matrixValue = getMatrixValue(imgMatrix);
		float scale = matrixValue[0];

		Logger.d(TAG,"[fixPosition][start]:(matrix)scale=%s, (View)width=%s, height=%s", scale,getWidth(),getHeight());

        if (scale < 1.f) {
        	Logger.v(TAG, "[fixPosition]:init");
        	imgMatrix.set(initMatrix);
        	setImageMatrix(imgMatrix);
            mScaleFactor = 1.f;
        } else {
            mScaleFactor = scale;
            Logger.v(TAG, "[fixPosition][before]x=%s, y=%s", matrixValue[2], matrixValue[5]);
            x = matrixValue[2];
            y = matrixValue[5];
			
            if (getCurrentPageWidth() < getWidth()) {
                //画面に比べて、再位置合わせ後のPDFが横に収まる場合
                //中央寄せ
                x = getWidth() / 2 - getCurrentPageWidth() / 2.0f;
                Logger.v(TAG, "[fixPosition]center horizontal");
            }

            if (getCurrentPageHeight() < getHeight()) {
                //画面に比べて、再位置合わせ後のPDFが縦に収まる場合
                //中央寄せ
                y = getHeight() / 2 - getCurrentPageHeight() / 2.0f;
                Logger.v(TAG, "[fixPosition]center vectical");
            }

            right = getCurrentPageWidth() + x;
            bottom = getCurrentPageHeight() + y;

            // Example: view width 1000, page width 1400, x -500 gives a right edge of 900, so x
            // moves by 100 to -400 and the right edge meets the view edge; with x 50 the right
            // edge is 1450 and x is set to 0.
            if (x < 0 && right < getWidth()) {
                x += getWidth() - right;
                Logger.v(TAG, "[fixPosition]:fittingToRight:x=%s", x);
            } else {
                if ((x > 0) && (right > getWidth())) {
                    Logger.v(TAG, "[fixPosition]:fittingToLeft:x=%s", 0f);
                    x = 0;
                }
            }

            if (y < 0 && bottom < getHeight()) {
                y += getHeight() - bottom;
                Logger.v(TAG, "[fixPosition]:fittingToBottom:y=%s", y);
            } else {
                if ((y > 0) && (bottom - y > getHeight())) {
                    Logger.v(TAG, "[fixPosition]:fittingToTop:y=%s", 0f);
                    y = 0;
                }
            }

            // The matrix is rewritten only when a translation actually changed.
            if (x != matrixValue[2] || y != matrixValue[5]) {
                matrixValue[2] = x;
                matrixValue[5] = y;
                imgMatrix.setValues(matrixValue);
                setImageMatrix(imgMatrix);
                Logger.v(TAG, "[fixPosition]setImageMatrix");
            }
            Logger.v(TAG, "[fixPosition][after]x=%s, y=%s", matrixValue[2], matrixValue[5]);
        }
        Logger.d(TAG, "[fixPosition]:[end]");
	}
    
    /**
     * Passes the x and y translation, the scale and the current page size to whichever activity
     * hosts the view.
     */
    private void callZoomAction(Matrix matrix) {
    	float[] matrixValue = getMatrixValue(matrix);
		
    	if (getContext() instanceof ContentViewActivity) {
    		((ContentViewActivity)getContext()).callZoomAction(matrixValue[2], matrixValue[5], matrixValue[0], getCurrentPageWidth(), getCurrentPageHeight());
    	} else {
       	 	((GuideViewActivity)getContext()).callZoomAction(matrixValue[2], matrixValue[5], matrixValue[0], getCurrentPageWidth(), getCurrentPageHeight());
    	}
	}
    
    private void callZoomLog(float x, float y, String shippingReason) {
    	float[] matrixValue = getMatrixValue(imgMatrix);
		// Converts the screen point to unscaled page coordinates. Example: x 600, translation -400
		// and scale 2 give (600 + 400) / 2 = 500.
		double differentialX = (x - matrixValue[2]) / mScaleFactor;
		double differentialY = (y - matrixValue[5]) / mScaleFactor;
		try {
			if (getContext() instanceof ContentViewActivity) {
				((ContentViewActivity)getContext()).callZoomLog(differentialX, differentialY, shippingReason);
			} else {
				((GuideViewActivity)getContext()).callZoomLog(differentialX, differentialY, shippingReason);
			}
		} catch (SQLiteConstraintException e) {
			Logger.e(TAG, "callZoomLog failed. ignored.", e);
		}
    }
}
