package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.helper.ABVViewUnbindHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PDFPageView;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;

public class ContentViewActivity extends ABVContentViewActivity{

    private int mAllPageCount = 1;

    /**
     * スクロール状態を制御する列挙型
     * 
     */
    enum ScrollStatus {
        NONE, SCROLL, FLING;
    };

    /**
     * スクロール状態
     */
    private ScrollStatus mScrollStatus = ScrollStatus.NONE;

    /**
     * 操作に使用するGestureDetector
     */
    @SuppressLint("ClickableViewAccessibility")
    private GestureDetector mActivityGestureDetector;

    /**
     * マルチタッチのポインタが離れた時間
     */
    private long mFromOverEventPointTime = System

    .currentTimeMillis();

    private boolean isMarking = false;
    private boolean isVideoMax = false;
    private boolean isEnquete = false;

    /**
     * 現在の動作管理をしている
     */
    private boolean isOpenedOperationTask = false;

    private boolean touchFlg = false;

    /**
     * コンテンツのページを配置するレイアウト
     */
    private RelativeLayout mContentWrapLayout;
    private float mMinDistance;
    private ToggleButton tbtnMarking;

    /**
     * マーキング管理
     */
    private List<MarkingView> mMarkingViewList;

    /**
     * Thumbnail Layout
     */
    private ThumbnailSeekBarLayout mSeekBarLayout;

    /**
     * 大きくしたSeekBar用のimageView
     */
    private ImageView mLargeImageView;

    private RelativeLayout mPageNumberLayout;
    private MmainLayout mMainLayout;
    private int mLThumViewSize;
    private MarkingLayout mMarkingLayout;
    private EnqueteLayout enqueteLayout;
    private boolean hasMultiPages;

    /**
     * 横向きか
     */
    private boolean isLandscapeView;

    private FullVideoView fullVideoView;


    private View mToolBar;

    private PageScrollView mPageScrollView;

    private float mScrollDistance;

    /* ----- PDF ----- */
    /**
     * 保存画像およびサムネイル用ProviderPDF
     */
    private PdfImageProvider mPdfImageProvider = null;

    /*
     *  ページ毎のボタンビューのマップ
     */
    private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<Long, View>();

    private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<>();

    /**
     * サムネイル表示
     *
     * @param pageNum
     * @param x
     * @param y
     * @param a_iX
     * @param offSet
     */
    public void createLargeThumView(int pageNum, int x, int y, int a_iX, int offSet, Drawable thumbImg) {
        // The bitmap is 10 px taller than the rounded box so that the pointer triangle drawn below
        // the box fits inside it.
        Bitmap bm = Bitmap.createBitmap(mLThumViewSize, mLThumViewSize + offSet + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint backPaint = new Paint();
        backPaint.setColor(0xd025120c);
        backPaint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, mLThumViewSize, mLThumViewSize + offSet);
        canvas.drawRoundRect(rect, 10, 10, backPaint);

        // 三角形を描画
        Path path = new Path();
        // The triangle is 20 px wide, centred on a_iX, with its base on the box's bottom edge and
        // its tip 10 px lower, pointing at the thumb position.
        path.moveTo(a_iX - 10, mLThumViewSize + offSet);  // 頂点1
        path.lineTo(a_iX, mLThumViewSize + offSet + 10);  // 頂点2
        path.lineTo(a_iX + 10, mLThumViewSize + offSet);  // 頂点3
        path.close(); // 閉じる
        canvas.drawPath(path, backPaint);

        // テキスト描画
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15);
        String str = "Page " + (pageNum + 1);
        // The label is centred by a rough estimate of 4 px per character rather than by measuring
        // the text; in landscape it is raised 13 px.
        canvas.drawText(str,
                mLThumViewSize / 2 - str.length() * 4,
                mLThumViewSize + offSet / 2 - (isLandscapeView ? 13 : 0), textPaint);

        // サムネイル画像描画
        thumbImg.draw(canvas);

        // Each call adds a new ImageView; removeLargeThumView detaches only the one last stored in
        // mLargeImageView.
        mLargeImageView = new ImageView(this);
        mLargeImageView.setImageBitmap(bm);

        RelativeLayout.LayoutParams thumbAreaParam = new RelativeLayout.LayoutParams(mLThumViewSize,
                mLThumViewSize + offSet + 10);
        thumbAreaParam.setMargins(x, y, 0, 0);
        mMainLayout.addView(mLargeImageView, thumbAreaParam);
    }

    /**
     * サムネイル削除
     */
    public void removeLargeThumView() {
        if (mLargeImageView != null) {
            mLargeImageView.setImageDrawable(null);
            mMainLayout.removeView(mLargeImageView);
            mLargeImageView = null;
        }
    }

    /**
     * 動画と音楽停止用
     */
    private void allReset() {
        stopSound();
        stopVideo();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private RelativeLayout.LayoutParams createParam(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /*
     * 戻るキー押下時の処理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("ContentViewActivity", "KeyEvent.KEYCODE_BACK");
            // The operation id is saved only when it is non-negative; -1 marks content that was
            // opened from the library.
            if (mOperationId != null && mOperationId > -1) {
                putUserPref("syncTargetOperationId", mOperationId.longValue());
            }
            // The back key closes the innermost state first: a maximised video, then marking, then
            // a survey, then a full-screen video. The viewer is left only when none of these is
            // active.
            if (isVideoMax) {
                videoMaxToDefault();
            } else if (isMarking) {
                mMarkingLayout.showSaveDialog();
            } else if (isEnquete) {
                enqueteLayout.showEnqueteDialog();
            } else if (null != fullVideoView) {
                fullVideoView.close();
                fullVideoView = null;
            } else {
            // While subscribed to a meeting, the back key asks for confirmation instead of
            // leaving, and sound and video keep playing.
            if (meetingManager.isSubscribed()) {
                showMeetingExitDialog();
                return false;
            }
                allReset();
                // 終了フラグを立てる
                mActivityFinishFlg = true;
                if (isLinkedContent) {
                    // コンテンツ連携の場合
                    goToBack();
                } else {
                    // オペレーションからの起動
                    if (mOperationId == -1) {
                        // ライブラリからの起動の場合にホーム画面へ
                        moveToBack();
                    }
                }
            }

            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        Logger.d("ContentViewActivity", "onStop");
        // The page read log is paused only when the app as a whole has left the foreground, not
        // when a screen inside the app covers this one.
        if (!DeviceInfo.isForegrdound(getApplicationContext())) {
            ContentLogUtil.getInstance().pauseContentPageReadLog(
                    this.contentId, mCurrentPageNumber, readingLogId);
        }
        super.onStop();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.d("ContentViewActivity", "onDestroy");
        stopSound();
        stopVideo();
        if (fullVideoView != null) {
            fullVideoView.close();
            fullVideoView = null;
        }
        // オブジェクトIDとビューのマップを解放
        objectIdButtonMap.clear();
        objectIdPopupMap.clear();
        ContentLogUtil.getInstance().endContentPageReadLog(this.contentId,
                mCurrentPageNumber, readingLogId);
        // Page views, the view tree unbinding and the PDF provider's tasks are released after the
        // superclass teardown, so that teardown still runs before those references are dropped.
        super.onDestroy();
        removeViews();

        // 子供以下のView解放用
        ABVViewUnbindHelper.unbindReferences(mMainLayout);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mPdfImageProvider != null) {
            // 非同期処理を終了
            mPdfImageProvider.cancelAll(true);
        }
    }

    private void removeViews() {

        try {

            if (mContentWrapLayout != null) {

                int pageCount = mContentWrapLayout.getChildCount();
                // Children are walked from the last index down because each matching page layout
                // is removed from this container inside the loop; counting upward would skip the
                // child that shifts into the removed slot.
                for (int i = pageCount - 1; i >= 0; i--) {
                    View child = mContentWrapLayout.getChildAt(i);
                    if (child instanceof RelativeLayout) {
                        RelativeLayout rl = (RelativeLayout) child;
                        Logger.v("ContentViewActivity", "memory:[removePage]:pageNumber=%s, instance=%s",
                                    rl.getId(), rl);
                        // Only the first PDFPageView found in a page layout has its resources
                        // released; the loop stops there before the layout's children are
                        // detached.
                        for (int j = 0; j < rl.getChildCount(); j++) {
                            if (rl.getChildAt(j) instanceof PDFPageView) {
                                PDFPageView pdfPageView = (PDFPageView) rl.getChildAt(j);
                                pdfPageView.releaseResources();
                                break;
                            }
                        }
                        rl.removeAllViews();
                        mContentWrapLayout.removeView(rl);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("ContentViewActivity", "removeViews failed.", e);
            ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
        }

        if (mSeekBarLayout != null) {
            mSeekBarLayout.destroy();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Activity#dispatchTouchEvent(android.view.MotionEvent event)
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        try {

            // While this flag is set every touch event is swallowed: nothing is dispatched to
            // child views and the gesture detector is never fed.
            if (touchFlg)
                return false;

            Logger.d("ContentViewActivity", "[dispatchTouchEvent]:start");

            if (mPdfImageProvider != null) {
                // 残りの非同期処理を止める
                mPdfImageProvider.setPauseTask(true);
            }

            Logger.d("ContentViewActivity", "isVideoMax" + isVideoMax);


            mMainLayout.drawCursor(event.getAction(), event.getX(), event.getY());

            try {
                super.dispatchTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // Only an IllegalArgumentException whose message mentions "pointerIndex out of
                // range" is logged and ignored, so the rest of this method still runs for that
                // event; any other IllegalArgumentException is rethrown to the outer handler.
                if(e.getMessage() != null && e.getMessage().contains("pointerIndex out of range")){
                    Logger.w("ContentViewActivity", "[dispatchTouchEvent] event" + event.toString() + " Exception=" + e.toString());
                }else {
                    throw e;
                }
            }

            // While marking or while a video is maximised, children still get the event, but page
            // scrolling and gestures are skipped.
            if (isMarking || isVideoMax) {
                return true;
            }

            // ACTION_MASK removes the pointer index bits so that multi-touch actions such as
            // ACTION_POINTER_UP compare equal whichever finger caused them.
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;

            // PointerUp
            // ポインタが離れた時間を記録
            if (actionMask == MotionEvent.ACTION_POINTER_UP) {
                Logger.d("ContentViewActivity", "[dispatchTouchEvent]:action=" + actionMask);
                // This records when a second finger lifted, which leaves a timestamp that gesture
                // handling can use to tell the end of a pinch from a new single-finger scroll.
                mFromOverEventPointTime = System.currentTimeMillis();
            }

            result = mActivityGestureDetector.onTouchEvent(event);

            // スクロールしたら
            if (actionMask == MotionEvent.ACTION_UP
                    && mScrollStatus == ScrollStatus.SCROLL && mPageScrollView.isScrollable()) {
                if (Math.abs(mScrollDistance) > mMinDistance) {
                    Logger.d("ContentViewActivity", "mScrollDistance=%s, mMinDistance=%s", mScrollDistance, mMinDistance);
                    scrollToPage((int) mScrollDistance);
                } else {
                    Logger.d("ContentViewActivity", "smoothScrollTo");
                    mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
                }
            }

            Logger.d("ContentViewActivity", "[dispatchTouchEvent]:end:result=" + result);

        } catch (Exception e) {
            Logger.e("ContentViewActivity", "[dispatchTouchEvent]:e=" + e.getMessage(), e);
            ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
            return false;
        } finally {
            if (mPdfImageProvider != null) {
                // 残りの非同期処理を実行
                mPdfImageProvider.setPauseTask(false);
            }
        }
        return result;
    }

    /**
     * ツールバーの表示切替
     *
     * @param isVisable
     */
    public void setToolbarVisable(boolean isVisable) {
        Logger.d("ContentViewActivity", "[setToolbarVisable]:isVisable=" + isVisable);
        // Outside a meeting, or while it is paused, this changes the bar visibility; while
        // subscribed and not paused, the bars stay as they are and only the contents below are
        // refreshed.
        if(!meetingManager.isSubscribed() || meetingManager.isPaused()){
            setBarVisible(isVisable);
        }
        ((TextView)mToolBar.findViewById(R.id.txt_content_title)).requestFocus();
        if (isVisable) {

            if (hasMultiPages) {
                mSeekBarLayout.createThumbnail();
                mSeekBarLayout.showMidThum(mCurrentPageNumber);
            }
            ImageButton addBookmarkBtn = (ImageButton) mToolBar.findViewById(R.id.btn_bookmark);

            // ブックマークアイコンの状態を設定
            if (isExistBookmark(mCurrentPageNumber)) {
                Logger.d("ContentViewActivity", "ic_bookmark_on");
                addBookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_on);
            } else {
                Logger.d("ContentViewActivity", "ic_bookmark_off");
                addBookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_off);
            }

            // If no marking view matches the current page, the marking toggle keeps its previous
            // visibility.
            for (MarkingView mv : mMarkingViewList) {
                if (mv.getPageNum() == mCurrentPageNumber) {
                    if (mv.isMarkingExist()) {
                        tbtnMarking.setVisibility(View.VISIBLE);
                    } else {
                        tbtnMarking.setVisibility(View.GONE);
                    }
                }
            }

            if (hasMultiPages) {
                setCurrentPageNumber();
            }

            // During collaboration the bookmark button, the page number and the seek bar are
            // hidden even though the toolbar is shown.
            if (isCollaboration) {
                addBookmarkBtn.setVisibility(View.GONE);
                if (hasMultiPages) {
                    mPageNumberLayout.setVisibility(View.GONE);
                    mSeekBarLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (hasMultiPages) {
                removeLargeThumView();
                mSeekBarLayout.clearImageView();
            }
        }
        setMeetingParticipantCount(isVisable, mToolBar);
    }

    public void setBarVisible(boolean isVisable){
        mToolBar.setVisibility(isVisable ? View.VISIBLE : View.GONE);

        if (hasMultiPages) {
            mSeekBarLayout
                    .setVisibility(isVisable ? View.VISIBLE : View.INVISIBLE);
            mPageNumberLayout
                    .setVisibility(isVisable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * コンテンツが新規/保存/ノーマルに関わらずツールバーを非表示にする
     *
     * @param isVisable
     */
    public void setToolbarVisableForTask(boolean isVisable) {
        // 新規、保存、ノーマル全てに適用
        int visibility = isVisable ? View.VISIBLE : View.GONE;
        if (isVisable) { // 操作タスク開始時

            operationHomeButton.setVisibility(View.INVISIBLE);
            taskListButton.setVisibility(View.INVISIBLE);
            if (exitMeetingBtn != null) {
                if (exitMeetingBtn.getVisibility() == View.VISIBLE) {
                    exitMeetingBtn.setVisibility(View.GONE);
                }
            }

            // 通常表示で作成された操作タスクがツールバーと重なる場合
            if (!isNormalSize()) {
                // The toolbar is brought to the front only when not at normal size, so that an
                // operation task laid out at normal size does not cover it.
                mToolBar.bringToFront();	// ツールバーを前面へ
            }

        } else { // 操作タスク終了時

            operationHomeButton.setVisibility(View.VISIBLE);
            taskListButton.setVisibility(View.VISIBLE);
            if (exitMeetingBtn != null) {
            	if (meetingManager.isSendable()) {
                    exitMeetingBtn.setVisibility(View.VISIBLE);
            	}
            }
        }

        mToolBar.setVisibility(visibility);

    }

    /**
     * 現在のページ番号をレイアウトとして表示
     *
     */
    private void setCurrentPageNumber() {
        if(mPageNumberLayout != null) {
            TextView pageNumberTxtView = (TextView)mPageNumberLayout.findViewById(R.id.txt_page_number);
            pageNumberTxtView.setBackgroundDrawable(getRDrawable(R.drawable.rounded_edittext));
            pageNumberTxtView.setText((mCurrentPageNumber + 1) + " / " + mAllPageCount );
        }
    }

    /**
     * シングルタップ時の処理
     * ズーム中は拡大率を表示し、それ以外はツールバーの表示を切り替える
     */
    public void singleTapMotion() {
        if (isOpenedOperationTask) {
            return;
        }

        if (isEnquete) {
            return;
        }
        Logger.d("ContentViewActivity", "[singleTapMotion]:isOnClick=false");

        // While the page is zoomed, a single tap shows the current zoom percentage instead of
        // toggling the toolbar; for example, a scale factor of 1.5 shows "150%".
        if (mPageScrollView.isZooming()) {
            if (!isOperationPdf) {
                ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
                if (zoomRelativeLayout == null) {
                    Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                    return;
                }

                float f = mShowPageLayout.get(mCurrentPageNumber).getScaleFactor();
                int per = (int) (f * 100);

                Toast.makeText(getApplicationContext(),
                        String.format("%d%%", per), Toast.LENGTH_SHORT).show();
            }
        } else {
            TranslateAnimation toolBarAnimation;
            // The toolbar is shown only if it is currently gone and the viewer is either not
            // subscribed to a meeting or not in collaboration; in every other case a tap hides it.
            if (mToolBar.getVisibility() == View.GONE && (!meetingManager.isSubscribed() || !isCollaboration)) {
                setToolbarVisable(true);
                toolBarAnimation = new TranslateAnimation(0, 0, -mToolBar.getHeight(), 0);
                Logger.d("ContentViewActivity", "[singleTapMotion]:[mToolBar]:VISIBLE");
            } else {
                setToolbarVisable(false);
                Logger.d("ContentViewActivity", "[singleTapMotion]:[mToolBar]:GONE");
                toolBarAnimation = new TranslateAnimation(0, 0, 0, -mToolBar.getHeight());
            }
            toolBarAnimation.setDuration(500);

            if (hasMultiPages) {
                // SeekBarアニメーション
                TranslateAnimation seekBarAnimation;
                if (mToolBar.getVisibility() == View.GONE) {
                    seekBarAnimation = new TranslateAnimation(0, mDisplaySize.height, mDisplaySize.height
                            - mSeekBarLayout.getHeight(), 0);
                } else {
                    seekBarAnimation = new TranslateAnimation(0, mDisplaySize.height - mSeekBarLayout.getHeight(),
                            mDisplaySize.height, 0);
                }
                seekBarAnimation.setDuration(500);
            }
        }

    }

    private void addPageView(int pageNum) {
        addPageView(pageNum, false);
    }
}
