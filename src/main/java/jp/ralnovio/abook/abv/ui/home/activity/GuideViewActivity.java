package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.foxit.sdk.PDFException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.acms.client.json.MarkingJson;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageInfoJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.Interface.MovePageInterface;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.helper.ABVViewUnbindHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PDFPageView;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.Action3DImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteWebView;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.TapMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class GuideViewActivity extends ABVContentViewActivity {

	private static final String TAG = "GuideViewActivity";
	/**
	 * Request codes for activities started from here; onActivityResult clears isAnotherViewOpenFlg
	 * when any of these three comes back, which re-enables showWebView.
	 */
	private static final int VIDEOVIEW = 100;
	private static final int WEBVIEW = 200;
	private static final int PREVIEW = 300;
	/**
	 * Height in pixels of the triangular pointer under the large thumbnail popup, and also half
	 * its base width, as used by createLargeThumView.
	 */
	public static final int THUMB_STICK_SIZE = 10;
	/**
	 * Static, so it is shared by every instance and cleared at the start of onCreate; a
	 * questionnaire layout whose saveAs is 1 is stored here under its enquete id when it closes.
	 */
	public static HashMap<Long, EnqueteLayout> enqueteMap = new HashMap<Long, EnqueteLayout>();

	private ContentDto mContentDto;
	/**
	 * One PageActionList per attached page. Entries are looked up by page number through
	 * getPageContentArrayIndex rather than by position; addPageView adds them and removePage
	 * removes them.
	 */
	private ArrayList<PageActionList> mPageActionList;
	/**
	 * Marking overlays tied to pages; removePage drops the first one whose page number matches,
	 * and closeMarkingLayout reloads all of them.
	 */
	private List<MarkingView> mMarkingViewList;

	/**
	 * Replaced by the PDF page count in onCreate; every page index checked in addPageView, moveTo,
	 * removePage and performRemoteEvent must lie in 0..mAllPageCount-1.
	 */
	private int mAllPageCount = 1;
	/**
	 * Side length of the large thumbnail popup, set from the seek bar height: a 35dp bar at
	 * density 2 is 70 px, which gives 70 * 200 / 70 = 200 px.
	 */
	private int mLThumViewSize;

	/**
	 * Horizontal distance e1.x - e2.x of the current scroll gesture; a positive value means the
	 * finger moved left, and scrollToPage then advances one page.
	 */
	private float mScrollDistance;
	/**
	 * A third of the display width; on release, a drag longer than this changes the page and a
	 * shorter one snaps back.
	 */
	private float mMinDistance;

	private Button mExitBtn;
	private ToggleButton tbtnMarking;
	private ImageButton mBtnRemoteStart;
	private ImageButton mHistoryBtn;
	private ImageView mLargeImageView;

	private RelativeLayout mPageNumberLayout;
	private RelativeLayout mContentWrapLayout;
	private PageScrollView mPageScrollView;
	private ThumbnailSeekBarLayout mSeekBarLayout;

	private PageInfoJSON mPageInfoJSON;
	private ContentJSON mContentJSON;

	/**
	 * Taken from page 0 only; it is passed to the seek bar and lifts the thumbnail label by 13 px
	 * in landscape.
	 */
	private boolean isLandscapeView;
	private GestureDetector mActivityGestureDetector;
	/**
	 * Size of page 0; used as the authoring size when mPageInfoJSON is null, and in
	 * showMarkingLayout and callZoomAction.
	 */
	private Size mBaseFileSize = null;
	private View mToolBar;

	private MarkingLayout mMarkingLayout;
	private MmainLayout mMainLayout;

	/**
	 * True while the marking layout is on screen; touches and the back key go to marking, and any
	 * remote command other than "marking" closes it.
	 */
	private boolean isMarking = false;

	// 動画の最大化
	private boolean isVideoMax = false;
	/**
	 * Set while a full-screen video is open; the back key and onDestroy close it, and closePopup
	 * sets it back to null.
	 */
	private FullVideoView fullVideoView;
	// 他画面遷移の多重起動防止フラグ
	private boolean isAnotherViewOpenFlg = false;
	/**
	 * Set when showWebView opens another screen. The next playPageBGMSound call clears it and
	 * returns without playing, and onPause then keeps sound running.
	 */
	private boolean preViewFlg;
	private SharedPreferences pref;
	/**
	 * Delay in milliseconds that moveTo waits before removing and adding the neighbouring pages;
	 * the marking page listener waits the same time before it reopens the marking layout.
	 */
	private int intervalAddOrRemovePage = 200;
	private boolean isEnquete = false;
	/**
	 * Remembers the side of a non-full-screen questionnaire, so it reappears on the same side
	 * after a rebuild.
	 */
	private boolean isEnqueteLeft = false;
	/**
	 * True when the questionnaire covers the whole screen; flings and scrolls are then ignored so
	 * pages cannot move under it.
	 */
	private boolean isEnqueteFullScreen;
	private EnqueteLayout enqueteLayout;
	private ABVMediaPlayer pageBGMPlayer;
	private TapMediaPlayer tapPlayer;
	/**
	 * True with more than one page. The seek bar and page number layout exist only then, so each
	 * use of them checks this flag or checks for null.
	 */
	private boolean hasMultiPages;
    /**
     * Set by the questionnaire's DisallowMovePage callback; the next onScroll clears it instead of
     * recording a drag.
     */
    private boolean isDisallowMovePage = false;
	/**
	 * While true, dispatchTouchEvent drops every event; it is raised during first-page setup and
	 * jumps and cleared once the scroll has been posted.
	 */
	private boolean touchFlg = false;
	private boolean playTapSoundFlg = false;
	private boolean moveBtnFlg = false;
	private boolean pageBgmFlg = false;
	private boolean contentsBgmFlg = false;
	private String contentsBgmFilePath = null;
	private ABVMediaPlayer contentBGMPlayer;
	private RelativeLayout overlapLayout;
	private View subscriberToolBar;
	private ToggleButton slide;

	private FoxitPdfCore mFoxitPdfCore = null;
	private PdfImageProvider mPdfImageProvider = null;
    private long availableImageBytePerPage;

	// リモート：オブジェクトIDボタンマップ
	private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<Long, View>();

	/**
	 * False while onConfigurationChanged rebuilds the UI; drawRemoteCursor ignores remote cursor
	 * positions until it is true again.
	 */
	private boolean onCreateFinish = false;

	/**
	 * Per-page BGM file paths keyed by page number; a page without an entry makes playPageBGMSound
	 * release the page player and resume content BGM.
	 */
	private SparseArray<String> pageBGMPathList;
	/**
	 * The ZoomRelativeLayout of each attached page keyed by page number; cursor, zoom and marking
	 * code read the current page's entry and must handle null when that page is not attached.
	 */
	private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<ZoomRelativeLayout>();

	// 途中でシークバーやページ遷移するのを阻止するフラグ
	private boolean isEnqueteOpening = false;

	/**
	 * Setup order matters: content JSON, PDF core, page count and size, then UI. Any PDF failure
	 * calls initError and returns before onCreateUIProcess, so onCreateFinish stays false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "[onCreate]:contentId=" + getContentId());

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pageBGMPathList = new SparseArray<String>();

		mPageActionList = new ArrayList<PageActionList>();
		mMarkingViewList = new ArrayList<MarkingView>();
		mActivityGestureDetector = new GestureDetector(getApplicationContext(), mGestureListener);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		enqueteMap.clear();
		// A JSON failure is only logged; mContentJSON then stays null and calcImageSize returns 0
		// for every page.
		try {
			mContentJSON = contentLogic.getContentInfoJson(mContentDir, contentId);
		} catch (IOException e) {
			Logger.e(TAG, "getContentInfoJson failed. contentDir=" + mContentDir, e);
		} catch (org.json.adf.JSONException e) {
			Logger.e(TAG, "getContentInfoJson failed. contentDir=" + mContentDir, e);
		}

		try {
			// The PDF file name is fixed; the content JSON read above is not used to choose it.
			mFoxitPdfCore = initPdf("ABookCheckManual.pdf");
		} catch (Exception e) {
			Logger.e(TAG, "initPdf error.", e);
		}

		if (mFoxitPdfCore == null) {
			initError();
			return;
		}

		try {
			// A true result is treated like a password-protected document and stops the viewer
			// through initError.
			if (mFoxitPdfCore.loadPDFDoc(null)) {
				// 暗号化PDFは未対応
				Logger.e(TAG, "pdf has password");
				initError();
				return;
			}
		} catch (PDFException e) {
			Logger.e(TAG, "FoxitPdfCore load failed.", e);
			initError();
			return;
        } catch (Exception e) {
			Logger.e(TAG, "read json failed.", e);
			initError();
			return;
		}

		try {
			// Fails through initError if the page count or page 0 size cannot be read, because the
			// layout width and orientation below depend on both.
			mAllPageCount = mFoxitPdfCore.countPages();
			mBaseFileSize = new Size(mFoxitPdfCore.getPageSize(0));
		} catch (PDFException e) {
			Logger.e(TAG, "FoxitPdfCore getPageSize failed.", e);
			initError();
			return;
		}
		isLandscapeView = mBaseFileSize.width > mBaseFileSize.height;

		long maxHeapSize = Runtime.getRuntime().maxMemory();
		Logger.i(TAG, "maxMemory=" + maxHeapSize);
		// Budget per page: 80% of the maximum heap split three ways, e.g. a 256 MB heap gives
		// about 68 MB.
		availableImageBytePerPage = (long) (maxHeapSize * 0.8 / 3.0);

		// Passed to every ZoomRelativeLayout and to the MarkingLayout.
		mContentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);

		try {
			onCreateUIProcess();
		} catch (Exception e) {
			Logger.e(TAG, "onCreateUIProcess error.", e);
			initError();
			return;
		}

		/** マーキング表示 **/
		if (!PreferenceUtil.get(this, "displayMarking", true)) {
			tbtnMarking.setChecked(false);
		}

		// Only set after the UI exists, so remote cursor events are accepted from this point on.
		onCreateFinish = true;
		// ページ遷移ログ
		AbstractLogic.getLogic(ContentReadingLogLogic.class).prepareContentReadLog(contentId);
	}

	/**
	 * Re-announces the open content to the meeting, resumes page BGM and restarts the page read
	 * log. readingLogId is then copied into every attached mount, change and 3D action so their
	 * logs are filed under the current reading log.
	 */
	@Override
	protected void onResume() {
		Logger.i(TAG, "onResume");
		super.onResume();
		if (meetingManager.isSendable()) {
			// ミーティング_contentオープンリクエスト
			meetingManager.sendWs("open", contentId, mCurrentPageNumber, null, null);
		}

		playPageBGMSound(mCurrentPageNumber);
		ContentLogUtil.getInstance().startContentPageReadLog(contentId, readingLogId, mCurrentPageNumber);
		// 動画のcontentReadingLogIdの更新（ポーズから復帰など）
		for (PageActionList videoLogPage : mPageActionList) {
			// mount動画
			for (VideoMountAction videoMountAction : videoLogPage.arrayVideoMount) {
				videoMountAction.readingLogId = readingLogId;
			}
			// チェンジ動画
			for (VideoMountAction videoChangeAction : videoLogPage.arrayVideoChange) {
				videoChangeAction.readingLogId = readingLogId;
			}
			// オブジェクト3D
			for (Action3DImageView video3DAction : videoLogPage.array3DImage) {
				video3DAction.readingLogId = readingLogId;
			}
		}
	}

	/**
	 * Stores the current page as the last viewed page and deletes the remote marking file before
	 * the activity closes.
	 */
	@Override
	public void finish() {
		Logger.i(TAG, "finish");
		contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);
		setPortraitIfNormal();
		ContentMarkingFileHelper helper = new ContentMarkingFileHelper();
		helper.deleteRemoteMarkingFile(contentId);
		super.finish();
	}

	protected void exitActivity() {
		Logger.d(TAG, "exitActivity");
		// releaseInit sets mActivityFinishFlg first; a configuration change that arrives
		// afterwards then skips the UI rebuild.
		releaseInit();
		finish();
        ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Blocks remote cursor drawing until the rebuild below is finished.
		onCreateFinish = false;
		if (mShowedPopupWindow != null && mShowedPopupWindow.isShowing()) {
			mShowedPopupWindow.dismiss();
		}

		if (!mActivityFinishFlg) {
			Logger.d(TAG, "[onConfigurationChanged]:newConfig=" + newConfig);

            // The per-page zoom layouts are forgotten before their views are removed, because
            // onCreateUIProcess recreates them for the new display size.
            mShowPageLayout.clear();

			// Remove Layouts
			if (mContentWrapLayout != null) {
				removeViews();
			}
            if (mPageScrollView != null) {
                mPageScrollView.removeAllViews();
            }

			if (mLargeImageView != null) {
				removeLargeThumView();
			}

			if (mMainLayout != null) {
				mMainLayout.removeAllViews();
			}
			// Cleared because addPageView adds a fresh entry for each page it builds; stale
			// entries would otherwise be found first by getPageContentArrayIndex.
			mPageActionList.clear();

			onCreateUIProcess();
		}

		// An open questionnaire is re-attached with its existing web view and action JSON, so its
		// state survives the rotation; otherwise the flag is reset.
		if(isEnquete && enqueteLayout != null) {
			EnqueteWebView webView = enqueteLayout.getWebView();
			ActionInfoJSON json = enqueteLayout.getActionInfoJSON();
			enqueteLayout.removeAllViews();
			showEnqueteLayout(webView, json);
		} else {
			isEnquete = false;
		}

		onCreateFinish = true;
	}

	/**
	 * Shared by onCreate and onConfigurationChanged. It builds a new root each time but keeps
	 * mCurrentPageNumber and mPdfImageProvider, so a rebuild returns to the same page.
	 */
	private void onCreateUIProcess() {
		Logger.i(TAG, "mCurrentPageNumber=" + mCurrentPageNumber);

		configureSize();

		mMainLayout = new MmainLayout(getApplicationContext());

		// MainLayout
		SurfaceView dummy = new SurfaceView(this);
		// A zero-size SurfaceView added as the root's first child; it takes no space in the
		// layout.
		mMainLayout.addView(dummy, new ViewGroup.LayoutParams(0, 0));

		// Content Layout, ContentWrapLayout and ?
		mContentWrapLayout = new RelativeLayout(getApplicationContext());
		mPageScrollView = new PageScrollView(getApplicationContext());
		mPageScrollView.setHorizontalScrollBarEnabled(false);
		// The wrap layout is as wide as all pages side by side, e.g. 5 pages on a 1080 px screen
		// give 5400 px, and page n sits at x = n * 1080.
		mPageScrollView.addView(mContentWrapLayout, new ViewGroup.LayoutParams(mAllPageCount * mDisplaySize.width,
				ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams pscrollParam = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pscrollParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMainLayout.addView(mPageScrollView, pscrollParam);

		// ToolBar
		createToolBar();

		/**** マルチページの場合 */
		hasMultiPages = (mAllPageCount > 1);
		if (hasMultiPages) {
			// Seekbar(only on multi page)
			mPageNumberLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.page_number, null);

			// シークバー高さ
			int seekBarHeight = (int) ((isNormalSize() ? 35 : 35 * 2) * getResources().getDisplayMetrics().density);
			// The seek bar is 35dp on normal-size screens and 70dp otherwise, converted to pixels
			// with the display density; the large thumbnail is 200/70 of that height.
			mLThumViewSize = (int) (seekBarHeight * 200 / 70.0f);

			// mSeekBarLayout
			mSeekBarLayout = new ThumbnailSeekBarLayout(this, mFoxitPdfCore, getContentId(), mAllPageCount, isLandscapeView,
					mDisplaySize.width, mDisplaySize.height, isNormalSize(), mPageNumberLayout);
			mSeekBarLayout.setId(R.id.seekbar_layout_id);
			// The seek bar and page number start hidden; setBarVisible shows them together with
			// the toolbar.
			mSeekBarLayout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams prams = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, seekBarHeight);
			prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMainLayout.addView(mSeekBarLayout, prams);

			mPageNumberLayout.setVisibility(View.INVISIBLE);
			// The page number strip is 50dp tall, rounded to the nearest pixel, and sits 10 px
			// above the seek bar.
			RelativeLayout.LayoutParams pageNunberParam = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(convertDensitySize(50) + 0.5f));
			pageNunberParam.setMargins(0, 0, 0, 10);
			pageNunberParam.addRule(RelativeLayout.ABOVE, mSeekBarLayout.getId());
			mMainLayout.addView(mPageNumberLayout, pageNunberParam);
		}

		/**** ADD BASIC VIEWS END ****/
		setContentView(mMainLayout);

		// Pages are added only after setContentView, so the scroll view is attached when
		// addFirstPages posts its scroll.
		addFirstPages();

		// リモートレイアウトを追加
		initRemoteLayout();

		// カーソルモードにする
		if (isCursorModeEnable() && slide != null) {
			slide.setChecked(true);
		}

		// リモート状態の更新
		configureRemote();

		// isMarking is reset first because showMarkingLayout returns early while it is true; this
		// reopens marking after a rebuild.
		if (isMarking) {
			isMarking = false;
			showMarkingLayout();
		}

		if (pageBgmFlg) {
			playPageBGMSound(mCurrentPageNumber);
		}

		// Resumes the rendering tasks that addFirstPages paused while the first pages were built.
		if (mPdfImageProvider != null) {
			mPdfImageProvider.setPauseTask(false);
		}
	}

	/**
	 * mMinDistance is a third of the display width, e.g. 1080 px gives 360 px.
	 */
	private void configureSize() {
		// Get display size
		setDisplaySize();
		// Configure mMinDistance
		mMinDistance = this.mDisplaySize.width / 3;
	}

	// 各種レイアウト表示切り替え
	@Override
	public void configureRemote() {
		// Three meeting states: a paused subscriber browses freely without the remote cursor; a
		// following subscriber has the toolbar hidden, the overlay catching touches and scrolling
		// fixed; the presenter browses freely with the meeting exit button. Without a connection
		// the viewer is simply unlocked.
		configureCursorMode();

		if (meetingManager.isConnected()) {
			// 購読者
			if (meetingManager.isSubscribed()) {
				if (meetingManager.isPaused()) {
					// 購読者の自主操作状態
					unlimitViewer();
					mPageScrollView.setFixFlag(false);
					mMainLayout.setRemoteDraw(false);
				} else {
					// 購読者のリモート追従状態
					limitViewer();
					if (slide != null) {
						slide.setVisibility(View.INVISIBLE);
					}
					mPageScrollView.setFixFlag(true);
				}
				if (mBtnRemoteStart != null) {
					mBtnRemoteStart.setVisibility(View.VISIBLE);
				}
				mExitBtn.setVisibility(View.INVISIBLE);
				if (mHistoryBtn != null) {
					mHistoryBtn.setVisibility(View.GONE);
				}
			} else {
				// 司会者
				unlimitViewer();
				// カーソルモード
				if (isCursorModeEnable() && slide != null) {
					slide.setChecked(true);
				}
				// 画面戻るボタンと会議退出ボタンを切り替える
				switchMeetingExitButton();
				mPageScrollView.setFixFlag(false);
			}
		} else {
			// レキラク
			unlimitViewer();
		}
	}

	/** 購読者の制限ビュー */
	private void limitViewer() {
		// The overlay made visible here sits over the pages and takes the subscriber's touches, so
		// the only local control is its own toolbar.
		mToolBar.setVisibility(View.INVISIBLE);
		overlapLayout.setVisibility(View.VISIBLE);
		if (mSeekBarLayout != null)
			mSeekBarLayout.setVisibility(View.INVISIBLE);
	}

	/** 制限解除 */
	private void unlimitViewer() {
		// Hides the touch-catching overlay and shows the normal exit button.
		overlapLayout.setVisibility(View.GONE);
		mExitBtn.setVisibility(View.VISIBLE);
	}

	/** リモートレイアウトを追加 */
	private void initRemoteLayout() {
		// The overlay starts hidden and configureRemote shows it only for a subscriber who follows
		// the presenter.
		overlapLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		subscriberToolBar = getLayoutInflater().inflate(R.layout.content_view_remote_toolbar, null);
		subscriberToolBar.setVisibility(View.GONE);

		overlapLayout.addView(subscriberToolBar, createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		overlapLayout.setOnTouchListener(new View.OnTouchListener() {

			private long prevTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.v(TAG, "overlap onTouch");

				// Touches within 300 ms of the previous accepted one are swallowed, so one tap's
				// events toggle the toolbar once; prevTime starts at 0, so the first tap always
				// passes.
				if (System.currentTimeMillis() - prevTime < 300) {
					return true;
				}
				prevTime = System.currentTimeMillis();

				TranslateAnimation anime;
				if (subscriberToolBar.getVisibility() == View.GONE) {
					subscriberToolBar.setVisibility(View.VISIBLE);
					anime = new TranslateAnimation(0, 0, -subscriberToolBar.getHeight(), 0);
					Logger.d(TAG, "[singleTapMotion]:[subscriberToolBar]:VISIBLE");
					// The page number strip is shown only to non-subscribers with several pages;
					// hiding the toolbar hides both the seek bar and page number.
					if (!meetingManager.isSubscribed() && hasMultiPages) {
						if (mPageNumberLayout != null) {
							mPageNumberLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					subscriberToolBar.setVisibility(View.GONE);
					Logger.d(TAG, "[singleTapMotion]:[subscriberToolBar]:GONE");
					anime = new TranslateAnimation(0, 0, 0, -subscriberToolBar.getHeight());
					if (mSeekBarLayout != null) {
						mSeekBarLayout.setVisibility(View.INVISIBLE);
					}
					if (mPageNumberLayout != null) {
						mPageNumberLayout.setVisibility(View.INVISIBLE);
					}
				}
				anime.setDuration(500);
				return true;
			}
		});
		mMainLayout.addView(overlapLayout, params);

		TextView txtTitle = (TextView) subscriberToolBar.findViewById(R.id.txt_content_title);
		txtTitle.setText("");

		ImageButton iBtnExit = (ImageButton) subscriberToolBar.findViewById(R.id.btn_exit);
		iBtnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.v(TAG, "exit onClick");
				// 会議室退出ボタン
				showMeetingExitDialog();
			}
		});

		ImageButton iBtnRoomSetting = (ImageButton) subscriberToolBar.findViewById(R.id.btn_meetingroom_setting);
		iBtnRoomSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.v(TAG, "meetingRoomSettingBtn onClick");
				// 会議室設定ボタン
				mShowedPopupWindow = new ABVPopupListWindow(GuideViewActivity.this, R.layout.popup_meetingroom_setting);
				// The popup width comes from a dimension resource so it scales with the device.
				mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_xlarge));

				// 共有ON/OFFトグルボタン
				CheckedTextView checkedShareBtn = (CheckedTextView) mShowedPopupWindow
						.findViewById(R.id.checkedMarkingShare);
				checkedShareBtn.setVisibility(View.GONE);

				// マーキングオートセーブ
				CheckedTextView checkedAutoSaveBtn = (CheckedTextView) mShowedPopupWindow
						.findViewById(R.id.checkedMarkingAutoSave);
				checkedAutoSaveBtn
						.setChecked(PreferenceUtil.get(GuideViewActivity.this, "meetingMarkingAutoSaveFlag", false));
				checkedAutoSaveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckedTextView clickedCheckedTextView = (CheckedTextView) v;
						// CheckedTextView does not toggle itself, so the new state is computed,
						// applied and saved under the same key that is read when the popup opens.
						boolean isChecked = !clickedCheckedTextView.isChecked();
						clickedCheckedTextView.setChecked(isChecked);
						put("meetingMarkingAutoSaveFlag", isChecked);
					}
				});
				mShowedPopupWindow.showAsDropDown(v);
			}
		});
		// いったん非表示に
		iBtnRoomSetting.setVisibility(View.GONE);

		ImageButton iBtnPromote = (ImageButton) subscriberToolBar.findViewById(R.id.btn_promote);
		iBtnPromote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v(TAG, "promote onClick");
				// 昇格ボタン
				sendPromoteRequest();

				// The toolbar hides right after the promote request is sent.
				subscriberToolBar.setVisibility(View.GONE);
			}
		});
		ImageButton iBtnPause = (ImageButton) subscriberToolBar.findViewById(R.id.btn_remote_pause);
		iBtnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v(TAG, "remoteOnOff onClick");
				// 一時停止処理
				meetingManager.setPaused(true);
				configureRemote();

				// 開いているマーキングを閉じる
				if (isMarking) {
					closeMarkingLayout();
				} else {
					// マーキングの状態をリロード
					for (MarkingView markingView : mMarkingViewList) {
						markingView.reLoad();
					}
				}
			}
		});
	}

	/**
	 * Chooses the start page, prepares the image provider and attaches that page at once, adds its
	 * neighbours 500 ms later and posts the scroll. touchFlg is cleared only by whichever of the
	 * two deferred steps finishes last, using addPageViewFinish and smoothScrollToFinish.
	 */
	private void addFirstPages() {
		touchFlg = true;
		addPageViewFinish = false;
		smoothScrollToFinish = false;

		Intent intent = getIntent();
		int page = intent.getIntExtra("page", -1);
		// Removed so that a later rebuild does not jump back to the page from the intent.
		intent.removeExtra("page");

		// A current page kept from a rebuild wins over the intent; the intent page is clamped,
		// e.g. page 12 of 10 becomes 9 and a missing extra (-1) becomes 0.
		if ((mCurrentPageNumber != 0)) {
			page = mCurrentPageNumber;
		} else if (page >= mAllPageCount) {
			page = mAllPageCount - 1;
		} else if (page < 0) {
			page = 0;
		}
		// The provider is created once; on a rebuild its pending tasks are cancelled instead.
		if (mPdfImageProvider == null) {
			mPdfImageProvider = new PdfImageProvider(mFoxitPdfCore);
		} else {
			mPdfImageProvider.cancelAll(false);
		}
		if (hasMultiPages) {
			mSeekBarLayout.setPdfImageProvider(mPdfImageProvider);
		}
		// Rendering stays paused until onCreateUIProcess finishes, with the current page's image
		// queued first.
		mPdfImageProvider.setPauseTask(true);
		mPdfImageProvider.createImage(contentId, page, mDisplaySize);

		Logger.d(TAG, "jumpPage=" + page);
		mCurrentPageNumber = page;
		addPageView(mCurrentPageNumber);

		// 前後のページをaddPage()
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Neighbours are added only when they exist, so page 0 gets no left page and the
				// last page no right page.
				if (mAllPageCount > (mCurrentPageNumber + 1)) {
					addPageView(mCurrentPageNumber + 1);
				}
				if (mCurrentPageNumber > 0) {
					addPageView(mCurrentPageNumber - 1);
				}

				addPageViewFinish = true;
				if (smoothScrollToFinish) {
					touchFlg = false;
				}
			}
		}, 500);

		mPageScrollView.post(new Runnable() {
			@Override
			public void run() {
				mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);

				smoothScrollToFinish = true;
				if (addPageViewFinish) {
					touchFlg = false;
				}
			}
		});
	}

	private void put(String key, boolean flag) {
		// commit writes synchronously, so the value is stored before the popup can be reopened.
		pref.edit().putBoolean(key, flag).commit();
	}

	private void createToolBar() {
		// The toolbar starts GONE; singleTapMotion and setToolbarVisable show it.
		mToolBar = getLayoutInflater().inflate(R.layout.guid_view_toolbar, null);
		mToolBar.setVisibility(View.GONE);

		mExitBtn = (Button) mToolBar.findViewById(R.id.btn_exit);
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "[exit] click!!");

				exitActivity();
			}
		});

		TextView txt = (TextView) mToolBar.findViewById(R.id.tv_guide_title);
		// The title string is picked by the user's resourcePatternType preference, default 0.
		int resourcePatternType = getUserPref("resourcePatternType", 0);
    	String str = PatternStringUtil.patternToString(getApplicationContext(),R.string.operation_manual,resourcePatternType);
    	txt.setText(str);

		RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mMainLayout.addView(mToolBar, params);
	}

	/*** マーキングが存在するcontentでVISIBLE,INVISIBLEを合わせるためにサジェストする */
	private void setMarkingViewVisibility(boolean isVisible) {

		// Every page's marking view gets the same visibility, and the presenter's choice is sent
		// to the meeting as VISIBLE or INVISIBLE.
		for (MarkingView view : mMarkingViewList) {
			if (isVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		if (meetingManager.isSendable()) {
			JSONObject extra = new JSONObject();
			if (isVisible) {
				extra.put("action", "VISIBLE");
			} else {
				extra.put("action", "INVISIBLE");
			}

			meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, extra);
		}
	}

	/**
	 * Draws the popup into a new bitmap: a rounded rectangle mLThumViewSize wide and
	 * mLThumViewSize + popupHeight tall, a triangle pointing down at arrowLoc, a page label and
	 * the caller's drawable. With size 200 and popupHeight 30, the bitmap is 200x240 and the
	 * pointer tip is at y = 240.
	 */
	public void createLargeThumView(int pageNumber, int xLoc, int yLoc, int arrowLoc, int popupHeight, Drawable drawable) {

		Bitmap bitmap = Bitmap.createBitmap(mLThumViewSize, mLThumViewSize + popupHeight + THUMB_STICK_SIZE,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(0xd025120c);
		paint.setAntiAlias(true);

		// ベース背景 角丸四角を描画
		canvas.drawRoundRect(new RectF(0, 0, mLThumViewSize, mLThumViewSize + popupHeight), 10, 10, paint);

		// arrow 拡大画像下段の三角
		Path path = new Path();
		path.moveTo(arrowLoc - THUMB_STICK_SIZE, mLThumViewSize + popupHeight);
		path.lineTo(arrowLoc, mLThumViewSize + popupHeight + THUMB_STICK_SIZE);
		path.lineTo(arrowLoc + THUMB_STICK_SIZE, mLThumViewSize + popupHeight);
		path.close();
		canvas.drawPath(path, paint);

		// Pageラベルを追加
		Paint paintText = new Paint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(15);
		String text = "Page " + (pageNumber + 1);
		// The label is centred roughly at 4 px per character, e.g. "Page 12" starts at 100 - 28 =
		// 72, and is lifted by 13 px in landscape.
		canvas.drawText(text, mLThumViewSize / 2 - text.length() * 4, mLThumViewSize + popupHeight / 2 - (isLandscapeView? 13 : 0), paintText);

		// The drawable is drawn with whatever bounds the caller gave it; nothing here sets them.
		drawable.draw(canvas);

		mLargeImageView = new ImageView(this);
		mLargeImageView.setImageBitmap(bitmap);
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(mLThumViewSize, mLThumViewSize
				+ popupHeight + THUMB_STICK_SIZE);
		// The top-left margins place the popup at xLoc and yLoc inside the root layout.
		thumbParams.setMargins(xLoc, yLoc, 0, 0);
		mMainLayout.addView(mLargeImageView, thumbParams);
	}

	public void removeLargeThumView() {
		// The bitmap reference is cleared before the view is removed, and the field is nulled so
		// that a repeated call does nothing.
		if (mLargeImageView != null) {
			mLargeImageView.setImageDrawable(null);
			mMainLayout.removeView(mLargeImageView);
			mLargeImageView = null;
		}
	}

	private void allReset() {
		// Stops audio and video and clears keep-screen-on before the activity is moved to the
		// back.
		stopSound();
		stopVideo();

		// 常時点灯を解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private RelativeLayout.LayoutParams createParam(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key unwinds only the topmost state per press, in this order: maximized video,
		// marking (save dialog), questionnaire, full video, subscriber (exit dialog); only then
		// does the activity go to the back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d(TAG, "KeyEvent.KEYCODE_BACK");

			if (isVideoMax) {
				videoMaxToDefault();
			} else if (isMarking) {
				mMarkingLayout.showSaveDialog();
			} else if (isEnquete) {
				enqueteLayout.showEnqueteDialog();
			} else if (fullVideoView != null) {
				// 特殊コンテンツ、同期再生から戻る
				fullVideoView.close();
				fullVideoView = null;
			} else if (meetingManager.isSubscribed()) {
				// 購読者状態から戻ったら
				// ダイアログ表示
				showMeetingExitDialog();
			} else {
				allReset();
				mActivityFinishFlg = true;
				moveToBack();
	        }
			// Returning false after handling means the back key never reaches the default handler,
			// so the activity is not closed here.
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		// The page read log is paused only when DeviceInfo reports that the app is not in the
		// foreground, not when another screen of the app covers this one.
		if(!DeviceInfo.isForegrdound(getApplicationContext())) {
			ContentLogUtil.getInstance().pauseContentPageReadLog(contentId, mCurrentPageNumber, readingLogId);
		}
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");

		// Media is stopped and popup maps are cleared before super.onDestroy; the views are
		// removed and unbound after it.
		stopSound();
		stopVideo();
		if (fullVideoView != null) {
			// 特殊コンテンツ、動画同期再生中に終了させる
			fullVideoView.close();
			fullVideoView = null;
		}

		objectIdButtonMap.clear();
		objectIdPopupMap.clear();

		// Closes the page read log for the page shown last.
		ContentLogUtil.getInstance().endContentPageReadLog(contentId, mCurrentPageNumber, readingLogId);
		super.onDestroy();
        removeViews();

		// reference解放
		ABVViewUnbindHelper.unbindReferences(mMainLayout);
		// デフォルトに戻す
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (mPdfImageProvider != null) {
			// Pending rendering tasks are cancelled last, after every page view has been removed.
			mPdfImageProvider.cancelAll(true);
		}
	}
	
	/** アクティビティをすべて閉じたときにViewも削除する **/
	private void removeViews() {
		// Children are visited from last to first so removing one does not shift the indexes still
		// to be visited; each page's first PDFPageView releases its resources before the page is
		// emptied and detached.
		try {
			if (mContentWrapLayout != null) {
				// remove in reverse order
				for (int i = mContentWrapLayout.getChildCount() - 1; i >= 0; i--) {
					View child = mContentWrapLayout.getChildAt(i);
					if (child instanceof RelativeLayout) {
						RelativeLayout page = (RelativeLayout) child;
						Logger.v(TAG, "memory:[removePage]:pageNumber=%s, instance=%s", page.getId(),
								page);
						// this page have one PDFPageView at most
						for (int j = 0; j < page.getChildCount(); ++j) {
							if (page.getChildAt(j) instanceof PDFPageView) {
								((PDFPageView) page.getChildAt(j)).releaseResources();
								break;
							}
						}
						page.removeAllViews();
						mContentWrapLayout.removeView(page);
					}
				}
			}
		} catch (Exception ex) {
			// A failure here is logged and shown as an error toast instead of being thrown.
			Logger.e(TAG, "removeViews failed.", ex);
			ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
		}

		if (mSeekBarLayout != null) {
			// The seek bar holds thumbnails rendered from the PDF, so it is destroyed together
			// with the pages.
			mSeekBarLayout.destroy();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Rendering is paused for the whole event and resumed in the finally block on every exit
		// path, including the touchFlg return.
		boolean result = false;
		try {
			// ページ書き込み中にタッチイベントをキルする
			if (touchFlg) {
				return false;
			}

			Logger.d(TAG, "[dispatchTouchEvent]:start");
			if (mPdfImageProvider != null) {
				mPdfImageProvider.setPauseTask(true);
			}
			Logger.d(TAG, "isVideoMax" + isVideoMax);
			// The local cursor is updated before the event reaches the children, so it follows the
			// finger even while marking.
			mMainLayout.drawCursor(ev.getAction(), ev.getX(), ev.getY());
			try {
				super.dispatchTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				final String msg = ex.getMessage();
				// Only multi-touch pointer index errors are swallowed; any other
				// IllegalArgumentException is rethrown and then handled by the outer catch.
				if (msg != null && msg.contains("pointerIndex out of range")) {
					// マルチタッチ時に発生するこの例外はログ出力のみとする
					Logger.w(TAG,"[dispatchTouchEvent] event" + ev.toString() + " Exception=" + ex.toString());
				} else {
					throw ex;
				}
			}

			// While marking or with a maximized video, the children get the event but the gesture
			// detector and page switching are skipped.
			if (isMarking) {
				return true;
			} else if (isVideoMax) {
				return true;
			} else {
				int action = ev.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_POINTER_UP) {
					Logger.d(TAG, "[dispatchTouchEvent]:action=" + action);
					// Records when a finger is lifted during multi-touch; onFling ignores flings
					// for 700 ms after this time.
					mFromOverEventPointTime = System.currentTimeMillis();
				}
				// ジェスチャー
				result = mActivityGestureDetector.onTouchEvent(ev);

				float move = 0;

				// On release after a drag, the page changes when the drag exceeds mMinDistance and
				// otherwise snaps back: on a 1080 px screen, a 400 px drag moves a page and a 200
				// px drag returns to x = page * 1080.
				if (action == MotionEvent.ACTION_UP && mScrollStatus == ScrollStatus.SCROLL
						&& mPageScrollView.isScrollable()) {

					if (Math.abs(mScrollDistance) > mMinDistance) {
						move = mScrollDistance;
						Logger.d(TAG, "mScrollDistance=%s, mMinDistance=%s", mScrollDistance, mMinDistance);
						scrollToPage((int) move);
					} else {
						Logger.d(TAG, "smoothScrollTo");
						mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
					}
				}
				Logger.d(TAG, "[dispatchTouchEvent]:end:result=" + result);
				return result;
			}
		} catch (Exception e) {
			// An unexpected exception is logged and shown as a toast, and the event counts as not
			// handled.
			Logger.e(TAG, "[dispatchTouchEvent]:e=" + e.getMessage(), e);
			ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
			return false;
		} finally {
			if (mPdfImageProvider != null) {
				mPdfImageProvider.setPauseTask(false);
			}
		}
	}

	/** UIパーツの表示非表示 **/
	public void setToolbarVisable(boolean isVisable) {
		// Bars change only when the user is not following a remote presenter. Showing builds the
		// seek bar thumbnails and centres them on the current page; hiding removes the large
		// thumbnail and clears the thumbnails. The meeting label follows the same flag.
		Logger.d(TAG, "[setToolbarVisable]:isVisable=" + isVisable);
		if (!meetingManager.isSubscribed() || meetingManager.isPaused()) {
			setBarVisible(isVisable);
		}

		if (isVisable) {
			if (hasMultiPages) {
				// ToolBar 表示
				mSeekBarLayout.createThumbnail();
				// 表示時のサムネイルを中央寄せ
				mSeekBarLayout.showMidThum(mCurrentPageNumber);
			}
			// The marking toggle is shown only when the current page's marking view has saved
			// marks.
			for (MarkingView markingView : mMarkingViewList) {
				if (markingView.getPageNum() == mCurrentPageNumber) {
					if (markingView.isMarkingExist()) {
						tbtnMarking.setVisibility(View.VISIBLE);
					} else {
						tbtnMarking.setVisibility(View.GONE);
					}
				}
			}
			if (hasMultiPages) {
				setCurrentPageNumber();
			}
		} else {
			if (hasMultiPages) {
				removeLargeThumView();
				// 非表示時にサムネイルを全消し
				mSeekBarLayout.clearImageView();
			}
		}
		// 参加者と会議中のラベルを表示
		setMeetingParticipantCount(isVisable, mToolBar);
	}

	public void setBarVisible(boolean isVisable) {
		// The toolbar uses GONE while the seek bar and page number use INVISIBLE, so they keep
		// their space and the page number's ABOVE rule stays valid.
		int toolBarVisibility = isVisable ? View.VISIBLE : View.GONE;
		mToolBar.setVisibility(toolBarVisibility);
		if (hasMultiPages) {
			int seekbarVisibility = isVisable ? View.VISIBLE : View.INVISIBLE;
			mSeekBarLayout.setVisibility(seekbarVisibility);
			mPageNumberLayout.setVisibility(seekbarVisibility);
		}
	}

	private void setCurrentPageNumber() {
		if (mPageNumberLayout != null) {
			TextView txtPageNumber = (TextView) mPageNumberLayout.findViewById(R.id.txt_page_number);
			txtPageNumber.setBackgroundDrawable(getRDrawable(R.drawable.rounded_edittext));
			// Shows a one-based page, e.g. index 2 of 10 reads "3 / 10".
			txtPageNumber.setText((mCurrentPageNumber + 1) + " / " + mAllPageCount);
		}
	}

	public void singleTapMotion() {
		// Taps are ignored while a questionnaire is open.
		if (isEnquete) {
			return;
		}
		Logger.d(TAG, "[singleTapMotion]:isOnClick=false");
		// While zoomed, a tap reports the current page's scale as a percentage, e.g. 1.5 shows
		// "150%", instead of toggling the toolbar.
		if (mPageScrollView.isZooming()) {
			int latestZoom = 100;
			ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
			if (zoomRelativeLayout == null) {
				Logger.e(TAG, "zoomRelativeLayout is null");
				return;
			}
			latestZoom = (int) (mShowPageLayout.get(mCurrentPageNumber).getScaleFactor() * 100);
			Toast.makeText(getApplicationContext(), String.format("%d%%", latestZoom), Toast.LENGTH_SHORT).show();
		} else {
			TranslateAnimation anime;

			// Toggles the toolbar by its current visibility through setToolbarVisable, so the seek
			// bar, thumbnails and meeting label change with it.
			if (mToolBar.getVisibility() == View.GONE) {
				setToolbarVisable(true);
				anime = new TranslateAnimation(0, 0, -mToolBar.getHeight(), 0);
				Logger.d(TAG, "[singleTapMotion]:[mToolBar]:VISIBLE");
			} else {
				setToolbarVisable(false);
				Logger.d(TAG, "[singleTapMotion]:[mToolBar]:GONE");
				anime = new TranslateAnimation(0, 0, 0, -mToolBar.getHeight());
			}
			anime.setDuration(500);

			if (hasMultiPages) {
				TranslateAnimation t2;
				if (mToolBar.getVisibility() == View.GONE) {
					t2 = new TranslateAnimation(0, mDisplaySize.height, mDisplaySize.height - mSeekBarLayout.getHeight(),
							0);
				} else {
					t2 = new TranslateAnimation(0, mDisplaySize.height - mSeekBarLayout.getHeight(),
							mDisplaySize.height, 0);
				}
				t2.setDuration(500);
			}
		}
	}

	/**
	 * These two flags track the deferred steps of addFirstPages; the one that completes second
	 * clears touchFlg.
	 */
	private boolean addPageViewFinish;
	private boolean smoothScrollToFinish;

	/*******************
	 * ページAPI
	 ***************************/
	private void addPageView(final int pageNum) {
		// Out-of-range pages are ignored, so callers can pass current ± 1 at either end without
		// checks.
		if (pageNum < 0 || pageNum >= mAllPageCount) {
			return;
		}
		Logger.v(TAG, "[addPageView]start:page=%s", pageNum);

        calcImageSize(pageNum);

		final int viewWidth = mDisplaySize.width;
		final int viewHeight = mDisplaySize.height;

		/*** 各ページの親レイアウト */
		RelativeLayout pageLayout = new RelativeLayout(this) {
			// Only logs removal of a PDFPageView before the normal removal.
			@Override
			public void removeView(View view) {
				if (view instanceof PDFPageView) {
					Logger.v(TAG, "pageLayout.removeView");
				}
				super.removeView(view);
			}
		};
		// The action list entry and page layout are added before the page size is read, so they
		// exist even if the method returns early below.
		mPageActionList.add(new PageActionList(pageNum));

		// Removing a child releases a PDFPageView's resources or empties a child ViewGroup, so
		// removeAllViews in removePage and removeViews frees each page's contents.
		pageLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (child instanceof PDFPageView) {
					Logger.v(TAG, "pageLayout.onChildViewRemoved:PDFPageView:%s", pageNum);
					((PDFPageView)child).releaseResources();
				} else if (child instanceof ViewGroup) {
					Logger.v(TAG, "pageLayout.onChildViewRemoved:ViewGroup:%s", pageNum);
					((ViewGroup)child).removeAllViews();
				}
			}

			@Override
			public void onChildViewAdded(View arg0, View arg1) {
			}
		});

		// The page number becomes the view id; removePage finds a page's layout by this id.
		pageLayout.setId(pageNum);
		RelativeLayout.LayoutParams listParam = createParam(mDisplaySize.width, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The left margin puts the page in its slot of the wrap layout, e.g. page 3 on a 1080 px
		// screen starts at 3240.
		listParam.setMargins(mDisplaySize.width * pageNum, 0, 0, 0);
		mContentWrapLayout.addView(pageLayout, listParam);

		// ライン／アクションを表示
		Size currentPageSize = null;
		try {
			currentPageSize = new Size(mFoxitPdfCore.getPageSize(pageNum));
		} catch (PDFException ex) {
			Logger.e(TAG, "getPageSize fail", ex);
		}
		if(currentPageSize == null)
			return;

		// Renders the page through the shared image provider at full view size as the bottom child
		// of the page layout.
		final PDFPageView pageView = new PDFPageView(this, mFoxitPdfCore, mPdfImageProvider, currentPageSize, pageNum, mDisplaySize, pageLayout, contentId);
		pageView.setPage();
		pageLayout.addView(pageView, viewWidth, viewHeight);

		/*** 編集画面(editFragment)のviewサイズ */
		final PDFAuthoringSize editPageViewSize = new PDFAuthoringSize(currentPageSize);
		/*** 編集画面からの倍率を算出 */
		float authoringScale = Math.min(viewWidth / editPageViewSize.width, viewHeight / editPageViewSize.height);

		/*** アクション／ライン表示のViewGroup */
		ZoomRelativeLayout zoomRelativeLayout = new ZoomRelativeLayout(this);
		zoomRelativeLayout.setPageSize(currentPageSize);
		zoomRelativeLayout.setPageNumber(pageNum);
		zoomRelativeLayout.setContentDto(mContentDto);
		zoomRelativeLayout.setPageMargin(viewWidth, viewHeight);
		zoomRelativeLayout.setPageScrollView(mPageScrollView);
		zoomRelativeLayout.setAuthoringScale(authoringScale);
		zoomRelativeLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
		// Uses the page size from the page info JSON when present, otherwise the size of page 0.
		if (mPageInfoJSON != null) {
			PageInfoJSON.PageInfoJSONData pageInfo = mPageInfoJSON.getPageData(pageNum);
			zoomRelativeLayout.setAuthoringPageSize(pageInfo.pageWidth, pageInfo.pageHeight);
		} else {
			zoomRelativeLayout.setAuthoringPageSize(mBaseFileSize.width, mBaseFileSize.height);
		}
		// The action and line layer starts hidden.
		zoomRelativeLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams pageWrapLayoutParam = createParam(viewWidth, viewHeight);
		pageWrapLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		pageLayout.addView(zoomRelativeLayout, pageWrapLayoutParam);
        // Registered here so that cursor, zoom and marking code can find the layer for this page.
        mShowPageLayout.put(pageNum, zoomRelativeLayout);

		Logger.v(TAG, "[addPageView]end:page=%s", pageNum);
	}

    /**
     * Sums the decoded ARGB_8888 sizes of a page's media files, found as mediaInfo.fileName under
     * the content directory. Entries without those keys are skipped, and the sum is 0 when there
     * is no content JSON or page object.
     */
    private long calcImageSize(final int page) {
        if (mContentJSON == null) {
            return 0;
        }
        final org.json.adf.JSONArray pageArray = mContentJSON.getPageObject(page);
        if (pageArray == null) {
            return 0;
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        for (int k = 0; k < pageArray.length(); ++k) {
            org.json.adf.JSONObject object = pageArray.getJSONObject(k);
            try {
                imagePaths.add(mContentDir + "/" + object.getJSONObject("mediaInfo").getString("fileName"));
            } catch (org.json.adf.JSONException e) {
                continue;
            }
        }
        return BitmapUtil.getTotalBitmapSize(imagePaths, Bitmap.Config.ARGB_8888);
    }

	/* ページを変える */
	private void scrollToPage(int scrollDx) {
		// Only the sign of scrollDx matters: a negative value goes back one page and anything
		// else, including 0, goes forward one page.
		Logger.v(TAG, "[scrollToPage]:direct=%s isScrollable=%s", scrollDx, mPageScrollView.isScrollable());

		if (mPageScrollView.isScrollable()) {
			stopVideo();
			// Video stops and the toolbar hides before the move, so neither outlasts the page
			// change.
			setToolbarVisable(false);

			if (scrollDx < 0) {
				moveTo(-1);
				Logger.v(TAG, "[scrollToPage]:left=%s", mCurrentPageNumber);
			} else {
				moveTo(1);
				Logger.v(TAG, "[scrollToPage]:right=%s", mCurrentPageNumber);
			}

            playPageBGMSound(mCurrentPageNumber);
		}
	}

	private void scrollToPage(float dx1, float dx2) {
		// The float difference is truncated to an int, and only its sign is used.
		int direction = (int) (dx1 - dx2);
		scrollToPage(direction);
	}

	private void moveTo(int offset) {
		// Moves by offset (±1) from the current page; the neighbour on the far side is dropped and
		// a new one is added after intervalAddOrRemovePage, keeping three pages attached.
		Logger.d(TAG, "mCurrentPageNumber" + mCurrentPageNumber);
		final int beforeChangePage = mCurrentPageNumber;
		final int show = mCurrentPageNumber + offset;

		// Moves past either end are ignored before any state changes.
		if (show < 0 || show >= mAllPageCount) { // check page bound
			Logger.d(TAG, "### pass move to");
			return;
		}
		mCurrentPageNumber = show;
		final int targetPage = mCurrentPageNumber;

		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId,
				beforeChangePage, targetPage);

		// Restarts content BGM on a new player when it is not playing; contentBGMPlayer must be
		// non-null whenever contentsBgmFlg is set and a path exists.
		if (contentsBgmFlg && !StringUtil.isNullOrEmpty(contentsBgmFilePath)) {
			if (!contentBGMPlayer.isPlaying()) {
				contentBGMPlayer = new ABVMediaPlayer(true);
				try {
					Logger.v(TAG, "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(contentsBgmFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();
				} catch (IOException e) {
					Logger.e(TAG, "Can't play content BGM", e);
					ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
				}
			}
		}

		// The meeting is told to end marking on the old page and then to move to the new one.
		if (meetingManager.isSendable()) {
			JSONObject extra = new JSONObject();
			extra.put("action", "END");
			meetingManager.sendWs("marking", getContentId(), beforeChangePage, null, extra);
			meetingManager.sendWs("movePage", getContentId(), targetPage, null, null);
		}

		// 前後のページを１枚ずつRemove、Addする
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				removePage(beforeChangePage - offset);
			}
		}, intervalAddOrRemovePage);
		// 追加するタイミングをremoveの際のズレに合わせる
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				addPageView(targetPage + offset);
			}
		}, intervalAddOrRemovePage);

		// The scroll is posted so that it runs after the pending layout pass.
		mPageScrollView.post(new Runnable() {
			@Override
			public void run() {
				mPageScrollView.smoothScrollTo(targetPage * mDisplaySize.width, 0);
			}
		});
		setCurrentPageNumber();

        playPageBGMSound(targetPage);
		playTapSoundFlg = false;

		// After a button move, the toolbar is shown and hidden again, which refreshes the page
		// number and clears the thumbnails.
		if (moveBtnFlg) {
			stopVideo();
			setToolbarVisable(true);
			setToolbarVisable(false);
			moveBtnFlg = false;
		}
		Logger.d(TAG, "[moveTo]:show page=" + (targetPage));
	}

	/**
	 * Stops the page's mount and change videos and removes, in this order, its action entry, its
	 * first marking view, its layout from the wrap layout and its zoom layer from the map.
	 */
	private void removePage(final int pageNum) {
		Logger.i(TAG, "removePage: " + pageNum);

		if (pageNum < 0 || pageNum >= mAllPageCount) {
			return;
		}

		// A page without an action entry is skipped here; its layout is still looked up by id
		// below.
		int idx = getPageContentArrayIndex(pageNum);
		if (idx >= 0) {
			if (mPageActionList.get(idx).arrayVideoMount != null) {
				for (int j = 0; j < mPageActionList.get(idx).arrayVideoMount.size(); j++) {
					mPageActionList.get(idx).arrayVideoMount.get(j).stopVideo();
				}
			}
			if (mPageActionList.get(idx).arrayVideoChange != null) {
				for (int j = 0; j < mPageActionList.get(idx).arrayVideoChange.size(); j++) {
					mPageActionList.get(idx).arrayVideoChange.get(j).stopVideo();
				}
			}
			mPageActionList.get(idx).clear();
			mPageActionList.remove(idx);
		}

		for (int i = 0; i < mMarkingViewList.size(); i++) {
			if (mMarkingViewList.get(i).getPageNum() == pageNum) {
				mMarkingViewList.remove(i);
				break;
			}
		}

		// Non-RelativeLayout children are skipped, and only the first layout whose id matches is
		// removed.
		for (int i = 0; i < mContentWrapLayout.getChildCount(); i++) {
			if (!(mContentWrapLayout.getChildAt(i) instanceof RelativeLayout)) {
				continue;
			}
			final RelativeLayout page = (RelativeLayout) mContentWrapLayout.getChildAt(i);
			if (page.getId() != pageNum) {
				continue;
			}

			Logger.v(TAG, "memory:[removePage]:pageNumber=%s, instance=%s", page.getId(),
					page);
			for (int j = 0; j < page.getChildCount(); ++j) {
				if (page.getChildAt(j) instanceof PDFPageView) {
					((PDFPageView) page.getChildAt(j)).releaseResources();
				}
			}

			page.removeAllViews();
			mContentWrapLayout.removeView(page);
			break;
		}
        mShowPageLayout.remove(pageNum);
	}

	public void jumpToPage(final int jumpPage) {
		stopVideo();

		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, mCurrentPageNumber, jumpPage);
		Logger.i(TAG, "[jumpToPage]:start=" + jumpPage + ", childCount=" + mContentWrapLayout.getChildCount());

		// A jump to the page already shown, or a jump during another jump or setup, is ignored;
		// touchFlg is then raised until the posted scroll runs.
		if (jumpPage == mCurrentPageNumber || touchFlg) {
			return;
		}
		touchFlg = true;

		if (mPdfImageProvider != null) {
			// Pending renders are dropped so the target page's image is produced first.
			mPdfImageProvider.cancelAll(true);
			Size viewSize = mDisplaySize;
			mPdfImageProvider.createImage(contentId, jumpPage, viewSize);
		}

		// aysnc.
		addOrRemovePages(jumpPage);

		// Clears the zoom state so the scroll view can move freely to the new page.
		mPageScrollView.setZoomingFlag(false);
		mPageScrollView.post(new Runnable() {
			@Override
			public void run() {
				mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
				touchFlg = false;
			}
		});
		// When the bars are visible, they are refreshed for the new page.
		if ((mToolBar.getVisibility() == View.VISIBLE) && mSeekBarLayout != null && mSeekBarLayout.getVisibility() == View.VISIBLE) {
			setToolbarVisable(true);
		}
		if (contentsBgmFlg && !StringUtil.isNullOrEmpty(contentsBgmFilePath)) {
			if (!contentBGMPlayer.isPlaying()) {
				contentBGMPlayer = new ABVMediaPlayer(true);
				try {
					Logger.v(TAG, "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(contentsBgmFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();
				} catch (IOException e) {
					Logger.e(TAG, "Can't play content BGM", e);
					ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
				}
			}
		}

		playPageBGMSound(jumpPage);
		playTapSoundFlg = false;

		/*** ページ番号を更新する */
		setCurrentPageNumber();

		// Presenters send the new page so that following subscribers jump with them.
		if (meetingManager.isSendable()) {
			meetingManager.sendWs("movePage", getContentId(), jumpPage, null, null);
		}
	}

	/**
	 * Sets the new current page and rearranges pages. From 3 to 7: add 7 now, then after 500 ms
	 * add 6, remove 4, add 8, remove 2 and remove 3, leaving 6, 7 and 8. From 3 to 4: add 5 and
	 * remove 2, leaving 3, 4 and 5. From 3 to 5: add 5, add 6, remove 2 and remove 3, leaving 4, 5
	 * and 6.
	 */
	private void addOrRemovePages(final int jumpPage) {
		final int currentPage = mCurrentPageNumber;
		mCurrentPageNumber = jumpPage;
		if (Math.abs(jumpPage - currentPage) != 1) {
			addPageView(jumpPage);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((jumpPage - currentPage) != 1 && (jumpPage - currentPage) != 2) {
					addPageView(jumpPage - 1);
					removePage(currentPage + 1);
				}
				if ((jumpPage - currentPage) != -1 && (jumpPage - currentPage) != -2) {
					addPageView(jumpPage + 1);
					removePage(currentPage - 1);
				}
				// 普通に飛んでいる場合
				if (Math.abs(jumpPage - currentPage) != 1) {
					removePage(currentPage);
				}
			}
		}, 500);
	}

	/** ページ全ての動画を強制ストップ */
	public void stopVideo() {
		// Stops every mount and change video on every attached page, with none exempt and surfaces
		// left as they are.
		for (int i = 0; i < mPageActionList.size(); i++) {
			stopMountVideo(mPageActionList.get(i).arrayVideoMount, null, false);
			stopChangeVideo(mPageActionList.get(i).arrayVideoChange, null, false);
		}
	}

	// 現在ページのMountVideoを停止
	public void stopCurrentPageMountVideo(Integer animeIdx, boolean isSurfaceInvisible) {
		int idx = getPageContentArrayIndex(mCurrentPageNumber);
		// The current page must have an action entry here.
		stopMountVideo(mPageActionList.get(idx).arrayVideoMount, animeIdx, isSurfaceInvisible);
	}

	/**
	 * When animeIdx is not null, the action at that index keeps playing; the others stop and, when
	 * asked, their surfaces are hidden.
	 */
	private void stopMountVideo(ArrayList<VideoMountAction> arrayVideoMount, Integer animeIdx, boolean isSurfaceInvisible) {
		for (int i = 0; i < arrayVideoMount.size(); i++) {
			VideoMountAction mountAction = arrayVideoMount.get(i);
			if (animeIdx != null && i == animeIdx) {
				continue;
			}
			mountAction.stopVideo();
			if (isSurfaceInvisible) {
				mountAction.setSurfaceVisibility(View.INVISIBLE);
			}
		}
	}

	public void stopCurrentPageChangeVideo(Integer animeIdx, boolean isSurfaceInvisible) {
		int idx = getPageContentArrayIndex(mCurrentPageNumber);
		stopChangeVideo(mPageActionList.get(idx).arrayVideoChange, animeIdx, isSurfaceInvisible);
	}

	private void stopChangeVideo(ArrayList<VideoMountAction> arrayVideoChange, Integer animeIdx, boolean isSurfaceInvisible) {
		for (int i = 0; i < arrayVideoChange.size(); i++) {
			VideoMountAction changeAction = arrayVideoChange.get(i);
			if (animeIdx != null && i == animeIdx) {
				continue;
			}
			changeAction.stopVideo();
			if (isSurfaceInvisible) {
				changeAction.setSurfaceVisibility(View.INVISIBLE);
			}
		}
	}

	// 現在ページのビューを変更
	public void setSurfaceViewVisible(boolean isMountVideo, int animeIdx) {
		// Makes every video surface on every attached page visible again except one: the current
		// page's action at animeIdx, in the mount list when isMountVideo is true or the change
		// list when it is false.
		int nowIdx = getPageContentArrayIndex(mCurrentPageNumber);

		// ページ全て
		for (int i = 0; i < mPageActionList.size(); i++) {

			// マウント動画
			for (int t = 0; t < mPageActionList.get(i).arrayVideoMount.size(); t++) {
				if (!(i == nowIdx && t == animeIdx && isMountVideo)) {
					mPageActionList.get(i).arrayVideoMount.get(t).setSurfaceVisibility(View.VISIBLE);
				}
			}

			// チェンジ動画
			for (int t = 0; t < mPageActionList.get(i).arrayVideoChange.size(); t++) {
				if (!(i == nowIdx && t == animeIdx && !isMountVideo)) {
					mPageActionList.get(i).arrayVideoChange.get(t).setSurfaceVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void stopSound() {
		// Only the first playing player, checked in the order tap, page BGM, content BGM, is
		// paused per call; the tap player is also stopped.
		if (tapPlayer != null && tapPlayer.isPlaying()) {
			tapPlayer.pause();
			tapPlayer.stop();
			Logger.v(TAG, "[stopSound]:tapPlayer");
		} else if (pageBGMPlayer != null && pageBGMPlayer.isPlaying()) {
			pageBGMPlayer.pause();
			Logger.v(TAG, "[stopSound]:pageBGMPlayer");
		} else if (contentBGMPlayer != null && contentBGMPlayer.isPlaying()) {
			contentBGMPlayer.pause();
			Logger.v(TAG, "[stopSound]:contentBGMPlayer");
		}
	}

	private void playPageBGMSound(int page) {
        String bgmPath = pageBGMPathList.get(page);
		// preViewFlg suppresses one call only, so returning from the web view does not restart the
		// page BGM.
		if (preViewFlg) {
			preViewFlg = false;
			return;
		}
		if (bgmPath != null) {
			Logger.v(TAG, "[playPageBGMSound]:pageNumber=%s",page);
			// Pauses whatever sound is playing before a new page BGM player starts, so page music
			// takes priority.
			stopSound(); // ページ音楽の優先
			pageBGMPlayer = new ABVMediaPlayer(true);
			try {
				Logger.d(TAG, "MediaPlayer PAGE BGM:" + bgmPath);
				pageBGMPlayer.setDataSource(bgmPath);
				pageBGMPlayer.prepare();
				pageBGMPlayer.start();
			} catch (IOException e) {
				Logger.e(TAG, "e=" + e.getMessage(), e);
				ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
			}
		} else {
			// A page without BGM releases the page player, or else the tap player, and then
			// resumes content BGM if it is paused.
			if (pageBGMPlayer != null) {
				pageBGMPlayer.stop();
				pageBGMPlayer.release();
				pageBGMPlayer = null;
			} else if (tapPlayer != null) {
				tapPlayer.stop();
				tapPlayer.release();
				tapPlayer = null;
			}
			// コンテンツBGMを鳴らす
			if (contentBGMPlayer != null && !contentBGMPlayer.isPlaying()) {
				Logger.v(TAG, "[playPageBGMSound]:contentBGMPlayer start");
				contentBGMPlayer.start();
			}
		}
	}

	private void showWebView(String url, String mode, int pageNum, long objectId, int arrayNum) {
		// isAnotherViewOpenFlg blocks a second launch until onActivityResult clears it. A null
		// mode or "0" opens an in-app web screen, using the XWalk activity when the URL contains
		// "smart360" in any case; other modes open an external viewer and clear the flag at once.
		if (!isAnotherViewOpenFlg) {
			isAnotherViewOpenFlg = true;
			Intent intent;
			preViewFlg = true;
			boolean isInternalBrowser = mode == null || mode.equals("0");
			if (isInternalBrowser) {
				if (url.toLowerCase().contains("smart360")) { // xWalkを使う.
					ActivityHandlingHelper.getInstance().startHTMLXWalkWebActivity(this, null, url, getContentId(), WEBVIEW,
							pageNum, objectId, arrayNum, readingLogId);
				} else {
					ActivityHandlingHelper.getInstance().startHTMLWebActivity(this, null, url, getContentId(), WEBVIEW,
							pageNum, objectId, arrayNum, readingLogId);
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(StringUtil.isNullOrEmpty(url) ? "http://" : url));
				startActivity(intent);
				isAnotherViewOpenFlg = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 別画面から戻ったので多重起動防止フラグを解除
		if (requestCode == VIDEOVIEW || requestCode == WEBVIEW || requestCode == PREVIEW) {
			isAnotherViewOpenFlg = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The last viewed page is stored on every pause. Video always stops, while sound keeps
		// playing when the pause comes from opening a web view.
		contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);
		if (preViewFlg) {
			stopVideo();
		} else {
			stopVideo();
			stopSound();
		}
	}

	/**
	 * Set by the gesture listener and read on ACTION_UP: only SCROLL makes dispatchTouchEvent
	 * change or snap the page.
	 */
	enum ScrollStatus {
		NONE, SCROLL, FLING
	};

	private ScrollStatus mScrollStatus = ScrollStatus.NONE;

	/**
	 * Starts at creation time, so flings in the first 700 ms are also ignored.
	 */
	private long mFromOverEventPointTime = System.currentTimeMillis();

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Flings within 700 ms of a multi-touch lift or of the previous fling are ignored.
			if (System.currentTimeMillis() - mFromOverEventPointTime < 700) {
				return false;
			}

			// Video stops on a fling unless the page is zoomed or a questionnaire is opening.
			if (!mPageScrollView.isZooming() && !isEnqueteOpening) {
				stopVideo();
			}

			if (isEnquete && isEnqueteFullScreen) {
				return false;
			}

			// A pending disallow flag blocks this fling; a pending isSeeking flag from the
			// questionnaire is cleared and also blocks it.
			if (isDisallowMovePage) {
				isDisallowMovePage = true;
			} else if (isSeeking) {
				isSeeking = false;
			} else {
				Logger.v(TAG, "[SimpleOnGestureListener]:[onFling]");
				if ((e1 != null) && (e2 != null)) {
					// The page moves by the sign of the start-minus-end x difference, and the time
					// is stored to suppress the next fling for 700 ms.
					scrollToPage(e1.getX(), e2.getX());
				}
				mScrollStatus = ScrollStatus.FLING;
				mFromOverEventPointTime = System.currentTimeMillis();
				return true;
			}
			return false;

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Drags on the seek bar are left to the seek bar and are not recorded as page drags.
			if(mSeekBarLayout != null && mSeekBarLayout.isSeeking()) {
				return false;
			}

			if(isEnquete && isEnqueteFullScreen) {
				return false;
			}

			if (isDisallowMovePage) {
				isDisallowMovePage = false;
			} else if(isSeeking) {
				isSeeking = false;
			} else {

				if (!mPageScrollView.isZooming() && !isEnqueteOpening) {
					stopVideo();
				}
				if ((e1 != null) && (e2 != null)) {
					// e1 is the gesture's down event, so this is the total drag distance, not the
					// step since the last callback.
					mScrollDistance = e1.getX() - e2.getX();
				}
				mScrollStatus = ScrollStatus.SCROLL;
				Logger.d(TAG, "[SimpleOnGestureListener]:[onScroll]:mScrollDistance=" + mScrollDistance);

			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	};

	private void configureCursorMode() {}

	@Override
	public void performRemoteEvent(JSONObject json) {
		// Uses contentId, pageNumber and objectId from the JSON; the local contentId hides the
		// field for the rest of this method.
		Logger.v(TAG, "[performRemoteEvent] %s : %s", json, objectIdPopupMap);
		String cmd = json.getString("cmd");
		long contentId = JsonUtil.getLong(json, "contentId");
		int pageNumber = JsonUtil.getInt(json, "pageNumber");
		long targetObjectId = JsonUtil.getLong(json, "objectId", 0l);

		// マーキング中に受信したらマーキングを終了する
		if (isMarking && !cmd.equals("marking")) {
			closeMarkingLayout();
		}

		// An "open" command whose contentId is not -1 is ignored.
		if (cmd.equals("open") && contentId != -1l) {
			return;
		}

		// Commands for a page outside 0..mAllPageCount-1 are logged and dropped before any page
		// moves.
		if (pageNumber >= mAllPageCount || pageNumber < 0) {
			Logger.e(TAG, "Invalid Page number : " + pageNumber);
			return;
		}

		if (cmd.equals("movePage")) {
			movePage(pageNumber);

		} else {
            // Every command other than movePage first brings this viewer to the command's page, so
            // the object it targets is attached.
            if (pageNumber != mCurrentPageNumber) {
                movePage(pageNumber);
            }

			if (cmd.equals("action")) {
				// ボタンのクリック
				View targetView = objectIdButtonMap.get(targetObjectId);
				if (targetView == null) {
					VideoMountAction target = findVideoMountAction(pageNumber, targetObjectId);
					if (target != null) {
						performRemoteMountVideo(target, "START", 0, false, false);
					}

					Logger.e(TAG, "[performRemoteEvent] targetView not found. remoteObjectId="
							+ targetObjectId);
					return;
				}

				Logger.v(TAG, "[performRemoteEvent] perform click. remoteObjectId=%s targetView=%s", targetObjectId, targetView);
				targetView.performClick();

			} else if (cmd.equals("linkUrlAction")) {
				String url = JsonUtil.getString(json, "url");
				boolean browser = JsonUtil.getBoolean(json, "browser", false);
				// The browser flag maps to mode "1" (external viewer) or "0" (in-app).
				showWebView(url, (browser ? "1" : "0"), pageNumber, 0, -1);

			} else if (cmd.equals("3DViewAction")) {
				// 3Dのドラッグ
				String imageFileName = JsonUtil.getString(json, "fileName");
				// The 3D frame is named by file name and resolved inside this content's cache
				// directory.
				String targetPath = ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId) + "/" + imageFileName;

				int idx = getPageContentArrayIndex(pageNumber);
				if (idx == -1) {
					Logger.e(TAG, "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
					return;
				}


				// 対象を探す
				int index = -1;
				// The matching action's own index, not its position in the loop, selects the
				// element whose image is replaced.
				for (Action3DImageView target : mPageActionList.get(idx).array3DImage) {
					if (target.getObjectId() == targetObjectId) {
						index = target.getIndex();
						break;
					}
				}
				if (index == -1) {
					Logger.e(TAG, "[performRemoteEvent] index not found. remoteObjectId=" + targetObjectId);
					return;
				}

				mPageActionList.get(idx).array3DImage.get(index).setCurrentImagePath(targetPath);

			} else if (cmd.equals("movieAction")) {
				// 動画

				String type = JsonUtil.getString(json, "type");
				int playTime = JsonUtil.getInt(json, "playTime");
				Boolean isMaximize = JsonUtil.getBoolean(json, "isFullScreen");

				// Mount videos on the page are tried first, then popup videos registered in
				// objectIdPopupMap.
				VideoMountAction targetMount = findVideoMountAction(pageNumber, targetObjectId);
				if (targetMount != null) {
					performRemoteMountVideo(targetMount, type, playTime, isMaximize, false);
				} else {
					Object movie = objectIdPopupMap.get(targetObjectId);
					if (movie instanceof VideoMountAction) {
						performRemoteMountVideo((VideoMountAction) movie, type, playTime, isMaximize, true);

					} else if (movie instanceof FullVideoView) {
						performRemoteFullVideo((FullVideoView) movie, type, playTime);

					} else {
						Logger.e(TAG, "[performRemoteEvent] target video not found. remoteObjectId=" + targetObjectId);
					}
				}
			} else if (cmd.equals("questionnaireAction")) {

				Float alpha = JsonUtil.getFloat(json, "alpha");
				if (alpha != null) {
					// alpha arrives in 0..1 and is scaled to 0..255, e.g. 0.5 gives 127.
					enqueteLayout.setAlpha((int)(alpha * 255));
				}

				Boolean isBigFontSize = JsonUtil.getBoolean(json, "isBigFontSize");
				if (isBigFontSize != null) {
					if (isBigFontSize) {
						enqueteLayout.setFontBig();
					} else {
						enqueteLayout.setFontSmall();
					}
				}

				Boolean isRight = JsonUtil.getBoolean(json, "isRight");
				Logger.v(TAG, "isNormalSize: %s", isNormalSize());
				// Side changes apply only on non-normal-size screens, since on normal-size screens
				// the questionnaire is always full screen.
				if (isRight != null && !isNormalSize()) {
					if (isRight) {
						enqueteLayout.right();
					} else {
						enqueteLayout.left();
					}
				}

			} else if (cmd.equals("marking")) {

				peformRemoteMarking(json);

			} else if (cmd.equals("closePopup")) {
				closePopup(targetObjectId);
			} else if (cmd.equals("cursorMode")) {
				Boolean isCursorMode = JsonUtil.getBoolean(json, "isCursorMode");
				// The presenter's cursor mode switches remote cursor drawing on or off.
				mMainLayout.setRemoteDraw(isCursorMode);

			} else if (cmd.equals("cursor")) {

				Float x = JsonUtil.getFloat(json, "x");
				Float y = JsonUtil.getFloat(json, "y");
				if (x != null && y != null) {
					mMainLayout.setRemoteDraw(true);
					mMainLayout.drawRemoteCursor(x, y);
				}
			} else if (cmd.equals("zoom")) {

				// 表示と編集で拡大率が違うので注意する

				/*** Json空処理 ***/
				Float x = JsonUtil.getFloat(json, "x");
				Float y = JsonUtil.getFloat(json, "y");
				Float scale = JsonUtil.getFloat(json, "scale");
				if (x == null || y == null || scale == null)
					return;

				ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);

				/*** viewingのオフセット */
				ZoomRelativeLayout.ViewMargin contentMargin = zoomRelativeLayout.getContentPageMargin();
				Matrix m = new Matrix();
				m.postScale(scale, scale);
				m.postTranslate(x * zoomRelativeLayout.getAuthoringScale() + contentMargin.left, y * zoomRelativeLayout.getAuthoringScale() + contentMargin.top);
				zoomRelativeLayout.setZoomMatrix(m);

			} else {

				Logger.e(TAG, "Not Implemented Command. " + cmd);
			}
		}
	}

	/**
	 * Returns null when the page has no action entry or no mount video matches the objectId.
	 */
	private VideoMountAction findVideoMountAction(int pageNumber, long targetObjectId) {
		VideoMountAction result = null;
		int idx = getPageContentArrayIndex(pageNumber);
		if (idx == -1) {
			Logger.w(TAG, "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
		} else {
			// 対象を探す
			for (VideoMountAction target : mPageActionList.get(idx).arrayVideoMount) {
				if (target.getObjectId() == targetObjectId) {
					result = target;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Any action other than VISIBLE or INVISIBLE opens the marking layout first; the action itself
	 * is handled in a posted runnable, so it runs after the layout has been added.
	 */
	private void peformRemoteMarking(final JSONObject json) {
		String action = JsonUtil.getString(json, "action");

		if (!isMarking && !action.equals("INVISIBLE") && !action.equals("VISIBLE")) {
			showMarkingLayout();
		}


		// Marking操作
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (JsonUtil.getString(json, "action")) {
				case "DRAW":
					draw(json);
					break;
				case "CLEAR":
					mMarkingLayout.clear();
					break;
				case "SAVE":
					// share == 1 marks the presenter's marking as shared before it is saved and
					// the layout closed.
					if (JsonUtil.getInt(json, "share") == 1) {
						mMarkingLayout.chairmanMarkingShareFlag = true;
					} else {
						mMarkingLayout.chairmanMarkingShareFlag = false;
					}
					mMarkingLayout.saveClose();
					break;
				case "END":
					closeMarkingLayout();
					break;
				case "VISIBLE":
					setMarkingViewVisibility(true);
					break;
				case "INVISIBLE":
					setMarkingViewVisibility(false);
					break;
				}
			}
		});
	}

	/**
	 * Scales remote strokes by the drawable width over the authoring width: a 1080 px layout with
	 * 20 px margins on a 595-wide page gives 1040 / 595 ≈ 1.748. For PDFs, mPageInfoJSON must be
	 * non-null here.
	 */
	private void draw(JSONObject jsonObject) {
        int width = mContentJSON.isPdf() ? mPageInfoJSON.getPageData(mCurrentPageNumber).pageWidth : mContentJSON
				.getWidth();
		try {
			if (mMarkingLayout != null) {
                MarkingJson markingJson;
                markingJson = new MarkingJson(jsonObject,
                        (mMarkingLayout.getWidth() - mMarkingLayout.margin.left - mMarkingLayout.margin.right) / (float) width);
                mMarkingLayout.drawRemoteMarkig(markingJson);
			}
		} catch (org.json.adf.JSONException e) {
			Logger.e(TAG, e);
		}
	}

	/**
	 * type START starts or resumes, PAUSE pauses, and null leaves playback alone. playTime is in
	 * seconds and applies only once the video is prepared. isMaximize true maximizes, false
	 * restores, and null leaves the size as it is.
	 */
	private void performRemoteMountVideo(VideoMountAction target, String type, int playTime, Boolean isMaximize, boolean isRemotePopup) {

		if (type != null) {
			// 再生、一時停止
			if (type.equals("START")) {
				if (target.isPrepared()) {
					target.pauseAfterStartVideo();

				} else {
					if (!isRemotePopup) {
						target.start(target.getVideoFile(), 0);

					} else {
						// リモートポップアップの場合は待機する
						try {
							// A remote popup video may not be prepared yet, so the calling thread
							// sleeps for one second before checking again.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if (target.isPrepared()) {
							target.pauseAfterStartVideo();
						}
					}
				}

			} else if (type.equals("PAUSE")) {
				// 一時停止
				target.pauseVideo();
			}
		}

		// 再生位置
		if (target.isPrepared() && playTime >= 0) {
			target.seekTo(playTime * 1000);
		}

		// 画面の最大化
		if (isMaximize != null) {
			if (isMaximize) {
				isVideoMax = true;
				mPageScrollView.setVideoMaxFlag(isVideoMax);
				setToolbarVisable(false);
				// When maximizing a popup video, all of the page's mount videos stop, and change
				// videos stop except the one at the target's index; otherwise the target's mount
				// index is kept and all change videos stop.
				if(isRemotePopup) {
					stopCurrentPageMountVideo(null,true);
					stopCurrentPageChangeVideo(target.getIndex(), true);
				}else {
					stopCurrentPageMountVideo(target.getIndex(),true);
					stopCurrentPageChangeVideo(null, true);
				}
				setToolbarVisable(false);
				target.showMax();

			} else {
				// Restoring makes the other surfaces visible again before the target returns to
				// its normal size.
				setSurfaceViewVisible(!isRemotePopup, target.getIndex());
				target.showDefault();
			}
		}
	}

	private void performRemoteFullVideo(FullVideoView target, String type, int playTime) {
		if (type != null) {
			// 再生、一時停止
			if (type.equals("START")) {
				target.restartVideo();

			} else if (type.equals("PAUSE")) {
				// 一時停止
				target.pauseVideo();
			}
		}

		// 再生位置
		if (playTime >= 0) {
			// Seconds from the remote message are converted to milliseconds.
			target.jump(playTime * 1000);
		}
	}

	private void movePage(int page) {
		// 全てのポップアップを閉じる
		for (Long targetObjectId : objectIdPopupMap.keySet()) {
			closePopup(targetObjectId);
		}

		jumpToPage(page);
	}

	private void closePopup(long targetObjectId) {
		// The first matching type decides how a popup is closed; the entry is then removed from
		// the map, and an unknown id does nothing.
		Object popup = objectIdPopupMap.get(targetObjectId);
		if (popup != null) {
			Logger.v(TAG, "objectId=%s popup=%s", targetObjectId, popup);
			if (popup instanceof EnqueteLayout) {
				((EnqueteLayout) popup).close();
			} else if (popup instanceof FullVideoView) {
				((FullVideoView) popup).close();
				fullVideoView = null;
			} else if (popup instanceof View) {
				((View) popup).setVisibility(View.GONE);
			} else if (popup instanceof AlertDialog) {
				((AlertDialog) popup).cancel();
			}
			objectIdPopupMap.remove(targetObjectId);
		}
	}

	private void showMarkingLayout() {
		// Orientation is locked on rotatable devices for as long as marking stays open.
		if (isRotatable()) {
			setFixedOrientation(true);
		}

		if (isMarking) {
			return;
		}

		// The current page's own marking view is hidden so that it is not drawn under the editable
		// layout.
		for (MarkingView markingView : mMarkingViewList) {
			if (markingView.getPageNum() == mCurrentPageNumber) {
				markingView.setVisibility(View.GONE);
			}
		}

		int width;
		int height;
		// Authoring size comes from page 0 when there is no page info, from the page info for
		// PDFs, and from the content JSON otherwise.
		if (mPageInfoJSON == null) {
			width = mBaseFileSize.width;
			height = mBaseFileSize.height;
		} else if (mContentJSON.isPdf()) {
			PageInfoJSON.PageInfoJSONData pageData = mPageInfoJSON.getPageData(mCurrentPageNumber);
			width = pageData.pageWidth;
			height = pageData.pageHeight;
		} else {
			width = mContentJSON.getWidth();
			height = mContentJSON.getHeight();
		}
		ZoomRelativeLayout.ViewMargin contentPageMargin = mShowPageLayout.get(mCurrentPageNumber) == null ? null :
				mShowPageLayout.get(mCurrentPageNumber).getContentPageMargin();

		// A new layout disables its back button on the first page and its next button on the last
		// page; an existing one only gets the new page margin.
		if (mMarkingLayout == null) {
			mMarkingLayout = new MarkingLayout(this, mContentDto, mCurrentPageNumber, width, height,
                    contentPageMargin, contentLogic,
                    new MarkingLayout.OnMarkingListener() {
						@Override
						public void close() {
							closeMarkingLayout();
						}
					});
			if (mCurrentPageNumber <= 0) {
				mMarkingLayout.setBackPageStatus(false);
			}
			if (mCurrentPageNumber >= mAllPageCount - 1) {
				mMarkingLayout.setNextPageStatus(false);
			}
		} else {
			mMarkingLayout.setTouchDrawViewMargin(contentPageMargin);
		}
		mMarkingLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
		mMarkingLayout.setMovePageListener(movePageListener);
		// The flag is set before the layout is added; closeMarkingLayout clears it and discards
		// the layout.
		isMarking = true;
		setToolbarVisable(false);
		if (tbtnMarking != null) {
			tbtnMarking.setChecked(false);
		}

		RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.addView(mMarkingLayout, params);

		// Presenters announce START so subscribers open marking on the same page.
		if (meetingManager.isSendable()) {
			JSONObject extra = new JSONObject();
			extra.put("action", "START");
			meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, extra);
		}
	}

	private void closeMarkingLayout() {
		// The layout is removed and nulled, so the next showMarkingLayout builds a fresh one with
		// the current page's button states.
		mMainLayout.removeView(mMarkingLayout);
		isMarking = false;
		if (tbtnMarking != null) {
			tbtnMarking.setChecked(true);
		}
		for (MarkingView markingView : mMarkingViewList) {
			markingView.reLoad();
		}
		mMarkingLayout = null;
		if (isRotatable()) {
			setFixedOrientation(false);
		}
	}

	private void showEnqueteLayout(EnqueteWebView view, final ActionInfoJSON json) {
		isEnqueteOpening = true;
		// Full screen when the action asks for it or on any normal-size screen.
		isEnqueteFullScreen = (json.getFullScreen() == 1) || isNormalSize();
		String htmlFileUrl = contentLogic.getHtmleFilePath(getContentId(), json.getEnquete(), isEnqueteFullScreen);
		final long abObjectId = json.getObjectId();
		final long abEnqueteId = json.getEnqueteId();
		final int saveAs = json.getSaveAs();

		// 画面の幅
		final int pixel_width;
		if (isEnqueteFullScreen) {
			pixel_width = mDisplaySize.width;
		} else {
			// The side panel is 340dp wide, e.g. 1020 px at density 3.
			pixel_width = (int)(getResources().getDisplayMetrics().density * 340);
		}
		Logger.d(TAG, "pixel_width=%s density=%s", pixel_width, getResources().getDisplayMetrics().density);
		enqueteLayout = new EnqueteLayout(this, view, getContentId(), mCurrentPageNumber, json, htmlFileUrl, pixel_width,
				isEnqueteFullScreen, new EnqueteLayout.OnWebViewListener() {

					@Override
					public void close() {
						// With saveAs 1, the closed layout is kept in the static map under its
						// enquete id.
						if (saveAs == 1) {
							enqueteMap.put(abEnqueteId, enqueteLayout);
						}
						isEnqueteOpening = false;
						isEnquete = false;
						mMainLayout.removeView(enqueteLayout);
						if (meetingManager.isSendable()) {
							meetingManager.sendWs("closePopup", getContentId(), mCurrentPageNumber, abObjectId, null);
						}
					}

					@Override
					public void Left() {
						// Moving the panel re-adds it with new layout rules and reports the side
						// to the meeting as isRight.
						setToolbarVisable(false);
						mMainLayout.removeView(enqueteLayout);
						RelativeLayout.LayoutParams params1 = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
						mMainLayout.addView(enqueteLayout, params1);
						isEnqueteLeft = true;
						if (meetingManager.isSendable()) {
							JSONObject extra = new JSONObject();
							extra.put("isRight", false);
							meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, extra);
						}
					}

					@Override
					public void Right() {
						setToolbarVisable(false);
						mMainLayout.removeView(enqueteLayout);
						RelativeLayout.LayoutParams params1 = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
						params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						mMainLayout.addView(enqueteLayout, params1);
						isEnqueteLeft = false;
						if (meetingManager.isSendable()) {
							JSONObject extra = new JSONObject();
							extra.put("isRight", true);
							meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, extra);
						}
					}

		            @Override
		            public void TouchEvent() {
		       	   		// The next fling or scroll clears this flag instead of moving the page, so
		       	   		// touches inside the questionnaire do not turn pages.
		       	   		isSeeking = true;
		            }

                    @Override
                    public void DisallowMovePage() {
                        isDisallowMovePage = true;
                    }
                });
		isEnquete = true;

		// Registered so that closePopup and movePage can close it by object id.
		objectIdPopupMap.put(abObjectId, enqueteLayout);

		setToolbarVisable(false);

		// フルスクリーンは左右なしの横幅いっぱい
		RelativeLayout.LayoutParams params;
		if (isEnqueteFullScreen) {
			params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);

			// A side panel goes on the right unless it was last moved to the left.
			if (!isEnqueteLeft) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}
		mMainLayout.addView(enqueteLayout, params);
	}

	/**
	 * Linear search by page number; returns -1 when the page has no action entry.
	 */
	private int getPageContentArrayIndex(int pageNumber) {
		for (int i = 0; i < mPageActionList.size(); i++) {
            if (mPageActionList.get(i).getPageNumber() == pageNumber) {
				return i; // ページごとのインデックス
            }
		}
		return -1;
	}

	/**
	 * Restores the first visible mount video, or else the first visible change video, on the
	 * current page, and makes the other surfaces visible again.
	 */
	private void videoMaxToDefault() {
		// 動画最大からデフォルトへ
		isVideoMax = false;
		mPageScrollView.setVideoMaxFlag(isVideoMax);
		int nowIdx = getPageContentArrayIndex(mCurrentPageNumber);
		ArrayList<VideoMountAction> mountArray = mPageActionList.get(nowIdx).arrayVideoMount;
		// マウント動画から探索
		for (int m = 0; m < mountArray.size(); m++) {
			if (mountArray.get(m).getSurfaceVisibility() == View.VISIBLE) {
				mountArray.get(m).showDefault();
				setSurfaceViewVisible(true, m);
				return;
			}
		}

		ArrayList<VideoMountAction> changeArray = mPageActionList.get(nowIdx).arrayVideoChange;
		for (int m = 0; m < changeArray.size(); m++) {
			if (changeArray.get(m).getSurfaceVisibility() == View.VISIBLE) {
				changeArray.get(m).showDefault();
				setSurfaceViewVisible(false, m);
				return;
			}
		}
	}

	public void setDefaultVideo() {
		// Returns every attached mount and change video to its default position.
		for (int i = 0; i < mPageActionList.size(); i++) {

			// マウント動画
			for (int t = 0; t < mPageActionList.get(i).arrayVideoMount.size(); t++) {
				mPageActionList.get(i).arrayVideoMount.get(t).setDefaultPosition();
			}

			// チェンジ動画
			for (int t = 0; t < mPageActionList.get(i).arrayVideoChange.size(); t++) {
				mPageActionList.get(i).arrayVideoChange.get(t).setDefaultPosition();
			}
		}
	}

	public void resetScrollStatus() {
		// Called from outside this class so that a stale SCROLL state does not move the page on a
		// later release.
		mScrollStatus = ScrollStatus.NONE;
	}

	@Override
	public int getCurrentPageNumber() {
		return mCurrentPageNumber;
	}
	public int getLThumViewSize() {
		return mLThumViewSize;
	}

	@Override
	protected void releaseInit() {
		// Only the flag is set; onConfigurationChanged checks it to skip rebuilding while
		// finishing.
		mActivityFinishFlg = true;
	}

	/**
	 * Set by the questionnaire's TouchEvent callback and cleared by the next fling or scroll,
	 * which then does nothing else.
	 */
	private boolean isSeeking = false;

	private UnAuthorizedContentListener unAuthorizedContentListener = new UnAuthorizedContentListener() {

		@Override
		public void unAuthorizedContentNotification(String message) {
			// Unauthorized-content notices from page layers and marking all go to one warning
			// dialog.
			showUnAuthorizedContentWarningDialog(message);
		}
	};

	private MovePageInterface movePageListener = new MovePageInterface() {

		@Override
		public void nextPage() {
			showProgressPopup();
			moveTo(1);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// ページ判定
					mMarkingLayout.setBackPageStatus(true);
					if (mCurrentPageNumber >= mAllPageCount - 1) {
						mMarkingLayout.setNextPageStatus(false);
					}
					closeMarkingLayout();
					showMarkingLayout();
					closeProgressPopup();
				}
			}, intervalAddOrRemovePage);
		}

		@Override
		public void backPage() {
			showProgressPopup();
			moveTo(-1);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// ページ判定
					mMarkingLayout.setNextPageStatus(true);
					if (mCurrentPageNumber <= 0) {
						mMarkingLayout.setBackPageStatus(false);
					}
					closeMarkingLayout();
					showMarkingLayout();
					closeProgressPopup();
				}
			}, intervalAddOrRemovePage);
		}
	};

	// ズームの詳細値をリモートに送信する
	public void callZoomAction(float x, float y, float scale, float currentPageLayoutWidth, float currentPageLayoutHeight) {

		// Converts a view point to authoring units for the meeting. The edit factor is layout
		// width / scale / page width, e.g. 2160 / 2 / 595 ≈ 1.815, so x = 500 with no margin is
		// sent as about 275.5.
		if (meetingManager.isSendable()) {
			/*** 編集画面(editFragment)での余白幅(縦) */
			ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
			ZoomRelativeLayout.ViewMargin contentPageMargin = zoomRelativeLayout.getContentPageMargin();

			/*** 編集画面からの倍率を算出 */
			float pageWidth = mBaseFileSize.width;
			float pageHeight = mBaseFileSize.height;
			if (mPageInfoJSON != null) {
				PageInfoJSON.PageInfoJSONData pageData = mPageInfoJSON.getPageData(mCurrentPageNumber);
				pageWidth = pageData.pageWidth;
				pageHeight = pageData.pageHeight;
			}

			float editXScaleFactor = currentPageLayoutWidth / scale / pageWidth;
			float editYScaleFactor = currentPageLayoutHeight / scale / pageHeight;

			Logger.d(TAG, "callZoomAction:x=%s, y=%s, scale=%s", (x - contentPageMargin.left) / editXScaleFactor, (y - contentPageMargin.top)
					/ editYScaleFactor, scale);

			// selectX, selectY, pageRatio
			JSONObject extra = new JSONObject();
			extra.put("x", (x - contentPageMargin.left) / editXScaleFactor);
			extra.put("y", (y - contentPageMargin.top) / editYScaleFactor);
			extra.put("scale", scale);
			meetingManager.sendWs("zoom", getContentId(), mCurrentPageNumber, null, extra);
		}
	}

    public void callZoomLog(double x, double y, String zoomType) {
		// Divides the zoom point by the page's authoring scale so that logs use authoring
		// coordinates; the call does nothing when the current page has no layer.
		ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
		if (zoomRelativeLayout == null) {
			Logger.e(TAG, "zoomRelativeLayout is null");
			return;
		}
		x /= zoomRelativeLayout.getAuthoringScale();
		y /= zoomRelativeLayout.getAuthoringScale();
		Logger.d(TAG,"callZoomLog dx:" + x + ",dy:" + y);
		ContentLogUtil.getInstance().insertZoomLog(
                contentId, readingLogId, mCurrentPageNumber, x, y, zoomType);
    }

    /**
     * Fits a PDF page into a fixed editor viewport, 1024x748 for landscape and 768x1004 otherwise,
     * keeping the aspect ratio: 842x595 scales by min(1024/842, 748/595) ≈ 1.216 to about
     * 1024x723.5.
     */
    private static class PDFAuthoringSize {
    	private static final float EDIT_VIEW_LAND_WIDTH = 1024;
    	private static final float EDIT_VIEW_LAND_HEIGHT = 748;
    	private static final float EDIT_VIEW_PORT_WIDTH = 768;
    	private static final float EDIT_VIEW_PORT_HEIGHT = 1004;

    	public float width;
    	public float height;

    	public PDFAuthoringSize(Size pdfSize) {
    		float orgWidth = 0;
    		float orgHeight = 0;

    		if (pdfSize.width > pdfSize.height) { // LAND
    			orgWidth = EDIT_VIEW_LAND_WIDTH;
    			orgHeight = EDIT_VIEW_LAND_HEIGHT;
    		} else { // PORT
    			orgWidth = EDIT_VIEW_PORT_WIDTH;
    			orgHeight = EDIT_VIEW_PORT_HEIGHT;
    		}

    		float scale = Math.min(orgWidth / pdfSize.width, orgHeight / pdfSize.height);
    		width = pdfSize.width * scale;
    		height = pdfSize.height * scale;
    	}
    }

	/**
	 * Root layout that draws a cursor bitmap over its children, either at the local touch in
	 * cursor mode or at the position received from the meeting.
	 */
	private class MmainLayout extends RelativeLayout {
		private boolean isTouching;
		private boolean isRemoteDraw;
		private Bitmap bitmap;
		private float bitmapW;
		private float bitmapH;
		private float mX;
		private float mY;

		public MmainLayout(Context context) {
			super(context);

			// カーソル画像を読み込む
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cursor);
			// Half the bitmap size, used to centre the image on the point.
			bitmapW = bitmap.getWidth() / 2;
			bitmapH = bitmap.getHeight() / 2;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			// The cursor is drawn 20dp above the point after the children, so it appears on top of
			// the pages.
			if ((isTouching && isCursorModeEnable()) || isRemoteDraw) {
				canvas.drawBitmap(bitmap, mX - bitmapW, mY - bitmapH - convertDensitySize(20), null);
			}
		}

		/**
		 * Down and move events update the position and redraw. In cursor mode with the slide
		 * toggle off, a presenter also sends the point, minus the half-bitmap offset and margins,
		 * divided by the authoring scale.
		 */
		public void drawCursor(int action, float x, float y) {
			// 画像の注視点を中央に合わせる

			switch (action) {

			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				mX = x;
				mY = y;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				isTouching = true;
				mX = x;
				mY = y;
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				invalidate();
				break;

			default:
				break;

			}

			if (isCursorModeEnable() && slide != null && !slide.isChecked()) {
				if (meetingManager.isSendable()) {
					ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
					if (zoomRelativeLayout == null) {
						Logger.e(TAG, "zoomRelativeLayout is null");
						return;
					}
					Logger.v(TAG, "AuthoringScale : " + zoomRelativeLayout.getAuthoringScale());
					JSONObject extra = new JSONObject();
					if (getMargin() != null) {
						extra.put("x", (x - bitmapW - getMargin().left) / zoomRelativeLayout.getAuthoringScale());
						extra.put("y", (y - bitmapH - getMargin().top) / zoomRelativeLayout.getAuthoringScale());
					}
					meetingManager.sendWs("cursor", getContentId(), mCurrentPageNumber, null, extra);
				}
			}
		}

		/**
		 * Inverse of the conversion in drawCursor: authoring units are multiplied by the page's
		 * authoring scale, and the half-bitmap offset and margins are added back.
		 */
		public void drawRemoteCursor(float x, float y) {
			Logger.v(TAG, "drawRemoteCursor x=%s y=%s", x, y);

			// Ignored until the UI has been built, since the page layer it needs may not exist
			// yet.
			if (!onCreateFinish) {
				return;
			}

			if (isRemoteDraw) {
				ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
				if (zoomRelativeLayout == null) {
					Logger.e(TAG, "zoomRelativeLayout is null");
					return;
				}
				Logger.v(TAG, "AuthoringScale : " + zoomRelativeLayout.getAuthoringScale());
				if (getMargin() != null) {
					mX = x * zoomRelativeLayout.getAuthoringScale() + bitmapW + getMargin().left;
					mY = y * zoomRelativeLayout.getAuthoringScale() + bitmapH + getMargin().top;
				}
				invalidate();
			}
		}

		public void setRemoteDraw(boolean isRemoteDraw) {
			this.isRemoteDraw = isRemoteDraw;
		}

		/**
		 * ページ合成レイヤーの余白を取得する
		 */
		private ZoomRelativeLayout.ViewMargin getMargin() {
			// Null when the current page has no zoom layer, in which case the cursor position is
			// left unchanged.
			ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
			if (zoomRelativeLayout != null) {
				return zoomRelativeLayout.getContentPageMargin();
			}
			return null;
		}

	}


}
