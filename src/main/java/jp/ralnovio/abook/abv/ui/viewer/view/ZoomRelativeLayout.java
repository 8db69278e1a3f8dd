/*
 * A page layout that zooms and pans its children by drawing them through a shared transform
 * matrix, and maps touches between screen positions and the page's authoring coordinates. Touches
 * go first to the sibling PageView, then to a pinch detector, then to a tap and long-press
 * detector; panning happens only while the zoom factor is above 1, and each gesture ends with
 * fixPosition pulling the page back inside the view. Most size and conversion methods divide by or
 * read mPdfSize, mAuthoringPageSize and margin, so setPageSize, setAuthoringPageSize and
 * setPageMargin must run before any gesture or conversion. In operation-PDF mode the matrix is not
 * applied, and double taps and drops create or move task markers through the hosting
 * ContentViewActivity instead of zooming. Long presses outside that mode open memo creation or
 * paste at the touched point.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMemoDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentMemoDto;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.MemoLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.util.ClipboardUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.activity.GuideViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.view.action.MemoManager;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ZoomRelativeLayout extends RelativeLayout {
    private static final String TAG = "ZoomRelativeLayout";
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Zoom level taken from the matrix's x scale; 1 is the fitted page, and values above 1 switch
     * touch handling to panning.
     */
    private float mScaleFactor = 1.f;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Id of the finger that drives panning, or INVALID_POINTER_ID when no finger is tracked.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Never changed after construction, so it stays the identity matrix; copying it into imgMatrix
     * resets zoom and pan.
     */
    private Matrix initMatrix = new Matrix();
    /**
     * Snapshot of imgMatrix taken on ACTION_DOWN and at pinch start; onScale rebuilds imgMatrix
     * from it.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan transform that dispatchDraw applies to every child outside operation-PDF mode.
     */
    private Matrix imgMatrix = new Matrix();
    private Size mAuthoringPageSize;
    /**
     * Factor that fits the page into the view, min(viewWidth / pageWidth, viewHeight /
     * pageHeight); several methods recompute it from the current view size.
     */
    private float mPdfScale;
    /**
     * Null until setPageSize is called; gesture, margin and size methods dereference it.
     */
    private Size mPdfSize = null;
    private int mPageNumber;
    private ContentDto mContentDto;
    private PageView mPageView;
    private PageScrollView mPageScrollView;
    private ContentMemoDao contentMemoDao = AbstractDao.getDao(ContentMemoDao.class);
    private MemoLogic memoLogic = AbstractLogic.getLogic(MemoLogic.class);
    private UnAuthorizedContentListener mListener;
    private ViewMargin margin;
    private Context mContext;
    private ABVPopupListWindow mShowedPopupWindow = null;
    private boolean isOperationPdf = false;

    private float mAuthoringScale;
    /**
     * Drag start position, stored on ACTION_DRAG_STARTED only when its x is positive.
     */
    private float fX, fY;

    public ZoomRelativeLayout(Context context) {
        super(context);
        mContext = context;
        // The double-tap listener is attached to this same detector, so single-tap, double-tap and
        // long-press callbacks all come from it.
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setOnDoubleTapListener(mDoubleTapListener);
        mScaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
        // Starts at 1 and keeps that value until a real page size lets it be computed.
        mPdfScale = 1.0f;
    }

    public ZoomRelativeLayout(Context context, boolean isOperationPdf) {
        this(context);
        this.isOperationPdf = isOperationPdf;
        // Only operation-PDF pages accept drops of task markers; the same flag also makes
        // dispatchDraw skip the zoom matrix.
        if (isOperationPdf) {
            setOnDragListener(new MyDragListener());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore limit the matrix to the children drawn here, so later drawing on the
        // same canvas is not transformed.
        canvas.save();
        if (!isOperationPdf) {
            canvas.concat(imgMatrix);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d(TAG, "onDetachedFromWindow");
        // Dismisses a popup still showing when the view leaves the window, so it does not outlive
        // its anchor.
        if (mShowedPopupWindow != null && mShowedPopupWindow.isShowing()) {
            mShowedPopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Places a dropped task marker inside the page area and reports its new position, converted to
     * authoring coordinates, to the activity.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (event.getX() > 0) {
                        fX = event.getX();
                        fY = event.getY();
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                // The page rectangle comes from the sibling PageView's matrix: left and top are
                // its translation, and width and height are the fitted page size times its scale.
                case DragEvent.ACTION_DROP:
                    View view1 = (View) event.getLocalState();
                    float dropX = event.getX();
                    float dropY = event.getY();
                    float[] imgMatrixValue = getMatrixValue(getPageView().imgMatrix);
                    float imgMatrixWidth = getScaledPDFWidth(imgMatrixValue[0]);
                    float imgMatrixHeight = getScaledPDFHeight(imgMatrixValue[4]);
                    float l = imgMatrixValue[2];
                    float t = imgMatrixValue[5];
                    boolean dropY_flag = false;
                    // Clamps x to the page edges, e.g. with l = 50 and width 500 a drop at 600
                    // becomes 550, and one at 20 becomes 50.
                    if (dropX - l < 0) dropX = l;
                    else if (l + imgMatrixWidth - dropX < 0) dropX = l + imgMatrixWidth;

                    // A pin points with its bottom tip, so the clamp tests the drop y plus half
                    // the pin height, e.g. a 40 px pin dropped at y = 100 is tested at 120.
                    float min_height = dropY;
                    if (view1 instanceof ActionOperationTaskPin) {
                        min_height += view1.getHeight() / 2;
                    }

                    // Above the top edge the marker snaps to t; below the bottom edge it snaps to
                    // t + height, and the flag records that a snap happened.
                    if (min_height - t < 0) {
                        dropY_flag = true;
                        dropY = t;
                    } else if ((t + imgMatrixHeight - dropY) < 0) {
                        dropY_flag = true;
                        dropY = imgMatrixHeight + t;
                    }

                    // The marker is centred on the drop point; a pin that was snapped to an edge
                    // is instead placed with its bottom tip on that edge.
                    view1.setTranslationX(dropX - view1.getWidth() / 2);
                    if (dropY_flag == true && view1 instanceof ActionOperationTaskPin) {
                        view1.setTranslationY(dropY - view1.getHeight());
                    } else {
                        view1.setTranslationY(dropY - view1.getHeight() / 2);
                    }

                    // The reported point is the pin's tip (dropY plus half its height) unless it
                    // was snapped, in which case dropY is already the edge.
                    min_height = dropY;
                    if (view1 instanceof ActionOperationTaskPin && dropY_flag == false) {
                        min_height += view1.getHeight() / 2;
                    }


                    PointF tapPoint = convertToTapPoint(dropX, min_height);

                    ((ContentViewActivity) mContext).updateOperationTaskPosition(tapPoint.x, tapPoint.y);
                    if (view1 instanceof ActionOperationTaskCode || view1 instanceof ActionOperationTaskPin) {
                        ((ContentViewActivity) mContext).updateOperationTaskPosition();
                    }


                    // Makes the dragged view visible again if it is invisible.
                    if (view1.getVisibility() == View.INVISIBLE) {
                        view1.setVisibility(View.VISIBLE);
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this listener
            // receiving the rest of the drag, including the drop.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "[onTouchEvent]:action=" + event.getAction() + ", count=" + event.getPointerCount() + ", mScaleFactor=" + mScaleFactor);
        {
            // A maximised video takes over touch, so the event is not handled here.
            if (mPageScrollView.isVideoMax()) {
                return false;
            }
            super.onTouchEvent(event);
            ViewGroup parentGroup = (ViewGroup) getParent();
            if (parentGroup == null) {
                Logger.w(TAG, "[onTouchEvent]:parentGroup is null");
                return true;
            }

            // The PageView is fed the same event so it can track the gesture together with this
            // layout.
            getPageView().onTouchEvent(event);
            // The pinch detector runs before the gesture detector; while a pinch is in progress,
            // panning and tap detection are skipped.
            mScaleDetector.onTouchEvent(event);

            // Scale処理実行中はスクロールは行わない
            if (mScaleDetector.isInProgress()) {

                Logger.d(TAG, "[onTouchEvent]:mScaleGestureDetector　isInProgressing");
                return true;
            }

            mGestureDetector.onTouchEvent(event);

            // When zoomed the scroll view must not steal moves as page scrolls, so it is told not
            // to intercept while this layout pans.
            if (mScaleFactor > 1.0f) {
                //拡大中(mScaleFactor > 1.0f)の場合だけ、ScrollViewに任せない
                mPageScrollView.requestDisallowInterceptTouchEvent(true);

                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    //１本目の指の処理
                    case MotionEvent.ACTION_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = event.getPointerId(0);
                        baseMatrix.set(imgMatrix);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Returns -1 after ACTION_UP or ACTION_CANCEL cleared the id; the check
                        // below then leaves the move unhandled.
                        final int pointerIndex = event.findPointerIndex(mActivePointerId);

                        if (mActivePointerId == INVALID_POINTER_ID) {
                            break;
                        }

                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        // 拡大縮小中は移動しない
                        if (!mScaleDetector.isInProgress()) {
                            // 前の座標からの移動量を求める
                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            Matrix newMatrix = new Matrix();
                            newMatrix.set(imgMatrix);

                            newMatrix.postTranslate(dx, dy);
                            imgMatrix.set(newMatrix);
                            invalidate();
                        }
                        mLastTouchX = x;
                        mLastTouchY = y;
                        // Task markers are positioned from page coordinates, so they are placed
                        // again after every pan step.
                        changeTaskChildView();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        mActivePointerId = INVALID_POINTER_ID;
                        Logger.v(TAG, "[onTouchEvent]ACTION_UP");
                        // On release the page is centred or pushed back against the view edges, or
                        // the zoom is reset if it dropped below 1.
                        fixPosition();

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        Logger.v(TAG, "[onTouchEvent]ACTION_POINTER_UP");
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers and the last position is reset to it, so the pan does not
                        // jump.
                        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == mActivePointerId) {
                            // このポインターは廃棄されるので、また別のポインターが選択される
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mLastTouchX = event.getX(newPointerIndex);
                            mLastTouchY = event.getY(newPointerIndex);
                            mActivePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                }
            } else {
                // At normal size the scroll view may intercept again for page scrolling, and the
                // activity resets the video.
                mPageScrollView.requestDisallowInterceptTouchEvent(false);
                if (mContext instanceof ContentViewActivity) {
                    ((ContentViewActivity) mContext).setDefaultVideo();
                } else {
                    ((GuideViewActivity) mContext).setDefaultVideo();
                }
            }
        }
        return false | true;
    }

    /**
     * Finds the first sibling that is a PageView, other than this view, and caches it; returns
     * null while there is no parent or no such sibling, and the converters below dereference the
     * result.
     */
    private PageView getPageView() {
        ViewGroup parentGroup = (ViewGroup) getParent();
        if (mPageView == null && parentGroup != null) {
            for (int i = 0; i < parentGroup.getChildCount(); i++) {
                View child = parentGroup.getChildAt(i);
                // 自身と比較、PageViewクラスかどうかの判定比較
                if (!child.equals(this) && child instanceof PageView) {
                    Logger.d(TAG, "child view=" + child);
                    mPageView = (PageView) child;
                    break;
                }
            }
        }
        return mPageView;
    }

    /**
     * Places each task code and task pin child again from its stored page coordinates, using the
     * current PageView matrix.
     */
    public void changeTaskChildView() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ActionOperationTaskCode) {
                    setTaskTranslationCode((ActionOperationTaskCode) child);
                } else if (child instanceof ActionOperationTaskPin) {
                    setTaskTranslationPin((ActionOperationTaskPin) child);
                }
            }
        }
    }

    /**
     * Centres a code marker on its page point.
     */
    private void setTaskTranslationCode(final ActionOperationTaskCode taskCode) {
        final OperationTaskDto dto = taskCode.mOperationTaskDto;
        PointF p;
        p = convertToScalePoint(dto.pdfX, dto.pdfY);
        taskCode.setTranslationX(p.x - taskCode.getWidth() / 2);
        taskCode.setTranslationY(p.y - taskCode.getHeight() / 2);
    }

    /**
     * Centres a pin horizontally with its bottom edge on its page point, so the tip marks the
     * location.
     */
    private void setTaskTranslationPin(final ActionOperationTaskPin taskPin) {
        final OperationTaskDto dto = taskPin.mOperationTaskDto;
        PointF p;
        p = convertToScalePoint(dto.pdfX, dto.pdfY);
        taskPin.setTranslationX(p.x - taskPin.getWidth() / 2);
        taskPin.setTranslationY(p.y - taskPin.getHeight());
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Matrix newMatrix = new Matrix();
            newMatrix.set(baseMatrix);
            newMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            float scale = getMatrixValue(newMatrix)[0];
            // 拡大率が範囲内の場合のみ反映する
            if (0.8f < scale && scale < 5.0f) {
                imgMatrix.set(baseMatrix);
                imgMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                mScaleFactor = scale;
                invalidate();
            }
            // Markers are placed again even when the scale was rejected.
            changeTaskChildView();
            Logger.v(TAG, "SimpleOnScaleGestureListener:[onScale]:scaleFactor=%s", mScaleFactor);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPageScrollView.requestDisallowInterceptTouchEvent(true);
            mPageScrollView.setZoomingFlag(true);
            if (mContext instanceof ContentViewActivity) {
                ((ContentViewActivity) mContext).setToolbarVisable(false);
                ((ContentViewActivity) mContext).stopVideo();
            } else {
                ((GuideViewActivity) mContext).setToolbarVisable(false);
                ((GuideViewActivity) mContext).stopVideo();
            }
            mPdfScale = Math.min((float) getWidth() / mPdfSize.width, (float) getHeight() / mPdfSize.height);
            baseMatrix.set(imgMatrix);
            Logger.v(TAG, "SimpleOnScaleGestureListener:[onScaleBegin]:mPdfScale=%s, width=%s", mPdfScale, getWidth());
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            fixPosition();
            mPageScrollView.requestDisallowInterceptTouchEvent(false);
            if (isOperationPdf) {
                ((ContentViewActivity) mContext).setScaleZoomIcon(mScaleFactor);
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (isOperationPdf) return;
            if (mContentDto != null) {
                if (mContentDto != null && mContentDto.isUnAuthorizedContent) {
                    mListener.unAuthorizedContentNotification(getResources().getString(R.string.memo_unusable));
                    return;
                } else if (((ContentViewActivity) mContext).isEnqueteStatus()) {
                    //enquete起動中はメモ編集不可
                    return;
                }
            }

            Logger.i(TAG, "[SimpleOnGestureListener]:[onLongPress]");
            // Acts only when no pinch is running and the scroll view's memo check returns true.
            if (!mScaleDetector.isInProgress() && mPageScrollView.isMemocheck()) {
                mPdfScale = Math.min((float) getWidth() / mPdfSize.width, (float) getHeight() / mPdfSize.height);

                final float marginX = getMarginX(mPdfScale);
                final float marginY = getMarginY(mPdfScale);

                float x = e.getX();
                float y = e.getY();

                // The margin is 0, so the allowed area is the fitted page at default size, e.g. a
                // 1000x800 view and a 500x500 page give scale 1.6, an 800x800 page and x from 100
                // to 900; the current zoom is not taken into account.
                float memoMargin = 0f;
                //メモ描画範囲外は何もしない
                if ((x < marginX + memoMargin || x > marginX + getDefaultPDFWidth() - memoMargin)
                        || (y < marginY + memoMargin || y > marginY + getDefaultPDFHeight() - memoMargin)) {
                    return;
                }
                // 選択されたコンテンツがある場合
                if (mContentDto != null) {
                    final float finalX = x;
                    final float finalY = y;
                    // The memo menu is deferred 300 ms, then skipped if any Action3DImageView
                    // child has its event flag set, so a press used on a 3D controller does not
                    // also open a memo.
                    getHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < getChildCount(); i++) {
                                        View v = getChildAt(i);
                                        if (v instanceof Action3DImageView && ((Action3DImageView) v).getEventFlg()) {
                                            // 3D操作用のコントローラが選択されていた場合　
                                            Logger.d(TAG, "a3dv.getEventFlg() == true");
                                            return;
                                        }
                                    }
                                    showMemoMenu(finalX, finalY);
                                }
                            }, 300);
                }
            }

            super.onLongPress(e);
        }
    };


    private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.v(TAG, "[OnDoubleTapListener]:[onSingleTapConfirmed]");
            if (mContext instanceof ContentViewActivity) {
                ((ContentViewActivity) mContext).singleTapMotion();
            } else {
                ((GuideViewActivity) mContext).singleTapMotion();
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Logger.v(TAG, "[OnDoubleTapListener]:[onDoubleTapEvent]");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mContext instanceof ContentViewActivity) {
                ((ContentViewActivity) mContext).setToolbarVisable(false);
            } else {
                ((GuideViewActivity) mContext).setToolbarVisable(false);
            }

            Logger.v(TAG, "[OnDoubleTapListener]:[onDoubleTap]");
            if (!isOperationPdf || !(mContext instanceof ContentViewActivity)) {
                //各PageViewに対して拡大縮小処理処理する
                float initScale = 3.3333333f;
                float maxScale = 5.0f;
                float currentScale = getMatrixValue(imgMatrix)[0];
                float nextScale = 1.0f;

                // Steps: below 3.333x go to 3.333x, from 3.333x up to 5x go to 5x, and at exactly
                // 5x a factor of 1.5 gives 7.5x, which resets to default below; e.g. from 1x the
                // factor is 3.333, and from 4x it is 1.25.
                if (currentScale < initScale) {
                    // デフォルトサイズの縮小率
                    nextScale = initScale / currentScale;
                } else if (currentScale == maxScale) {
                    nextScale = 1.5f;
                } else {
                    nextScale = maxScale / currentScale;
                }

                Matrix newMatrix = new Matrix(imgMatrix);
                newMatrix.postScale(nextScale, nextScale, e.getX(), e.getY());
                float perscale = getMatrixValue(newMatrix)[0];

                Logger.d(TAG, "perscale=" + getMatrixValue(newMatrix)[0] + ", nextscale=" + nextScale + ", matrixScale=" + perscale);

                // Any result above 5x returns to the fitted page; otherwise the scroll view stops
                // intercepting and media stops before the new matrix is applied.
                if (perscale > 5.0f) {
                    setDefaultScale();
                } else {
                    mPdfScale = Math.min((float) getWidth() / mPdfSize.width, (float) getHeight() / mPdfSize.height);
                    mPageScrollView.setZoomingFlag(true);
                    mPageScrollView.requestDisallowInterceptTouchEvent(true);
                    //各コンテンツ動画/音声停止
                    if (mContext instanceof ContentViewActivity) {
                        ((ContentViewActivity) mContext).stopVideo();
                    } else {
                        ((GuideViewActivity) mContext).stopVideo();
                    }
                    imgMatrix.set(newMatrix);
                    mScaleFactor = perscale;
                }
            } else if (((ContentViewActivity) mContext).getOpenedProjestTask()) {
                return true;
            } else {
                if (!((ContentViewActivity) mContext).isReportEdit()) {
                    return true;
                }
                if (((ContentViewActivity) mContext).mMoveTaskFlg) {
                    return true;
                }

                float dX = e.getX();
                float dY = e.getY();
                float[] imgMatrix = getMatrixValue(getPageView().imgMatrix);
                float imgMatrixWidth = getScaledPDFWidth(imgMatrix[0]);
                float imgMatrixHeight = getScaledPDFHeight(imgMatrix[4]);

                float l = imgMatrix[2];
                float t = imgMatrix[5];

                // Taps outside the page rectangle, taken from the PageView matrix as in the drop
                // handler, create nothing.
                if (dX - l < 0) return true;
                else if (l + imgMatrixWidth - dX < 0) return true;

                if (dY - t < 0) return true;
                else if (t + imgMatrixHeight - dY < 0) return true;

                // The task is stored in authoring coordinates under a temporary key, and the
                // layout receives the raw tap x as well.
                PointF tapPoint = convertToTapPoint(dX, dY);

                OperationTaskDto dto = new OperationTaskDto();
                dto.operationId = ((ContentViewActivity) mContext).getOperationId();
                dto.taskKey = OperationTaskLayout.getTempTaskKey();
                dto.pdfX = tapPoint.x;
                dto.pdfY = tapPoint.y;
                dto.pageNum = mPageNumber;
                ((ContentViewActivity) mContext).showOperationTaskLayout(ZoomRelativeLayout.this, dto, dX);
            }
            invalidate();

            return true;
        }
    };

    public void setPageScrollView(PageScrollView pageScrollView) {
        mPageScrollView = pageScrollView;
    }

    public void setPageSize(Size size) {
        mPdfSize = size;
    }

    public void setAuthoringPageSize(int width, int height) {
        mAuthoringPageSize = new Size(width, height);
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setContentDto(ContentDto dto) {
        mContentDto = dto;
    }


    public void setUnAuthorizedContentListener(UnAuthorizedContentListener listener) {
        this.mListener = listener;
    }

    //***************************************
    // [全観点]imgMatixの値を取得取得する
    //***************************************
    public float[] getMatrixValue() {
        return getMatrixValue(imgMatrix);
    }

    //***************************************
    // [拡大縮小フレーム]レイアウトの余白を取得する
    //***************************************
    public ViewMargin getContentPageMargin() {
        Logger.d(TAG, "getContentPageMargin():=%s", margin);
        return margin;
    }


    //***************************************
    // [全観点]コンテンツのデフォルトレイアウトの余白を設定する
    //***************************************
    public void setPageMargin(int l, int t) {
        margin = new ViewMargin();
        mPdfScale = Math.min((float) l / mPdfSize.width, (float) t / mPdfSize.height);
        margin.left = (l - (int) getDefaultPDFWidth()) / 2;
        margin.top = (t - (int) getDefaultPDFHeight()) / 2;
        margin.right = l - (int) getDefaultPDFWidth() - margin.left;
        margin.bottom = t - (int) getDefaultPDFHeight() - margin.top;

        Logger.d(TAG, "ZoomLayout.width=%s, height=%s margin=%s Page=%s mPdfScale=%s", l, t, margin, mPageNumber, mPdfScale);
    }

    /**
     * Horizontal gap between the view edge and a page fitted at the given scale, with the page
     * centred.
     */
    private float getMarginX(float mPdfScale) {
        return (getWidth() - mPdfSize.width * mPdfScale) / 2;
    }

    private float getMarginY(float mPdfScale) {
        return (getHeight() - mPdfSize.height * mPdfScale) / 2;
    }

    /**
     * Returns the nine matrix values; indices 0 and 4 are the x and y scale, and 2 and 5 are the x
     * and y translation. A null matrix yields all zeros.
     */
    private float[] getMatrixValue(Matrix matrix) {
        float values[] = new float[9];
        if (matrix != null) {
            matrix.getValues(values);
        }
        return values;
    }

    private float getDefaultPDFWidth() {
        return getScaledPDFWidth(1.0f);
    }

    private float getDefaultPDFHeight() {
        return getScaledPDFHeight(1.0f);
    }


    public float getAuthoringScale() {
        return mAuthoringScale;
    }

    public void setAuthoringScale(float scale) {
        mAuthoringScale = scale;
    }

    /**
     * Scales an authoring-size value to display size, truncated to an int.
     */
    public int getResizedForDisplayScale(float size) {
        return (int) (mAuthoringScale * size);
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * The matrix scales the whole view, while the fitted page sits centred inside it, so
     * widthMargin and heightMargin are the page's offset inside the scaled view and nowL, nowT,
     * nowR, nowB are the page's edges on screen.
     */
    private void fixPosition() {
        float x, y;
        float scale;
        float[] value = getMatrixValue(imgMatrix);
        scale = value[0];
        x = value[2];
        y = value[5];

        Logger.d(TAG, "[fixPosition][start]:(matrix)scale=%s, (Display)width=%s, height=%s", scale, getWidth(), getHeight());

        float scaledWidth;
        float scaledHeight;
        // Below 1x the zoom is undone entirely instead of being clamped.
        if (scale < 1.0f) {
            Logger.v(TAG, "[fixPosition]:init");
            mScaleFactor = 1.0f;
            mPageScrollView.setZoomingFlag(false);
            imgMatrix.set(initMatrix);
            invalidate();
            changeTaskChildView();
        } else {
            mScaleFactor = scale;
            scaledWidth = getScaledPDFWidth(scale);
            scaledHeight = getScaledPDFHeight(scale);
            Logger.v(TAG, "[fixPosition][before]x=%s, y=%s", x, y);
            // A page narrower or shorter than the view is centred on that axis by centring the
            // scaled view.
            if (scaledWidth < getWidth()) {
                x = getWidth() / 2 - (getWidth() * scale) / 2;
                Logger.v(TAG, "[fixPosition]center horizontal");
            }
            if (scaledHeight < getHeight()) {
                y = getHeight() / 2 - (getHeight() * scale) / 2;
                Logger.v(TAG, "[fixPosition]center vectical");
            }
            float widthMargin = ((getWidth() * scale) - scaledWidth) / 2;
            float heightMargin = ((getHeight() * scale) - scaledHeight) / 2;

            float nowL = x + widthMargin;
            float nowT = y + heightMargin;
            float nowR = nowL + scaledWidth;
            float nowB = nowT + scaledHeight;

            // right side
            if (nowL < 0 && nowR < getWidth()) {
                float compensate = (getWidth() - nowR);
                nowL += compensate;
                x = nowL - widthMargin;
                Logger.v(TAG, "[fixPosition]:fittingToRight:x=%s", x);
            }
            // left side
            if (nowL > 0 && nowR > getWidth()) {
                nowL = 0;
                nowR = nowL + scaledWidth;
                x = nowL - widthMargin;

                Logger.v(TAG, "[fixPosition]:fittingToLeft:x=%s", x);
            }

            // bottom side
            if (nowT < 0 && nowB < getHeight()) {
                float compensate = (getHeight() - nowB);
                nowT += compensate;
                y = nowT - heightMargin;

                Logger.v(TAG, "[fixPosition]:fittingToBottom:y=%s", y);
            }

            //top side
            if (nowT > 0 && nowB > getHeight()) {
                nowT = 0;
                nowB = nowT + scaledHeight;
                y = nowT - heightMargin;

                Logger.v(TAG, "[fixPosition]:fittingToTop:y=%s", y);
            }

            // The matrix is written back, and markers are placed again, only when a translation
            // actually changed.
            if (x != value[2] || y != value[5]) {
                value[2] = x;
                value[5] = y;
                imgMatrix.setValues(value);
                invalidate();
                changeTaskChildView();
                Logger.v(TAG, "[fixPosition]invalidate");
            }
            Logger.v(TAG, "[fixPosition][after]x=%s, y=%s", value[2], value[5]);

        }


        Logger.d(TAG, "[fixPosition]:[end]");
    }

    /**
     * Loads this page's memos for the current content, converts their stored page coordinates to
     * view positions and adds an icon for each; mContentDto and margin must already be set.
     */
    public void addMemo() {
        List<ContentMemoDto> dtoList = contentMemoDao.getMemoList(mContentDto.contentId, mPageNumber);
        for (int i = 0; i < dtoList.size(); i++) {

            ContentMemoDto memo = dtoList.get(i);
            Point p = convertToMemoViewPoint(memo.axisX, memo.axisY);

            memo.viewX = p.x;
            memo.viewY = p.y;

            MemoManager.addMemoIcon(ZoomRelativeLayout.this, memo);

        }
    }

    /**
     * Converts a screen point to authoring coordinates using the PageView's matrix: subtract its
     * translation, then scale by authoring size over displayed size, e.g. authoring width 1000,
     * displayed 800, translation 100 and x = 300 give 250.
     */
    public PointF convertToTapPoint(float x, float y) {
        float[] matrix = getMatrixValue(getPageView().imgMatrix);

        float coefficientX = mAuthoringPageSize.width / getScaledPDFWidth(matrix[0]);
        float coefficientY = mAuthoringPageSize.height / getScaledPDFHeight(matrix[4]);

        float calcX = (x - matrix[2]) * coefficientX;
        float calcY = (y - matrix[5]) * coefficientY;

        PointF point = new PointF(calcX, calcY);
        return point;
    }

    /**
     * Inverse of convertToTapPoint: with the same numbers, 250 maps back to 250 * 0.8 + 100 = 300.
     */
    public PointF convertToScalePoint(float x, float y) {
        float[] matrix = getMatrixValue(getPageView().imgMatrix);
        float coefficientX = getScaledPDFWidth(matrix[0]) / mAuthoringPageSize.width;
        float coefficientY = getScaledPDFHeight(matrix[4]) / mAuthoringPageSize.height;
        float calcX = (x * coefficientX) + matrix[2];
        float calcY = (y * coefficientY) + matrix[5];
        PointF point = new PointF(calcX, calcY);
        return point;
    }

    /**
     * Uses the zoomed conversion when a PageView exists; otherwise it uses the fitted page at
     * default size offset by the margins from setPageMargin.
     */
    public PointF convertToViewPoint(float x, float y) {

        Logger.d(TAG, "convertToViewPoint:x=%s, y=%s", x, y);
        if (getPageView() != null) {
            return convertToScalePoint(x, y);
        }

        float coefficientX = getDefaultPDFWidth() / mAuthoringPageSize.width;
        float coefficientY = getDefaultPDFHeight() / mAuthoringPageSize.height;
        float calcX = (x * coefficientX) + margin.left;
        float calcY = (y * coefficientY) + margin.top;


        Logger.d(TAG, "convertToViewPoint:marginX=%s, marginY=%s, mPdfScale=%s viewX=%s, viewY=%s", margin.left, margin.top, mPdfScale, calcX, calcY);
        PointF point = new PointF(calcX, calcY);
        return point;
    }

    /**
     * Applies one uniform factor, the smaller of the width and height ratios, so memo positions
     * keep the page's aspect ratio; the zoom matrix is not used and the result is truncated to
     * whole pixels.
     */
    public Point convertToMemoViewPoint(float x, float y) {

        Logger.d(TAG, "convertToViewPoint:x=%s, y=%s", x, y);
        float memoScale = Math.min(getDefaultPDFWidth() / mAuthoringPageSize.width, getDefaultPDFHeight() / mAuthoringPageSize.height);
        float scaledWidth = getDefaultPDFWidth();
        float scaledHeight = getDefaultPDFHeight();

        float calcX = x * memoScale;
        float calcY = y * memoScale;

        Logger.d(TAG, "convertToMemoViewPoint:scale=%s scaledWidth=%s, scaledHeight=%s pdfX=%s, pdfY=%s", memoScale, scaledWidth, scaledHeight, calcX, calcY);

        calcX = calcX + margin.left;
        calcY = calcY + margin.top;

        Logger.d(TAG, "convertToMemoViewPoint:marginX=%s, marginY=%s, mPdfScale=%s viewX=%s, viewY=%s", margin.left, margin.top, mPdfScale, calcX, calcY);
        Point point = new Point((int) calcX, (int) calcY);
        return point;
    }

    /**
     * Recomputes mPdfScale from the current view size as a side effect, removes the centring
     * margins and scales by the smaller authoring-to-page ratio; as with memo view points, the
     * zoom matrix is not applied.
     */
    public Point convertToMemoAuthoringPoint(float x, float y) {
        Logger.d(TAG, "convertToMemoAuthoringPoint:x=%s, y=%s", x, y);

        mPdfScale = Math.min((float) getWidth() / mPdfSize.width, (float) getHeight() / mPdfSize.height);

        float marginX = getMarginX(mPdfScale);
        float marginY = getMarginY(mPdfScale);

        float pdfX = x - marginX;
        float pdfY = y - marginY;

        Logger.d(TAG, "convertToMemoAuthoringPoint:marginX=%s, marginY=%s, mPdfScale=%s pdfX=%s, pdfY=%s", margin.left, margin.top, mPdfScale, pdfX, pdfY);
        float scale = Math.min(mAuthoringPageSize.width / getDefaultPDFWidth(), mAuthoringPageSize.height / getDefaultPDFHeight());
        float scaledWidth = getDefaultPDFWidth();
        float scaledHeight = getDefaultPDFHeight();

        float authX = pdfX * scale;
        float authY = pdfY * scale;
        Point point = new Point((int) authX, (int) authY);


        Logger.d(TAG, "convertToScalePoint:scale=%s  scaledWidth=%s, scaledHeight=%s authX=%s, auyhY=%s", scale, scaledWidth, scaledHeight, authX, authY);
        return point;
    }

    public boolean isLeftSideOfPdf(int x) {
        if (x < mAuthoringPageSize.width / 2) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * With a copied memo present, a three-item menu offers new, paste and clear; otherwise the
     * new-memo dialog opens directly at the pressed point.
     */
    private void showMemoMenu(final float touchX, final float touchY) {

        final Point convertedPoint = convertToMemoAuthoringPoint(touchX, touchY);
        ContentMemoDto copyMemo = contentMemoDao.getCopiedMemo();
        if (copyMemo != null) {
            final ABVPopupListWindow memoPopupWindow = createSimplePopupWindow();
            memoPopupWindow.setWidth((int) (getResources().getDimension(R.dimen.memo_popup_size_width)));
            memoPopupWindow.setRepresentNames(new String[]{
                    getContext().getResources().getString(R.string.new_memo),
                    getContext().getResources().getString(R.string.paste_memo),
                    getContext().getResources().getString(R.string.clear_memo),});

            memoPopupWindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // New memo: the dialog gets both the authoring position for storage and the
                    // raw touch position for the icon.
                    if (position == 0) { // Write Case
                        ContentMemoDto memodto = new ContentMemoDto();
                        memodto.axisX = convertedPoint.x;
                        memodto.axisY = convertedPoint.y;
                        memodto.viewX = (int) touchX;
                        memodto.viewY = (int) touchY;
                        memodto.contentId = mContentDto.contentId;
                        memodto.pageNum = mPageNumber;

                        MemoManager.showMemoDialog(ZoomRelativeLayout.this, memodto);
                    } else {
                        // The copied memo is read again at click time, since it may have changed
                        // while the menu was open.
                        ContentMemoDto copyMemo = contentMemoDao.getCopiedMemo();
                        if (position == 1) { // Paste case
                            // A copied memo with delFlg set has its old icon updated and its old
                            // row deleted before it is inserted again at the new point with fresh
                            // dates and cleared copy and delete flags.
                            if (copyMemo.delFlg) {
                                MemoManager.setIconStatus(ZoomRelativeLayout.this, copyMemo.memoId, -1);
                                contentMemoDao.deleteMemo(copyMemo);
                            }
                            copyMemo.contentId = mContentDto.contentId;
                            copyMemo.pageNum = mPageNumber;
                            copyMemo.axisX = convertedPoint.x;
                            copyMemo.axisY = convertedPoint.y;
                            copyMemo.viewX = (int) touchX;
                            copyMemo.viewY = (int) touchY;
                            copyMemo.copyFlg = false;
                            copyMemo.delFlg = false;
                            copyMemo.insertDate = DateTimeUtil.getCurrentUTCDate();
                            copyMemo.updateDate = DateTimeUtil.getCurrentUTCDate();
                            memoLogic.insertContentMemo(copyMemo);
                            MemoManager.addMemoIcon(ZoomRelativeLayout.this, copyMemo);
                        } else { // Clear case
                            // Clearing updates the icon of a memo with delFlg set, then empties
                            // the clipboard text and the stored copied memo.
                            if (copyMemo.delFlg) {
                                MemoManager.setIconStatus(ZoomRelativeLayout.this, copyMemo.memoId, 1);
                            }
                            ClipboardUtil.setText(ZoomRelativeLayout.this.getContext(), "");
                            contentMemoDao.clearCopiedMemo();
                        }
                    }
                    memoPopupWindow.dismiss();
                }
            });

            int shiftX, shiftY;
            shiftX = (int) touchX;
            shiftY = (int) touchY;
            // Near the right or bottom of the default page area the popup moves 200 px left or 250
            // px up.
            if (touchX > getDefaultPDFWidth() - 200) shiftX = shiftX - 200;
            if (touchY > getDefaultPDFHeight() - 250) shiftY = shiftY - 250;

            memoPopupWindow.showAtLocation(ZoomRelativeLayout.this, Gravity.NO_GRAVITY, shiftX, shiftY);
        }
        else {
            ContentMemoDto memodto = new ContentMemoDto();
            memodto.axisX = convertedPoint.x;
            memodto.axisY = convertedPoint.y;
            memodto.viewX = (int) touchX;
            memodto.viewY = (int) touchY;
            memodto.pageNum = mPageNumber;
            memodto.contentId = mContentDto.contentId;
            MemoManager.showMemoDialog(ZoomRelativeLayout.this, memodto);
        }
    }

    /**
     * Returns to the fitted page, hands scrolling back to the scroll view, and has the activity
     * reset video and scroll state.
     */
    public void setDefaultScale() {
        Logger.v(TAG, "[setDefaultScale]");
        mPageScrollView.setZoomingFlag(false);
        mPageScrollView.requestDisallowInterceptTouchEvent(false);
        imgMatrix.set(initMatrix);
        mScaleFactor = 1.0f;
        if (mContext instanceof ContentViewActivity) {
            ((ContentViewActivity) mContext).setDefaultVideo();
            ((ContentViewActivity) mContext).resetScrollStatus();
        } else {
            ((GuideViewActivity) mContext).setDefaultVideo();
            ((GuideViewActivity) mContext).resetScrollStatus();
        }
    }

    public boolean isZooming() {
        return (mScaleFactor > 1.0f);
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setScaleFactor(float scale) {
        mScaleFactor = scale;
    }

    /**
     * Only a factor of exactly 1.0 also resets the matrix and zoom flag; other values change the
     * factor alone.
     */
    public void setScaleFactorAndMatrix(float scale) {
        setScaleFactor(scale);

        if (scale == 1.0f) {
            mPageScrollView.setZoomingFlag(false);
            imgMatrix.set(initMatrix);
        }

    }

    /**
     * Hands the matrix to the PageView, then moves its translation into this layout's frame by
     * subtracting the page's offset inside the scaled view, the same offset fixPosition uses,
     * before clamping; the x scale is used for both axes.
     */
    public void setZoomMatrix(Matrix oldZoomMatrix) {
        getPageView().setZoomMatrix(oldZoomMatrix);
        float[] values = getMatrixValue(oldZoomMatrix);
        float scaledWidth = getScaledPDFWidth(values[0]);
        float scaledHeight = getScaledPDFHeight(values[0]);

        Logger.v(TAG, "setZoomMatrix:width=%s, scaledWidth=%s", getWidth(), scaledWidth);
        Logger.v(TAG, "setZoomMatrix=before:x:%s,y:%s,scale=%s", values[2], values[5], values[0]);

        values[2] -= (getWidth() * values[0] - scaledWidth) / 2;
        values[5] -= (getHeight() * values[0] - scaledHeight) / 2;

        imgMatrix.setValues(values);

        Logger.v(TAG, "setZoomMatrix=after:x:%s,y:%s,scale=%s", values[2], values[5], values[0]);
        fixPosition();
        invalidate();
    }

    /**
     * Page width as drawn: size times the fit factor times the given zoom, e.g. 500 * 1.6 * 2 =
     * 1600.
     */
    public float getScaledPDFWidth(float scale) {
        return mPdfSize.width * mPdfScale * scale;
    }

    public float getScaledPDFHeight(float scale) {
        return mPdfSize.height * mPdfScale * scale;
    }

    public float getPDFPageScale() {
        return mPdfScale;
    }

    public static class ViewMargin {
        public int left, top, right, bottom;

        @Override
        public String toString() {
            return "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom;
        }
    }


    /**
     * At most one popup is tracked: any popup still showing is dismissed before a new one replaces
     * it, which is what onDetachedFromWindow later closes.
     */
    public ABVPopupListWindow createSimplePopupWindow() {
        if (mShowedPopupWindow != null && mShowedPopupWindow.isShowing()) {
            mShowedPopupWindow.dismiss();
        }

        mShowedPopupWindow = new ABVPopupListWindow(getContext());
        Logger.d(TAG, "createSimplePopupWindow");
        return mShowedPopupWindow;
    }
}
