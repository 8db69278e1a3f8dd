package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.foxit.sdk.PDFException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PDFLinkJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.TaskHotspotJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.Interface.MovePageInterface;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.adapter.PDFIndexInfoJSON;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.Action3DImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteWebView;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.TapMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;
import jp.ralnovio.adf.util.FileUtil;
import org.json.adf.JSONException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.TextView;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.dto.ContentBookmarkDto;
import jp.ralnovio.abook.abv.ui.common.appinfo.options.Options;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;
import org.json.adf.JSONObject;
import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.ui.common.helper.ABVViewUnbindHelper;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PDFPageView;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionButton;
import jp.ralnovio.abook.abv.ui.viewer.view.PageView;
import jp.ralnovio.adf.util.StringUtil;
import org.json.adf.JSONArray;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.LocationJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppColor;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.MediaInfoJSON;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.action.ImageChangeAction;
import jp.ralnovio.abook.abv.ui.viewer.view.action.RichTextHtmlAction;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import jp.ralnovio.abook.abv.ui.common.util.ClipboardUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVEditText;
import jp.ralnovio.abook.abv.ui.viewer.adapter.ContentBookmarkAdapter;
import jp.ralnovio.abook.abv.ui.viewer.adapter.ContentSearchPageAdapter;
import jp.ralnovio.abook.abv.ui.viewer.adapter.PDFIndexDialog;
import android.app.AlertDialog;
import android.graphics.Matrix;
import java.io.File;
import jp.ralnovio.abook.abv.bl.acms.client.json.MarkingJson;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import java.util.Map;
import jp.ralnovio.abook.abv.bl.common.exception.ExceptionHandler;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import jp.ralnovio.adf.net.http.HttpDownloadState;
import android.graphics.BitmapFactory;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.ui.home.helper.ABookCheckWebViewHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionOperationTaskCode;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionOperationTaskPin;

/**
 * Viewer activity that lays out page objects (video, 3D, rich text, music, marking) on
 * ZoomRelativeLayout pages and coordinates playback of tap sounds, page BGM and content BGM.
 * Viewer screen for one content item: plays tap, page and content sound, opens video, web,
 * preview, balloon, bookmark, index, text and search views, and records the last viewed page on
 * pause.
 * Viewer activity that overlays operation-task icons on content pages, drives the fixed zoom steps
 * and draws the shared cursor during collaboration.
 */
public class ContentViewActivity extends ABVContentViewActivity {

	/**
	 * Log tag for the early lifecycle methods; most later methods log with the class name written
	 * out as a literal.
	 */
	private static final String TAG = "ContentViewActivity";

	// 各Action用の定数
	private static final int VIDEOVIEW = 100;
	/**
	 * Same value as the literal request code 200 passed to the in-app HTML web activities and
	 * tested first in onActivityResult.
	 */
	private static final int WEBVIEW = 200;
	/**
	 * Same value as the request code 300 that showPreview passes to startActivityForResult;
	 * onActivityResult clears isAnotherViewOpenFlg for it.
	 */
	private static final int PREVIEW = 300;
	/**
	 * Same value as the task status 999 that cmdOperationTaskLayout treats as a finished
	 * last-phase task.
	 */
	private static final int FINISHED_STATUS = 999;

	// 縦のスティック幅のサイズ
	public static final int THUMB_STICK_SIZE = 10;

	// ハイライトする色
	private static final int HIGHLIGHT_COLOR = 0x80FF00FF;

	// Pageレイアウト
	private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<>();
	// PageScrollView
	private PageScrollView mPageScrollView;
	// temp用画像
	private Bitmap baseBitmap = null;
	// ページめくりアニメーションインターバル
	private int intervalAddOrRemovePage = 200;
	// ユーザーの操作に反応しないか
	private boolean isDisallowMovePage = false;
	// ファイル選択結果のコールバック
	public ValueCallback<Uri[]> mUploadMessage;
	// 最大サイズ
	private Size mBaseFileSize;
	/**
	 * Reads the stored text of a page for showTextDialog; that table numbers pages from 1, so the
	 * caller adds one to the zero-based page index.
	 */
	private ContentPageDao contentPageDao = AbstractDao.getDao(ContentPageDao.class);
	// メインレイアウト
	private MmainLayout mMainLayout;
	// コンテンツを包むレイアウト
	private RelativeLayout mContentWrapLayout;
	/**
	 * Full-screen overlay built by initRemoteLayout; limitViewer makes it visible so it takes the
	 * taps while a subscriber follows the presenter, and unlimitViewer removes it from layout with
	 * GONE.
	 */
	private RelativeLayout overlapLayout;
	// ページアクションの配列
	private ArrayList<PageActionList> mPageActionList;
	// 向きフラグ
	private boolean isLandscapeView;
	// アンケートLayout
	private EnqueteLayout enqueteLayout;
	// ズームレイアウト
	private LinearLayout mScaleZoomLayout;
	// ズームプラスボタン
	protected ImageButton btnScaleZoomPlus;
	// ズームマイナスボタン
	protected ImageButton btnScaleZoomMinus;
	// サムネイルシークバーレイアウト
	private ThumbnailSeekBarLayout mSeekBarLayout;
	// 大サムネイル画像
	private ImageView mLargeImageView;
	// 大サムネイルのサイズ
	private int mLThumViewSize;
	private boolean contentLinkStatus = false;
	// pdfインデックスJSON
	private PDFIndexInfoJSON mPDFIndexInfoJSON;
	// タスクJSON
    private TaskHotspotJSON mTaskHotspotJSON;
	// pdfリンクJSON
	private PDFLinkJSON mPDFLinkJSON;
	// pageInfoのJSON
	private PageInfoJSON mPageInfoJSON;
	// ContentJSON
	private ContentJSON mContentJSON;
	// タスク用アイコンのハッシュマップ
	private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<>();
	// 画像1枚あたりの容量
	private long availableImageBytePerPage;
	// メインレイアウトの下の部分
	private RelativeLayout mPageNumberLayout;
	// pdf処理コアクラス
	private FoxitPdfCore mFoxitPdfCore = null;
	// Content情報
	private ContentDto mContentDto;
	// 全ページ数
	private int mAllPageCount = 1;
	/**
	 * Set in onCreateUIProcess to mAllPageCount > 1; when false the seek bar and page-number views
	 * are never created, so their uses are guarded by this flag or by a null check.
	 */
	private boolean hasMultiPages;
	/**
	 * Set when another screen (web view, preview, HTML action) is opened; playTapSound and
	 * playPageBGMSound consume it once by clearing it and returning without playing, and onPause
	 * then stops video but leaves sound running.
	 */
	private boolean preViewFlg;
	// アンケートページ
	private boolean isEnquete = false;
	// 左右フラグ
	private boolean isEnqueteLeft = false;
	/**
	 * Minimum horizontal drag, a third of the display width from configureSize, that a released
	 * scroll must exceed to turn the page; shorter drags snap back to the current page.
	 */
	private float mMinDistance;
	// スクロール量
	private float mScrollDistance;
	private boolean mEndFlg = false;
	// 画像を表示するクラス
	private PdfImageProvider mPdfImageProvider = null;
	// スクロールステータス
	enum ScrollStatus {
		/**
		 * NONE after a reset, SCROLL while a drag is in progress (checked on ACTION_UP in
		 * dispatchTouchEvent), FLING once onFling has already turned the page.
		 */
		NONE, SCROLL, FLING
	};
	/**
	 * Written by the gesture listener, read by dispatchTouchEvent, and put back to NONE by
	 * resetScrollStatus and after task report commands.
	 */
	private ScrollStatus mScrollStatus = ScrollStatus.NONE;

	/**
	 * Time of the last accepted fling or of the last pointer-up of a multi-touch gesture; onFling
	 * drops flings that come within 700 ms of it, so lifting one finger of a pinch and flinging
	 * right after does not turn the page.
	 */
	private long mFromOverEventPointTime = System.currentTimeMillis();

	/**
	 * Zoom-level indicator icons; setScaleZoomIcon shows exactly one of the three, for the levels
	 * up to 1.0, up to 2.5 and up to 5.0.
	 */
	protected ImageButton btnScaleZoom01;
	protected ImageButton btnScaleZoom02;
	protected ImageButton btnScaleZoom03;
	/**
	 * Toggles mShowPinFlg, swaps its icon with the hide button's icon, and rebuilds the task icons
	 * of every loaded page through changeTaskMainIcon.
	 */
	protected ImageButton btnPinToggleIcon; 	// ピン
	protected ImageButton btnMoveOrClickToggleIcon;	// タスクダイレクトボタンのモード
	protected ImageButton btnHideTaskDirectBtn;      // 左上の下矢印
	/**
	 * False while the UI is rebuilt in onConfigurationChanged and until onCreate completes;
	 * drawRemoteCursor ignores remote cursor positions while it is false.
	 */
	private boolean onCreateFinish = false;
	/**
	 * One-shot flag set by the questionnaire's touch callback; the next onFling or onScroll clears
	 * it and returns false, so a touch inside the questionnaire does not move pages.
	 */
	private boolean isSeeking = false;
	/**
	 * True while the full-screen marking editor is attached; dispatchTouchEvent then skips gesture
	 * handling, the back key opens the save dialog, and onCreateUIProcess re-opens the editor
	 * after a rebuild.
	 */
	private boolean isMarking = false;
	/**
	 * True while a video is enlarged, either a FullVideoView or a mounted or change video that
	 * reported status 1006; gestures are skipped and the back key restores the video first.
	 */
	private boolean isVideoMax = false;
	/**
	 * Guards against opening a second web, preview or video screen; showWebView and showPreview
	 * set it, and onActivityResult clears it for request codes 100, 200 and 300, or showWebView
	 * clears it at once for an external browser intent.
	 */
	private boolean isAnotherViewOpenFlg = false;
	/**
	 * Created once by createOperationTaskLayout for operation PDFs and re-attached to the root
	 * layout each time a page is added; the task methods below assume isOperationPdf() held when
	 * pages were built.
	 */
	private OperationTaskLayout operationTaskLayout;
	/**
	 * True while a task form, task list or held task codes are shown; singleTapMotion ignores taps
	 * then, and setOperationTaskViewStatus ties page-scroll locking to it.
	 */
	private boolean isOpenedOperationTask = false;
	/**
	 * Blocks every touch in dispatchTouchEvent while pages are built or a jump scroll is pending;
	 * addFirstPages clears it only after both the neighbour load and the first scroll have run,
	 * and jumpToPage clears it inside its posted scroll.
	 */
	private boolean touchFlg = false;
	/**
	 * True from the start of a tap sound until it completes; a second tap on the same file then
	 * pauses or resumes instead of restarting. Any page move clears it.
	 */
	private boolean playTapSoundFlg = false;
	/**
	 * When true, moveTo stops video, refreshes the toolbar by showing and then hiding it, and
	 * clears the flag.
	 */
	private boolean moveBtnFlg = false;
	private boolean testMode = false;
	/**
	 * True from the moment a questionnaire starts opening until its close callback; while set,
	 * flings and scrolls leave videos playing.
	 */
	private boolean isEnqueteOpening = false;

	// マーキング
	private MarkingLayout mMarkingLayout;
	/**
	 * One MarkingView per loaded page, appended by addMarkingView and removed by removePage; used
	 * to show or hide saved markings and to reload them after the editor closes.
	 */
	private List<MarkingView> mMarkingViewList;

	// ToolBar
	private ToggleButton tbtnMarking;
	/**
	 * Slide toggle for cursor mode: unchecked fixes page scrolling so finger moves drive the
	 * cursor, and peers receive isCursorMode as the inverse of its checked state.
	 */
	private ToggleButton slide;
	/**
	 * Toolbar inflated by createToolBar; its visibility doubles as the toolbar state read by
	 * singleTapMotion and jumpToPage.
	 */
	private View mToolBar;

	// CMS用ボタン
    private ImageButton mLinkOriginalBackBtn;
    /**
     * Finishes the viewer through exitActivity; hidden for operation PDFs and for subscribers in a
     * meeting, and shown again by unlimitViewer otherwise.
     */
    private ImageButton mExitBtn;
	/**
	 * Created hidden; the linked-content, collaboration and subscriber branches keep it hidden.
	 */
	private ImageButton mHistoryBtn;
	/**
	 * Gets its click handler only when connected to a meeting with the marking menu option set to
	 * 1 and not an operation PDF; it starts hidden and unlimitViewer hides it again during
	 * meetings.
	 */
	private ImageButton mBtnMeetingRoomSetting;
    /**
     * Shown to subscribers; a tap resumes following the presenter, hides the page number,
     * reapplies configureRemote and reloads every MarkingView.
     */
    private ImageButton mBtnRemoteStart;

    /**
     * Full-screen player from showVideoView; closed and cleared on the back key, on rotation, in
     * onDestroy and by a remote closePopup.
     */
    private FullVideoView fullVideoView;
	// ピンを表示するか否か
	public boolean mShowPinFlg = true;
	/**
	 * Toggled by the move/click button on the zoom bar, which is only wired when report editing is
	 * allowed; true shows the select icon and false the move icon.
	 */
	public boolean mMoveTaskFlg = false;

	// アンケート全画面表示中か
	private boolean isEnqueteFullScreen;

	// PageViewを追加し終わったか否かのフラグ
    private boolean addPageViewFinish;

    /**
     * Pairs with addPageViewFinish in addFirstPages: whichever of the two posted tasks finishes
     * last clears touchFlg.
     */
    private boolean smoothScrollToFinish;

    //ナビゲーションバー
    private View subscriberToolBar;
    /**
     * Refresh progress bar, looked up only for operation PDFs; setVisbilityProgress uses it
     * without a null check, so it relies on that mode.
     */
    private ProgressBar m_progress;

	/**
	 * Player for the last tapped sound object; replaced by a new player whenever a different file
	 * is tapped.
	 */
	private TapMediaPlayer tapPlayer;
	/**
	 * Looping player for the current page's BGM; stopped, released and recreated on each page that
	 * has BGM, and released on pages without it.
	 */
	private ABVMediaPlayer pageBGMPlayer;
	/**
	 * Page number to page BGM file, filled by addMusic for play types other than 0 and 1 and by
	 * moveCheckContentBGM for play type 2; entries stay after a page is removed, so the music
	 * plays again when the page returns.
	 */
	private SparseArray<String> pageBGMPathList;

	/**
	 * Set when the start page has page BGM; onCreateUIProcess then starts that BGM and
	 * moveCheckContentBGM defers the content BGM.
	 */
	private boolean pageBgmFlg = false;
	/**
	 * Set when content BGM was deferred because the start page has its own BGM; moveTo and
	 * jumpToPage then start contentsBgmFilePath when contentBGMPlayer is not playing.
	 */
	private boolean contentsBgmFlg = false;
	private String contentsBgmFilePath = null; // コンテンツBGMフルパス
	/**
	 * Looping content BGM; once non-null, addMusic and moveCheckContentBGM return early instead of
	 * creating a second one.
	 */
	private ABVMediaPlayer contentBGMPlayer;

	// 会議 リモートで表示中のオブジェクトID
    private long currentRemoteObjectId = 0L;

    /**
     * Static map from questionnaire id to its layout, filled on close for saveAs 1 questionnaires
     * so reopening reuses the same layout and its state; it is shared by every instance and
     * cleared in each onCreate.
     */
    public static HashMap<Long, EnqueteLayout> enqueteMap = new HashMap<>();

	/**
	 * Default shared preferences written by put; reads elsewhere go through PreferenceUtil.
	 */
	private SharedPreferences pref;

    // 前回再生したファイルを覚える
    private String preSoundFilePath;

    /**
     * Search dialog built once and reused, so the typed word and the result list survive between
     * openings.
     */
    private Dialog mSearchDialog;
    /**
     * Trimmed current search word; while it is non-empty, each page that addPageView builds gets
     * highlight views for its matches.
     */
    private String mSearchWord;

	/**
	 * Gesture callbacks fed by dispatchTouchEvent; onFling turns the page itself, while onScroll
	 * only records the drag distance that dispatchTouchEvent evaluates on ACTION_UP.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

    	// フリックした
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// 直前のフリックから間もない場合は無視する
        	if(System.currentTimeMillis() - mFromOverEventPointTime < 700) {
        		return false;
        	}

        	// Videos keep playing while zoomed in or while a questionnaire is opening; otherwise
        	// any fling stops them, even one rejected by the checks below.
        	if (!(mPageScrollView.isZooming() || isEnqueteOpening)) {
        		stopVideo();
        	}

        	// A full-screen questionnaire owns the gestures, so no page change.
        	if(isEnquete && isEnqueteFullScreen) {
        		return false;
        	}

            // The questionnaire asked to block page moves; this path leaves the flag set, while
            // onScroll clears it.
            if(isDisallowMovePage) {
            	isDisallowMovePage = true;
        		return false;
            }

            // Consumes the one-shot flag set by the questionnaire touch callback.
            if(isSeeking) {
            	isSeeking = false;
        		return false;
            }

        	Logger.v(TAG, "[SimpleOnGestureListener]:[onFling]");

        	// ページスクロール
            if(e1 != null && e2 != null) {
                // e1 can be null when the down event was not delivered to the detector; a leftward
                // swipe gives a positive difference and moves forward.
                scrollToPage(e1.getX(), e2.getX());
            }

            // Marking FLING keeps dispatchTouchEvent's ACTION_UP check, which requires SCROLL,
            // from turning the page a second time.
            mScrollStatus = ScrollStatus.FLING;

            // Restarts the 700 ms window that drops a second fling.
            mFromOverEventPointTime = System.currentTimeMillis();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {

        	// seek中スクロール禁止
        	if(mSeekBarLayout != null && mSeekBarLayout.isSeeking()) {
        		return false;
        	}

        	// アンケート全画面中は処理しない
        	if(isEnquete && isEnqueteFullScreen) {
        		return false;
        	}

        	// フリックを次ページに移動処理禁止
            if(isDisallowMovePage) {
        		// The block is one-shot here: it is cleared and this drag is ignored.
        		isDisallowMovePage = false;
        		return false;
            }

            if(isSeeking) {
            	isSeeking = false;
        		return false;
            }

        	// Same rule as in onFling: scrolling stops videos unless zoomed in or a questionnaire
        	// is opening.
        	if (!(mPageScrollView.isZooming() || isEnqueteOpening)) {
        		stopVideo();
        	}

        	if(e1 != null && e2 != null) {
                // Positive when the finger moved left; only the distance from the down event
                // counts, and dispatchTouchEvent compares its size with mMinDistance on release.
                mScrollDistance = e1.getX() - e2.getX();
        	}
            mScrollStatus = ScrollStatus.SCROLL;
            Logger.d(TAG, "[SimpleOnGestureListener]:[onScroll]:mScrollDistance=" + mScrollDistance);
            // The base SimpleOnGestureListener returns false, which dispatchTouchEvent passes on
            // as its result.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    };

	/**
	 * Raises the finish flag through releaseInit, finishes this activity (finish saves the last
	 * page), then closes all viewer activities of the same kind, the linked-content ones when
	 * isLinkedContent is set.
	 */
	protected void exitActivity() {

		Logger.d(TAG, "exitActivity");

		releaseInit();

		finish();

		if(isLinkedContent) {
			ActivityHandlingHelper.getInstance().finishAllLinkContentViewActivity();
		} else {
			ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
		}

	}

    /**
     * Saves the current page as the last viewed page, restores portrait on normal-size screens
     * through setPortraitIfNormal, and deletes the remote marking file for the content before the
     * real finish.
     */
    @Override
	public void finish() {

		Logger.i(TAG, "finish");

		contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);

		setPortraitIfNormal();

		ContentMarkingFileHelper markingHelper = new ContentMarkingFileHelper();
		markingHelper.deleteRemoteMarkingFile(contentId);

		super.finish();
	}

	// マーキング画面でのページ移動
	private MovePageInterface movePageListener = new MovePageInterface(){

		// Marking editor's next-page button: moves one page forward, then after the same delay
		// moveTo uses for adding and removing pages rebuilds the editor on the new page.
		@Override
		public void nextPage() {

			showProgressPopup();

			moveTo(1);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
		            mMarkingLayout.setBackPageStatus(true);
		            // Next is disabled when the new page is the last one, e.g. index 9 of 10
		            // pages.
		            if(mCurrentPageNumber >= mAllPageCount - 1) {
		            	mMarkingLayout.setNextPageStatus(false);
		            }

		            // Closing sets mMarkingLayout to null, so showMarkingLayout builds a fresh
		            // editor for the new current page with its own page-bound button states.
		            closeMarkingLayout();
		            showMarkingLayout();

		            closeProgressPopup();
		        }
			}, intervalAddOrRemovePage);
		}

		// Mirror of nextPage: moves one page back, then rebuilds the editor on the new page after
		// the same delay.
		@Override
		public void backPage() {

			showProgressPopup();

			moveTo(-1);

            handler.postDelayed(new Runnable() {

        		@Override
				public void run() {
		            mMarkingLayout.setNextPageStatus(true);
		            // Back is disabled once the first page is reached.
		            if(mCurrentPageNumber <= 0) {
		            	mMarkingLayout.setBackPageStatus(false);
		            }
		            closeMarkingLayout();
		            showMarkingLayout();

		            closeProgressPopup();
				}
			}, intervalAddOrRemovePage);
		}

	};

	// 権限のないコンテンツの通知
    private UnAuthorizedContentListener unAuthorizedContentListener = new UnAuthorizedContentListener() {
        // Passed to every page's ZoomRelativeLayout and to the marking editor so they can raise
        // the plan-restriction warning for the given plan code.
        @Override
        public void unAuthorizedContentNotification(String containPlanCode) {
            showUnAuthorizedContentWarningDialog(containPlanCode);
        }
    };

    // タッチイベント検出
    private GestureDetector mActivityGestureDetector;

    /**
     * Stops through initError at the first failure: unreadable content JSON, unreadable PDF side
     * files, a PDF that cannot be opened or lacks its stored password, or an error while building
     * the UI. Page count and base page size come from the PDF for PDF content and from the content
     * JSON otherwise; the base size then decides landscape mode and the memory budget per page.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.i(TAG, "[onCreate]:contentId=" + getContentId());

		super.onCreate(savedInstanceState);

		// Full screen is requested before any view is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		pageBGMPathList = new SparseArray<String>();
		mPageActionList = new ArrayList<PageActionList>();
		mMarkingViewList = new ArrayList<MarkingView>();

		mActivityGestureDetector = new GestureDetector(getApplicationContext(), mGestureListener);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// The questionnaire cache is static, so layouts kept by an earlier viewer are dropped
		// here.
		enqueteMap.clear();

		String fileName = null;

		// 解凍されたコンテンツディレクトリをもとにContentJSONデータを取得しインスタンス変数に設定
		try {
			mContentJSON = contentLogic.getContentInfoJson(mContentDir,
					contentId);
		} catch (IOException e) {
			Logger.e(TAG, "getContentInfoJson failed. contentDir=" + mContentDir, e);
		} catch (JSONException e) {
			Logger.e(TAG, "getContentInfoJson failed. contentDir=" + mContentDir, e);
		}

		// Both parse failures above leave mContentJSON null and end here.
		if (mContentJSON == null) {
			Logger.e(TAG, "Content JSON Data is Null.contentDir=" + mContentDir);
			initError();
			return;
		}

		if (mContentJSON.isPdf()) {

			try {
				// PDF content carries outline.json, link.json and pageInfo.json beside the PDF;
				// any read or parse failure, or running out of memory, aborts the viewer.
				mPDFIndexInfoJSON = new PDFIndexInfoJSON(
						FileUtil.readTextFile(mContentDir + "/outline.json"));
				mPDFLinkJSON = new PDFLinkJSON(
						FileUtil.readTextFile(mContentDir + "/link.json"));
				mPageInfoJSON = new PageInfoJSON(
						FileUtil.readTextFile(mContentDir + "/pageInfo.json"));

                // Operation PDFs also need task hotspots; getTaskHotspotJSON reports its own
                // failures through initError.
                if(isOperationPdf()) {
                    getTaskHotspotJSON();
                }
			} catch (IOException e) {
				Logger.e(TAG, "read json failed.", e);
				initError();
				return;
			} catch (OutOfMemoryError e) {
				ABVToastUtil.showMakeText(
						getApplicationContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
				Logger.e(TAG, "[OutOfMemoryError]", e);
                initError();
                return;
			} catch (JSONException e) {
				Logger.e(TAG, "read json failed.", e);
				initError();
				return;
			}

			fileName = mContentJSON.getPdfFileName();

			if (Logger.isDebugEnabled()) {
				Logger.d(TAG, "[onCreate]:fileName=%s, lastIndex=%s", fileName,
						fileName.lastIndexOf("."));
			}

			try {
				mFoxitPdfCore = initPdf(fileName);
			} catch (Exception e) {
				Logger.e(TAG, "initPdf error.", e);
			}

			// initPdf threw or returned null.
			if (mFoxitPdfCore == null) {
				initError();
				return;
			}

			try {
				// パスワードが必要な場合はダウンロード情報のパスワードで開き直す
				if (mFoxitPdfCore.loadPDFDoc(null)) {

					DownloadedContentInfoJSON dcjJSON = ContentFileUtil
							.getDownloadedContentInfoJSON(contentId);

					// Without a stored password the protected document cannot be opened.
					if (dcjJSON.pdfPassword == null) {
						Logger.e(TAG, "pdfPassword is null. contentId="
								+ contentId);
						initError();
						return;
					} else {
						mFoxitPdfCore.loadPDFDoc(dcjJSON.pdfPassword.getBytes());
					}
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
				// The size of page 0 becomes the base size; each PDF page still gets its own size
				// in addPageView.
				mAllPageCount = mFoxitPdfCore.countPages();
				mBaseFileSize = new Size(mFoxitPdfCore.getPageSize(0));
			} catch (PDFException e) {
				Logger.e(TAG, "FoxitPdfCore getPageSize failed.", e);
				initError();
				return;
			}

			// A mismatch only logs a warning; the PDF's own page count is used.
			if(mAllPageCount != mContentJSON.getPageCount()) {
				Logger.w(TAG, "PDF page count is not equal Json Page Count");
			}

		} else {

			// Image-based content uses one size for every page, taken from the content JSON.
			int bWidth = mContentJSON.getWidth();
			int bHeight = mContentJSON.getHeight();
			mBaseFileSize = new Size(bWidth, bHeight);

			mAllPageCount = mContentJSON.getTotalPageNum();
		}

		// Strictly wider than tall counts as landscape; square pages count as portrait.
		isLandscapeView = mBaseFileSize.width > mBaseFileSize.height;

		// 最大メモリの8割を3ページ分で分け合う
		long maxMemory = Runtime.getRuntime().maxMemory();
		Logger.i(TAG, "maxMemory=" + maxMemory);
		// Example: a 256 MiB heap gives 256 * 0.8 / 3, about 68 MiB per page; addPageView compares
		// it with the page's decoded images plus two screen-sized ARGB buffers.
		availableImageBytePerPage = (long) (maxMemory * 0.8 / 3);

		// コンテンツのデータベースからダウンロード済みコンテンツの情報取得
		mContentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);

		// UI build errors end the viewer the same way as load errors.
		try {
			onCreateUIProcess(false);
		} catch(Exception e) {
			Logger.e(TAG, "onCreateUIProcess error.", e);
			initError();
			return;
		}

		// 設定でマーキング非表示の場合はトグルをオフにする
		if (!PreferenceUtil.get(this, "displayMarking", true)) {
			tbtnMarking.setChecked(false);
		}

		// From here remote cursor positions may be drawn.
		onCreateFinish = true;

		// Prepares the reading log for this content; onResume then starts the page log with
		// readingLogId.
		AbstractLogic.getLogic(ContentReadingLogLogic.class).prepareContentReadLog(contentId);
	}

	/**
	 * Announces the open page to meeting peers when sending is allowed, restarts the current
	 * page's BGM, starts the page reading log, and hands the current readingLogId to every
	 * mounted, change and 3D action so their logs belong to this reading session.
	 */
	@Override
    protected void onResume() {

		Logger.i(TAG, "onResume");

		super.onResume();

		if (meetingManager.isSendable()) {
			meetingManager.sendWs("open", contentId, mCurrentPageNumber, null, null);
		}

		// ページBGM再生
		playPageBGMSound(mCurrentPageNumber);

		// ページ閲覧ログ開始
		ContentLogUtil.getInstance().startContentPageReadLog(contentId, readingLogId, mCurrentPageNumber);

		// 各アクションに閲覧ログIDを設定
		Iterator<PageActionList> pageActionListIterator = mPageActionList.iterator();
		while(pageActionListIterator.hasNext()){
			PageActionList pageActionList = pageActionListIterator.next();
			Iterator<VideoMountAction> videoMountIterator = pageActionList.arrayVideoMount.iterator();
			while(videoMountIterator.hasNext()){
				VideoMountAction videoMountAction = videoMountIterator.next();
				videoMountAction.readingLogId = readingLogId;
			}
			Iterator<VideoMountAction> videoChangeIterator = pageActionList.arrayVideoChange.iterator();
			while(videoChangeIterator.hasNext()){
				VideoMountAction videoChangeAction = videoChangeIterator.next();
				videoChangeAction.readingLogId = readingLogId;
			}
			Iterator<Action3DImageView> iterator3DImage = pageActionList.array3DImage.iterator();
			while (iterator3DImage.hasNext()) {
				Action3DImageView action3DImageView = iterator3DImage.next();
				action3DImageView.readingLogId = readingLogId;
			}
		}
	}

	/**
	 * Rebuilds the viewer for the new screen size inside this activity: popups and videos close,
	 * every page view and action list is dropped, and onCreateUIProcess(true) runs again on the
	 * current page. An open questionnaire is re-attached with its existing web view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Blocks remote cursor drawing until the rebuild completes.
		onCreateFinish = false;

		if (null != mShowedPopupWindow) {
			if (mShowedPopupWindow.isShowing()) {
				mShowedPopupWindow.dismiss();
			}
		}

		// Skipped once the activity is finishing, so a rotation during exit does not rebuild
		// anything.
		if (!mActivityFinishFlg) {
			Logger.d(TAG, "[onConfigurationChanged]:newConfig=" + newConfig);

			// The page map must be empty before addFirstPages registers the rebuilt pages.
			mShowPageLayout.clear();
			isVideoMax = false;

			// Videos stop while their views still exist; the view removal below would otherwise
			// leave players running.
			stopVideo();

			if (fullVideoView != null) {
				fullVideoView.close();
				fullVideoView = null;
			}

			if (mContentWrapLayout != null) {
				removeViews();
			}

			if (mPageScrollView != null) {
				mPageScrollView.removeAllViews();
			}

			removeLargeThumView();

			if (mMainLayout != null) {
				mMainLayout.removeAllViews();
			}

			// Must be cleared before the rebuild because addPageView appends one entry per page
			// and getPageContentArrayIndex returns the first entry for a page number.
			mPageActionList.clear();

			// 画面を作り直す
			onCreateUIProcess(true);
		}

		// enqueteLayout keeps its EnqueteWebView; showEnqueteLayout wraps that view in a new
		// layout sized for the new screen.
		if (isEnquete && enqueteLayout != null) {
			EnqueteWebView view = enqueteLayout.getWebView();
			ActionInfoJSON json = enqueteLayout.getActionInfoJSON();
			enqueteLayout.removeAllViews();
			showEnqueteLayout(view, json);
		} else {
			isEnquete = false;
		}

		onCreateFinish = true;
	}

	/**
	 * Builds the whole view tree from scratch; isBackground reaches addPageView's second argument,
	 * which createOperationTaskLayout uses to place the task form on tablets. Order matters: the
	 * toolbar must exist before initRemoteLayout reads its exit-meeting button, and addFirstPages
	 * hands the image provider to the seek bar created before it.
	 */
	private void onCreateUIProcess(boolean isBackground) {
		Logger.i("ContentViewActivity", "mCurrentPageNumber="+mCurrentPageNumber);
		configureSize();	//画像サイズ設定
		
		mMainLayout = new MmainLayout(getApplicationContext());
		
		// サイズ0*0のダミーView
		SurfaceView fakeView=new SurfaceView(this);
		mMainLayout.addView(fakeView, new ViewGroup.LayoutParams(0, 0));
		
		mContentWrapLayout = new RelativeLayout(getApplicationContext());	//コンテント表示レイアウト
		mPageScrollView = new PageScrollView(getApplicationContext());
		mPageScrollView.setHorizontalScrollBarEnabled(false);
		
		//横にページ数分だけ連結
		mPageScrollView.addView(mContentWrapLayout, new ViewGroup.LayoutParams(
			mAllPageCount * this.mDisplaySize.width, 
			ViewGroup.LayoutParams.MATCH_PARENT));
		mPageScrollView.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParam = createParam(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMainLayout.addView(mPageScrollView, layoutParam);
	
		//ツールバー
		createToolBar();
	
		////////////////////////////
		// サムネイルリストビュー //
		////////////////////////////
		this.hasMultiPages = (mAllPageCount > 1);
		if (hasMultiPages) {
			
			// サムネイルリストヘッダ
			mPageNumberLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_number, null);
	
			// The footer is 35 dp on normal-size screens and 70 dp otherwise; the large thumbnail
			// is 200/70 of its pixel height, e.g. 70 dp at density 2 gives 140 px and a 400 px
			// thumbnail.
			int footerSize = isNormalSize() ? 35 : 70;
			footerSize = (int) (footerSize * getResources().getDisplayMetrics().density);
						
			mLThumViewSize = (int)(footerSize * 200.0f / 70.0f);
			mSeekBarLayout = new ThumbnailSeekBarLayout(this, mFoxitPdfCore,
					getContentId(),
					mAllPageCount,
					isLandscapeView,
					mDisplaySize.width, mDisplaySize.height,
					isNormalSize(), mPageNumberLayout);
			mSeekBarLayout.setId(R.id.seekbar_layout_id);
			// Seek bar and page number start hidden; setBarVisible shows them together with the
			// toolbar.
			mSeekBarLayout.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams seekBarLayoutParams = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, footerSize);
			seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMainLayout.addView(mSeekBarLayout, seekBarLayoutParams);
	
			mPageNumberLayout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams pageNumberLayoutParams = createParam(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int)(convertDensitySize(50) + 0.5f)
					);
			pageNumberLayoutParams.setMargins(0, 0, 0, 10);//marginで台座を表現
			pageNumberLayoutParams.addRule(RelativeLayout.ABOVE, mSeekBarLayout.getId());
			mMainLayout.addView(mPageNumberLayout, pageNumberLayoutParams);
			
		}
		
	    // The zoom step bar exists only for operation PDFs; setScaleZoomInOut and the task methods
	    // depend on mScaleZoomLayout being set.
	    if (isOperationPdf()) {
			createScaleZoomBar();
		}
		setContentView(mMainLayout);		
		addFirstPages(isBackground);
		
		// Must follow createToolBar, since it takes the meeting exit button from mToolBar, and
		// precede configureRemote, which uses overlapLayout and the subscriber bar.
		initRemoteLayout();
		// With the cursor option on, slide starts checked, which leaves page scrolling free.
		if (isCursorModeEnable()) {
			slide.setChecked(true);
		}
		configureRemote();
	
		// Re-opens the marking editor after a rebuild; clearing isMarking first lets
		// showMarkingLayout run its setup.
		if (isMarking) {
			isMarking = false;
			showMarkingLayout();
		}
		
		try {
			// カレントページに音声があるか判定し、あれば再生
			moveCheckContentBGM();
		
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "moveCheckContentBGM error.", e);
			handleErrorMessageToast(String.format(
					getString(R.string.C_E_CONTENT_2001), "bgm"));				
		}
		// When the start page has page BGM, moveCheckContentBGM only recorded it; it is started
		// here.
		if (pageBgmFlg) playPageBGMSound(mCurrentPageNumber);  

		// PDF画像の生成を許可する
		if(mPdfImageProvider != null) mPdfImageProvider.setPauseTask(false);
		
		if (isOperationPdf()) {
			// commonConfigureRemote needs exitMeetingBtn and mBtnRemoteStart, so it runs after the
			// toolbar and remote layout exist.
			createCheckToolbar();
			commonConfigureRemote();
			
			// The task layout's own visibility carries the open task state across a rebuild.
			if (operationTaskLayout.getVisibility() == View.VISIBLE) {
				isOpenedOperationTask = true;
			} else {
				isOpenedOperationTask = false;
			}
			
			// フルサイズにした時にトレイが開いていたらトレイに合わせてツールバー表示を調整する。
			if (this.isNormalSize() && isOpenedOperationTask) {
				setToolbarVisableForTask(true);
			}
		}
		
		// ページ数と現在のページを非表示にする。
		if(this.isCollaboration) {
			if (mPageNumberLayout != null) mPageNumberLayout.setVisibility(View.GONE);
			if (mSeekBarLayout != null) mSeekBarLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * サイズの設定
	 */
	private void configureSize() {
		this.setDisplaySize();	//ディスプレイサイズ指定
		// Example: on a 1080-pixel-wide screen a released drag must exceed 360 pixels to turn the
		// page.
		mMinDistance = this.mDisplaySize.width / 3;//初期値
	}

	/**
	 * Paints the placeholder page bitmap for image-based content: the content JSON's six-character
	 * hex backgroundColor split into red, green and blue pairs with its alpha, or white when the
	 * color is missing or not six characters long. Example: "3366CC" gives r = 0x33, g = 0x66, b =
	 * 0xCC. Non-hex characters make parseInt throw NumberFormatException.
	 */
	private Bitmap createBackgroundForNoFile(Size aSize) {
		Bitmap targetBitmap = Bitmap.createBitmap(aSize.width, aSize.height, Bitmap.Config.ARGB_8888);
		Canvas imgCVS = new Canvas(targetBitmap);
		Paint imgPT = new Paint();
		if(mContentJSON.getBackgroundColor() != null && mContentJSON.getBackgroundColor().length() == 6) {
			int r = Integer.parseInt(mContentJSON.getBackgroundColor().substring(0, 2), 16);
			int g = Integer.parseInt(mContentJSON.getBackgroundColor().substring(2, 4), 16);
			int b = Integer.parseInt(mContentJSON.getBackgroundColor().substring(4, 6), 16);
			imgPT.setARGB(mContentJSON.getBackgroundAlpha(), r, g, b); 
		}
		else {
			imgPT.setColor(Color.WHITE);
		}
		imgCVS.drawRect(new RectF(0, 0, aSize.width, aSize.height), imgPT);
		return targetBitmap;
	}
	
	/**
	 * Applies the meeting role to the viewer. A following subscriber gets the locked viewer
	 * (toolbar hidden, overlay shown, scrolling fixed); a paused subscriber gets the normal viewer
	 * with remote cursor drawing off; a presenter or an unconnected user gets the normal viewer.
	 */
	@Override
	public void configureRemote() {
		// Cursor mode is applied first; the branches below may override the fixed-scroll flag it
		// sets.
		configureCursorMode();
		if (this.meetingManager.isConnected()) {
			if (this.meetingManager.isSubscribed()) { // 購読者
				if (this.meetingManager.isPaused()) {  // 停止ボタンを押した直後
					this.unlimitViewer();
					this.mPageScrollView.setFixFlag(false);
					this.mMainLayout.setRemoteDraw(false);
				} else {							   // 再生中
					this.limitViewer();
					this.slide.setVisibility(View.INVISIBLE);
					this.mPageScrollView.setFixFlag(true);
				}
	
				this.mBtnRemoteStart.setVisibility(View.VISIBLE);
				this.mExitBtn.setVisibility(View.INVISIBLE);
				this.mHistoryBtn.setVisibility(View.GONE);

			} else {
				this.unlimitViewer();
				if (isCursorModeEnable()) {
					this.slide.setChecked(true);
				}
				// Presenters get the meeting exit button instead of the normal exit.
				switchMeetingExitButton();
				this.mPageScrollView.setFixFlag(false);
			}
	
		} else {
			this.unlimitViewer();
		}
	}

	/**
	 * When the cursor option is on, slide is shown and page scrolling is fixed while slide is
	 * unchecked, so finger moves drive the cursor instead of pages.
	 */
	private void configureCursorMode() {
		if (isCursorModeEnable()) {
			slide.setVisibility(View.VISIBLE);
			mPageScrollView.setFixFlag(!slide.isChecked());
		} else {
			slide.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the toolbar and seek bar and raises the overlay that takes every tap.
	 */
	private void limitViewer() {
		mToolBar.setVisibility(View.INVISIBLE);
		overlapLayout.setVisibility(View.VISIBLE);

		if (this.mSeekBarLayout != null) {
			this.mSeekBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns to the normal viewer: overlay and remote start hidden, the meeting-room setting
	 * button hidden while in any meeting, and the exit button shown again except for operation
	 * PDFs.
	 */
	private void unlimitViewer() {
		overlapLayout.setVisibility(View.GONE);
		this.mBtnRemoteStart.setVisibility(View.GONE);
        if(meetingManager.isSubscribed()||meetingManager.isSendable()){
        	this.mBtnMeetingRoomSetting.setVisibility(View.GONE);
        }
        
        if(!isOperationPdf()) {
        	this.mExitBtn.setVisibility(View.VISIBLE);
        }
	}

	// 購読者のサブスクライバー情報
	private void initRemoteLayout() {
		// Builds the subscriber overlay: a full-screen layout holding a hidden bar with title,
		// exit, room settings, promote and pause buttons; a tap on the overlay toggles that bar.
		overlapLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		subscriberToolBar = getLayoutInflater().inflate(R.layout.content_view_remote_toolbar, null);
		subscriberToolBar.setVisibility(View.GONE);
		overlapLayout.addView(subscriberToolBar, createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		

		          // Taps less than 300 ms after the previous one are swallowed without toggling,
		          // so a double tap does not show and then hide the bar.
		          final long DOUBLE_TAP_TIME_DELTA = 300; 

		overlapLayout.setOnTouchListener(new View.OnTouchListener() {
			private long prevTime;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.v("ContentViewActivity", "overlap onTouch");
				TranslateAnimation am;
		        // check if single tap event or double tap event
		      if(System.currentTimeMillis() - this.prevTime < DOUBLE_TAP_TIME_DELTA) {
		            return true;
		        }
		        // prevTime starts at 0, so the first tap always toggles.
		        this.prevTime = System.currentTimeMillis();
					if (subscriberToolBar.getVisibility() == View.GONE) {
						
						subscriberToolBar.setVisibility(View.VISIBLE);
						am = new TranslateAnimation(0, 0, - subscriberToolBar.getHeight(), 0);
						Logger.d("ContentViewActivity", "[singleTapMotion]:[subscriberToolBar]:VISIBLE");
						
						// 購読者以外は再表示
						if (!meetingManager.isSubscribed() && hasMultiPages) {
							if (mPageNumberLayout != null) {
								mPageNumberLayout.setVisibility(View.VISIBLE);
							}
							// サムネイルリストビューは出さない
						}
					} else {
						subscriberToolBar.setVisibility(View.GONE);
						Logger.d("ContentViewActivity", "[singleTapMotion]:[subscriberToolBar]:GONE");
						am = new TranslateAnimation(0, 0, 0, - subscriberToolBar.getHeight());

						if (mSeekBarLayout != null) mSeekBarLayout.setVisibility(View.INVISIBLE);
						if (mPageNumberLayout != null) mPageNumberLayout.setVisibility(View.INVISIBLE);
					}
	                am.setDuration(500);
				return true;
			}
		});
		mMainLayout.addView(overlapLayout, params);

		// タイトル
		TextView txt_content_title = (TextView)subscriberToolBar.findViewById(R.id.txt_content_title);
		txt_content_title.setText(mContentDto.contentName);

		// 終了ボタン
		ImageButton btn_exit = (ImageButton) subscriberToolBar.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "exit onClick");
				showMeetingExitDialog();
			}
		});

		// 会議室設定ボタン
		ImageButton btn_meetingroom_setting = (ImageButton) subscriberToolBar.findViewById(R.id.btn_meetingroom_setting);
		btn_meetingroom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "meetingRoomSettingBtn onClick");
				mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this, R.layout.popup_meetingroom_setting);
				int popupWidth = ContentViewActivity.this.getRDimensionSize(R.dimen.popup_size_xlarge);
				mShowedPopupWindow.setWidth(popupWidth);
				
				//会議室設定ポップアップ
				TextView popTitle = (TextView) mShowedPopupWindow.findViewById(R.id.meetingroom_setting_title);
				popTitle.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.meetingroom_setting, getUserPref("resourcePatternType", 0)));
				//マーキング共有設定ポップアップ
				TextView popTitleMarking = (TextView) mShowedPopupWindow.findViewById(R.id.marking_share_setting_title);
				popTitleMarking.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.marking_share_setting, getUserPref("resourcePatternType", 0)));
				CheckedTextView markingShareCheck = (CheckedTextView)mShowedPopupWindow.findViewById(R.id.checkedMarkingShare);
				// The share option is hidden in the subscriber's popup; only auto-save is offered.
				markingShareCheck.setVisibility(View.GONE);
				
				CheckedTextView autoSaveCheck = (CheckedTextView)mShowedPopupWindow.findViewById(R.id.checkedMarkingAutoSave);
				autoSaveCheck.setChecked(PreferenceUtil.get(ContentViewActivity.this, "meetingMarkingAutoSaveFlag", false));
				autoSaveCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckedTextView does not toggle itself on click, so the handler flips
						// the state and persists it.
						boolean flag = !((CheckedTextView) v).isChecked();
						((CheckedTextView) v).setChecked(flag);
						ContentViewActivity.this.put("meetingMarkingAutoSaveFlag", flag);
					}
				});
				mShowedPopupWindow.showAsDropDown(v);
			}
		});
		btn_meetingroom_setting.setVisibility(View.GONE);

		// 発言権プロモートボタン
		ImageButton btn_promote = (ImageButton) subscriberToolBar.findViewById(R.id.btn_promote);

		btn_promote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "promote onClick");
				// Requests the floor from the presenter and hides the bar.
				sendPromoteRequest();
				subscriberToolBar.setVisibility(View.GONE);
			}
		});

		ImageButton btnRemoteOnOff = (ImageButton) subscriberToolBar.findViewById(R.id.btn_remote_pause);
		btnRemoteOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "remoteOnOff onClick");

				// Pausing stops following the presenter; configureRemote then unlocks the viewer.
				// An open marking editor is closed, otherwise every MarkingView is reloaded.
				meetingManager.setPaused(true);
				configureRemote(); // stop remote.
				
				if (isMarking) {
					closeMarkingLayout();
				} else {
					for (MarkingView markingView : mMarkingViewList) {
						markingView.reLoad();
					}
				}
			}
		});

		// 購読終了ボタン
		exitMeetingBtn = (ImageButton) mToolBar.findViewById(R.id.btn_exitMeeting);
		exitMeetingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "exit onClick");
				showMeetingExitDialog();
			}
		});
		// Collaboration uses the bar without title, pause, exit or promote controls.
		if(isCollaboration) {
			txt_content_title.setVisibility(View.GONE);
			btnRemoteOnOff.setVisibility(View.GONE);
			exitMeetingBtn.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
			btn_promote.setVisibility(View.GONE);
		}

	}

	/**
	 * 最初のページと前後のページを追加する
	 * @param isBackground
	 */
	private void addFirstPages(boolean isBackground) {		
		// Touches stay blocked until both the neighbour load and the first scroll have run; each
		// of the two posted tasks clears touchFlg only if the other has already finished.
		this.touchFlg = true;
		this.addPageViewFinish = false;
		this.smoothScrollToFinish = false;
		
		// 対象のページを開く。
		int jumpPage = this.getIntent().getIntExtra("page", -1);
		// Intentからページ番号の情報を削除する
		this.getIntent().removeExtra("page");
		
		// A non-zero current page, as after rotation, wins over the intent; otherwise the
		// requested page is clamped, e.g. 12 with 10 pages becomes 9 and -1 becomes 0.
		if (mCurrentPageNumber != 0) {
			jumpPage = mCurrentPageNumber;
		} else {
			if (jumpPage >= mAllPageCount) {
				jumpPage = mAllPageCount - 1;
			} else if(jumpPage < 0) {
				jumpPage = 0;
			}
		}

		//{ Pdfの場合はここでPdfProviderを作成します。
		if (mContentJSON.isPdf() &&
			this.getResources().getBoolean(R.bool.pdf_image_output)) {
			
			if(mPdfImageProvider == null) {
				mPdfImageProvider = new PdfImageProvider(mFoxitPdfCore);
			} else {
				mPdfImageProvider.cancelAll(false);
			}
			if(this.hasMultiPages) mSeekBarLayout.setPdfImageProvider(mPdfImageProvider);
			mPdfImageProvider.setPauseTask(true);
			Size imageSize = mDisplaySize;
			// Queues the start page before its neighbours so it is rendered first.
			mPdfImageProvider.createImage(this.contentId, jumpPage, imageSize);
		}
		
		Logger.d("ContentViewActivity", "jumpPage=" + jumpPage);
		mCurrentPageNumber = jumpPage;
		this.addPageView(mCurrentPageNumber, isBackground);

		//前後のページを500ms後にロード
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		if (mAllPageCount > ContentViewActivity.this.mCurrentPageNumber + 1)  {
        			ContentViewActivity.this.addPageView(ContentViewActivity.this.mCurrentPageNumber + 1);
        		}
    			if (ContentViewActivity.this.mCurrentPageNumber > 0) {
    				ContentViewActivity.this.addPageView(ContentViewActivity.this.mCurrentPageNumber - 1);
    			}
    			addPageViewFinish = true;
    			if(smoothScrollToFinish) touchFlg=false;
            }
        }, 500);
		// Scrolls once the scroll view has laid out; the target is x = page * display width.
		mPageScrollView.post(new Runnable() {
			@Override
			public void run() {
				mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
				smoothScrollToFinish = true;
				if(addPageViewFinish) touchFlg=false;
				}
			});
	}

    /**
     * プリファレンスを保存する.<br>
     * 
     * @param key
     *            キー
     * @param value
     *            値
     */
	private void put(String key, boolean value) {
		// Writes synchronously with commit, so the value is stored before the click handler
		// returns.
		SharedPreferences pref = this.pref;
		pref.edit().putBoolean(key, value).commit();
	}

    /** ツールバーを作成 */
    private void createToolBar() {
        // Inflates the toolbar and wires each button, hiding most of them for operation PDFs, for
        // linked content of type pdf, none or other, and in collaboration; the toolbar is added to
        // the root layout hidden.
        mToolBar = getLayoutInflater().inflate(R.layout.content_view_toolbar, null);
        mToolBar.setVisibility(View.GONE);

        // 終了ボタン
        mExitBtn = (ImageButton) mToolBar.findViewById(R.id.btn_exit);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("ContentViewActivity", "[exit] click!!");
                exitActivity();
            }
        });


        // Operation PDFs leave through the operation controls, so the plain exit button is hidden.
        if (isOperationPdf()) {
            mExitBtn.setVisibility(View.GONE);
        }

        mLinkOriginalBackBtn = (ImageButton) mToolBar.findViewById(R.id.btn_link_original_back);
        mLinkOriginalBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("ContentViewActivity", "[btn_link_original_back] click!!");
                goToBack();
            }
        });


        // 履歴一覧ボタン
        mHistoryBtn = (ImageButton) mToolBar.findViewById(R.id.btn_history_list);
        mHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryList(v);
            }
        });
        mHistoryBtn.setVisibility(View.GONE);


        // 目次ボタン
        ImageButton indexListBtn = (ImageButton) mToolBar.findViewById(R.id.btn_index_list);
        // The menu lists Bookmark, plus Index for PDF content; the chosen row is matched by its
        // localized label.
        if (!isOperationPdf()) {
            indexListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this);
                    if (isNormalSize()) {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                    } else {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                    }
                    final List<String> menuNameList = new ArrayList<String>();
                    menuNameList.add(getRString(R.string.bookmark));

                    //目次はpdfのみに表示する
                    if (mContentJSON.isPdf()) {
                        menuNameList.add(getRString(R.string.index));
                    }
                    mShowedPopupWindow.setRepresentNames(menuNameList);
                    mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (menuNameList.get(position).equals(getRString(R.string.bookmark))) {
                                showBookmarkDialog();
                            } else if (menuNameList.get(position).equals(getRString(R.string.index))) {
                                try {
                                    showPDFIndexkDialog();
                                } catch (JSONException e) {
                                    Logger.e("ContentViewActivity", "PDFIndexDialog error.", e);
                                    String message = String.format(getString(R.string.C_E_CONTENT_2001), "idx");
                                    handleErrorMessageToast(message);
                                }
                            }
                            mShowedPopupWindow.dismiss();
                        }
                    });
                    mShowedPopupWindow.showAsDropDown(view);
                }
            });

        } else {
            indexListBtn.setVisibility(View.GONE);
        }

        //会議室設定ボタン
        mBtnMeetingRoomSetting = (ImageButton) mToolBar.findViewById(R.id.btn_meetingroom_setting);
        // The chair's marking options exist only while connected, with marking menu option 1 and
        // not an operation PDF; the button itself starts hidden and is not made visible here.
        if (meetingManager.isConnected() && Options.getInstance(this).getViewerMenuMarking() == 1 && !isOperationPdf()) {
            mBtnMeetingRoomSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.v("ContentViewActivity", "mBtnMeetingRoomSetting onClick");
                    mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this, R.layout.popup_meetingroom_setting);
                    mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_xlarge));

                    CheckedTextView checkBox = (CheckedTextView) mShowedPopupWindow.findViewById(R.id.checkedMarkingShare);
                    checkBox.setChecked(PreferenceUtil.get(ContentViewActivity.this, "chairmanMarkingShareFlag", false));
                    checkBox.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.chairman_marking_share, getUserPref("resourcePatternType", 0)));
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CheckedTextView checkbox = (CheckedTextView) view;
                            final boolean state = !checkbox.isChecked();
                            checkbox.setChecked(state);
                            put("chairmanMarkingShareFlag", state);
                        }
                    });

                    CheckedTextView checkAutoSave = (CheckedTextView) mShowedPopupWindow.findViewById(R.id.checkedMarkingAutoSave);
                    checkAutoSave.setChecked(PreferenceUtil.get(ContentViewActivity.this, "meetingMarkingAutoSaveFlag", false));
                    checkAutoSave.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.marking_share_auto_save, getUserPref("resourcePatternType", 0)));
                    checkAutoSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CheckedTextView checkbox = (CheckedTextView) view;
                            final boolean state = !checkbox.isChecked();
                            checkbox.setChecked(state);
                            put("meetingMarkingAutoSaveFlag", state);
                        }
                    });
                    mShowedPopupWindow.showAsDropDown(view);
                }
            });
        }
        mBtnMeetingRoomSetting.setVisibility(View.GONE);

        // 検索ボタン
        ImageButton searchBtn = (ImageButton) mToolBar.findViewById(R.id.btn_search);
        // Search is wired for every non-operation content, and hidden again further down when the
        // content is not a PDF.
        if (!isOperationPdf()) {
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchListDialog(null);
                }
            });
        } else {
            searchBtn.setVisibility(View.GONE);
        }

        // マーキングボタン
        ImageButton markingBtn = (ImageButton) mToolBar.findViewById(R.id.btn_marking);
        // Marking menu option 0 hides the button; during a questionnaire a tap shows a message
        // instead of opening the editor.
        if (Options.getInstance(this).getViewerMenuMarking() != 0 && !isOperationPdf()) {
            markingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnquete) {
                        showEnqueteMessageDialog();
                    } else {
                        showMarkingLayout();
                    }
                }
            });
        } else {
            markingBtn.setVisibility(View.GONE);
        }


        TextView titleView = (TextView) mToolBar.findViewById(R.id.txt_content_title);
        titleView.setText(mContentDto.contentName);
        final long bookContentId = getContentId();
        final ImageButton bookmarkBtn = (ImageButton) mToolBar.findViewById(R.id.btn_bookmark);
        // Toggles the bookmark of the current page. Unauthorized content shows a warning instead.
        // Adding a bookmark renders landscape and portrait thumbnails of the page on a worker
        // thread and recycles the returned bitmaps, while the bookmark row is inserted right away
        // on the UI thread.
        if (!isOperationPdf()) {
            bookmarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Logger.d("ContentViewActivity", "mCurrentPageNumber=" + mCurrentPageNumber);
                    if (mContentDto.isUnAuthorizedContent) {
                        showUnAuthorizedContentWarningDialog(getString(R.string.bookmark_unusabke));
                    } else {
                        if (isExistBookmark(mCurrentPageNumber)) {
                            Logger.d("ContentViewActivity", "ic_bookmark_off");
                            bookmarkLogic.deleteContentBookmark(bookContentId, mCurrentPageNumber);
                            bookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_off);
                        } else {
                            Logger.d("ContentViewActivity", "ic_bookmark_on");

                            // Runs off the UI thread; errors are posted back through handler
                            // because toasts must be shown on the main thread.
                            CommonExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PdfThumbnailProvider thumbnailProvider = new PdfThumbnailProvider(getApplicationContext(), mFoxitPdfCore, getContentId(), isNormalSize());
                                    thumbnailProvider.setPdfImageProvider(mPdfImageProvider);
                                    thumbnailProvider.setIsLandscape(isLandscapeView);
                                    try {
                                        Bitmap bmLandscape = thumbnailProvider.getThumbnail(mCurrentPageNumber, true);
                                        Bitmap bmPortrait = thumbnailProvider.getThumbnail(mCurrentPageNumber, false);
                                        bmLandscape.recycle();
                                        bmPortrait.recycle();
                                    } catch (Exception e) {
                                        Logger.e("ContentViewActivity", "PdfThumbnailProvider", e);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                                            }
                                        });
                                    }
                                }
                            });

                            // The bookmark row is inserted without waiting for the thumbnail task.
                            ContentBookmarkDto dto = new ContentBookmarkDto();
                            dto.contentId = bookContentId;
                            dto.pageNum = mCurrentPageNumber;
                            bookmarkLogic.insertContentBookmark(dto);
                            bookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_on);
                            //しおり追加時のアニメーション
                            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.content_view_down);
                            bookmarkBtn.startAnimation(anim);
                        }
                    }
                }
            });
        } else {
            bookmarkBtn.setVisibility(View.GONE);
        }

        // For PDFs the sub menu holds Text copy (when the textcopy option is 1) and a cursor
        // toggle. Positions are recorded as rows are added: with text copy, textCopy = 0 and
        // cursor = 1; without it, textCopy stays -1 and cursor = 0.
        subMenuBtn = (ImageButton) mToolBar.findViewById(R.id.btn_sub_menu);
        if (!isOperationPdf()) {
            if (mContentJSON.isPdf()) {
                subMenuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this);
                        if (isNormalSize()) {
                            mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                        } else {
                            mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                        }
                        int textCopyIndex = -1;
                        int cursorIndex = 0;

                        List<String> menuNameList = new ArrayList<String>();

                        if (Options.getInstance(ContentViewActivity.this).getViewerMenuTextcopy() == 1 && mContentJSON.isPdf()) {
                            textCopyIndex = cursorIndex;
                            cursorIndex += 1;
                            menuNameList.add(getRString(R.string.text_copy));
                        }
                        // The label names the switch to make: OFF when cursor mode is currently
                        // on.
                        String cursorState = isCursorModeEnable() ? "OFF" : "ON";
                        menuNameList.add(getRString(R.string.cursor) + cursorState);


                        mShowedPopupWindow.setRepresentNames(menuNameList);
                        final int textCopy = textCopyIndex;
                        final int cursor = cursorIndex;
                        mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position == textCopy) {
                                    showTextDialog(mCurrentPageNumber);
                                } else if (position == cursor) {
                                    // Flips the stored cursor option; leaving cursor mode checks
                                    // slide so page scrolling is released.
                                    boolean enable =
                                            PreferenceUtil.get(ContentViewActivity.this, "cursorEnable", false);
                                    PreferenceUtil.put(ContentViewActivity.this, "cursorEnable", !enable);
                                    //カーソルモードを解除する時はスライドをONにする
                                    if (enable) slide.setChecked(true);
                                    configureCursorMode();
                                }
                                mShowedPopupWindow.dismiss();
                            }
                        });
                        mShowedPopupWindow.showAsDropDown(subMenuBtn);
                    }
                });
            } else {
                // Non-PDF content collapses the sub menu to zero width instead of hiding it.
                subMenuBtn.getLayoutParams().width = 0;
            }
        } else {
            subMenuBtn.setVisibility(View.GONE);
        }

        slide = (ToggleButton) mToolBar.findViewById(R.id.tbtn_slide);
        tbtnMarking = (ToggleButton) mToolBar.findViewById(R.id.tbtn_marking);
        mBtnRemoteStart = (ImageButton) mToolBar.findViewById(R.id.btn_remote_start);
        if (isOperationPdf()) {
            slide.setVisibility(View.GONE);
            tbtnMarking.setVisibility(View.GONE);
            mBtnRemoteStart.setVisibility(View.GONE);
        } else {
            // Checked lets pages scroll; unchecked fixes scrolling for cursor mode, and peers
            // receive isCursorMode as the inverse.
            slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPageScrollView.setFixFlag(!isChecked);
                    if (meetingManager.isSendable()) {
                        JSONObject data = new JSONObject();
                        data.put("isCursorMode", !isChecked);
                        meetingManager.sendWs("cursorMode", getContentId(), mCurrentPageNumber, null, data);
                    }

                }
            });
            // Persists the display choice and shows or hides every loaded MarkingView, telling
            // peers.
            tbtnMarking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtil.put(ContentViewActivity.this, "displayMarking", isChecked);
                    ContentViewActivity.this.setMarkingViewVisibility(isChecked);
                }
            });
            mBtnRemoteStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    meetingManager.setPaused(false);
                    if (mPageNumberLayout != null) mPageNumberLayout.setVisibility(View.INVISIBLE);
                    configureRemote();
                    for (MarkingView markingView : mMarkingViewList) {
                        markingView.reLoad();
                    }
                }
            });
        }

        RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mToolBar, params);

        // Search works on PDF text only, so it is hidden for other content even though it was
        // wired above.
        if (!mContentJSON.isPdf()) {
            // 検索対象外の時は非表示にする
            searchBtn.setVisibility(View.GONE);
        }

        // The progress bar is looked up only here, for operation PDFs.
        if (isOperationPdf()) {
            m_progress = (ProgressBar) mToolBar.findViewById(R.id.refresh_prog);
        }

        // リンクコンテンツの種類がpdf・none・otherの場合は、終了ボタン以外のボタンを非表示にする
        if (isLinkedContent) {
            ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
            ContentDto linkedContent = contentDao.getContent(contentId);
            if ("pdf".equals(linkedContent.contentType)
                    || "none".equals(linkedContent.contentType)
                    || "other".equals(linkedContent.contentType)) {
                // Only the exit button stays, restyled as a back button.
                mExitBtn.setBackgroundResource(R.drawable.btn_first_back);
                mLinkOriginalBackBtn.setVisibility(View.GONE);
                mHistoryBtn.setVisibility(View.GONE);
                indexListBtn.setVisibility(View.GONE);
                mBtnMeetingRoomSetting.setVisibility(View.GONE);
                searchBtn.setVisibility(View.GONE);
                markingBtn.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                bookmarkBtn.setVisibility(View.GONE);
                subMenuBtn.setVisibility(View.GONE);
                tbtnMarking.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
            }
        }

        if (isCollaboration) {
            // 共同編集時の場合はツールバーをアレンジする
            // 履歴一覧ボタンを非表示
            mHistoryBtn.setVisibility(View.GONE);
            // 目次ボタンを非表示
            indexListBtn.setVisibility(View.GONE);
            // 検索ボタンを非表示
            searchBtn.setVisibility(View.GONE);
            // マーキングボタンの位置を右端に変更
            RelativeLayout.LayoutParams chatMarkParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            chatMarkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            chatMarkParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            chatMarkParam.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
            markingBtn.setLayoutParams(chatMarkParam);
            // しおりボタンを非表示
            bookmarkBtn.setVisibility(View.GONE);
            // サブメニューボタンを非表示
            subMenuBtn.setVisibility(View.GONE);
            // タイトルを非表示
            titleView.setVisibility(View.GONE);

        }
    }


    /**
     * マーキングレイアウトを表示・非表示切り替え時、受信側送信処理
     *
     * @param isDisplay trueの時表示、falseの時非表示
     */
    private void setMarkingViewVisibility(boolean isDisplay) {
        // Applies to every loaded page, then broadcasts VISIBLE or INVISIBLE; peformRemoteMarking
        // calls this same method on the receiving side.
        for (MarkingView markingView : mMarkingViewList) {
            if (isDisplay)
                markingView.setVisibility(View.VISIBLE);
            else
                markingView.setVisibility(View.GONE);
        }
        if (meetingManager.isSendable()) {
            JSONObject data = new JSONObject();
            data.put("action", isDisplay ? "VISIBLE" : "INVISIBLE");
            meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, data);
        }
    }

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
        // Draws the enlarged seek-bar thumbnail bubble: a rounded box mLThumViewSize wide and
        // mLThumViewSize + offSet high, a 10-pixel pointer below it centered at a_iX, the 1-based
        // page label and the thumbnail, placed at margin (x, y). With size 400 and offSet 40 the
        // bitmap is 400 by 450.
        Bitmap bm = Bitmap.createBitmap(mLThumViewSize, mLThumViewSize + offSet + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint backPaint = new Paint();
        backPaint.setColor(0xd025120c);
        backPaint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, mLThumViewSize, mLThumViewSize + offSet);
        canvas.drawRoundRect(rect, 10, 10, backPaint);

        // 三角形を描画
        Path path = new Path();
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
        // Centers the label by assuming about 8 pixels per character at text size 15, e.g. "Page
        // 12" (7 chars) starts 28 pixels left of center; landscape lifts it 13 pixels.
        canvas.drawText(str,
                mLThumViewSize / 2 - str.length() * 4,
                mLThumViewSize + offSet / 2 - (isLandscapeView ? 13 : 0), textPaint);

        // サムネイル画像描画
        thumbImg.draw(canvas);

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
        // Does nothing when no thumbnail is shown; the drawable is cleared before the view is
        // removed.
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
        // Used on a back-key exit: stops sound and video and lets the screen turn off again.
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
        // The back key unwinds one layer at a time: enlarged video, marking editor (save dialog),
        // questionnaire dialog, full-screen video, then leaving. A subscriber is asked to confirm
        // leaving the meeting. Every back-key path returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d("ContentViewActivity", "KeyEvent.KEYCODE_BACK");
            // Stores the current operation id under syncTargetOperationId before handling the key.
            if (mOperationId != null && mOperationId > -1) {
                putUserPref("syncTargetOperationId", mOperationId.longValue());
            }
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
            if (meetingManager.isSubscribed()) {
                showMeetingExitDialog();
                return false;
            }
                // Sound and video stop and the finish flag is raised before the screen changes.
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
        // Pauses the page reading log only when DeviceInfo reports the app not in the foreground,
        // not when another of its screens covers this one.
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
        // Stops media, clears the object-to-view and popup maps, ends the page reading log, then
        // after super.onDestroy releases the page views, unbinds the view tree, lets the screen
        // sleep and cancels the image provider's work.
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

    /**
     * Walks pages from last to first so removing a child does not shift those still to visit; each
     * PDFPageView releases its render resources before its page container is emptied and detached.
     * An error is toasted but the seek bar is still destroyed.
     */
    private void removeViews() {

        try {

            if (mContentWrapLayout != null) {

                int pageCount = mContentWrapLayout.getChildCount();
                for (int i = pageCount - 1; i >= 0; i--) {
                    View child = mContentWrapLayout.getChildAt(i);
                    if (child instanceof RelativeLayout) {
                        RelativeLayout rl = (RelativeLayout) child;
                        Logger.v("ContentViewActivity", "memory:[removePage]:pageNumber=%s, instance=%s",
                                    rl.getId(), rl);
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
        // Every touch passes here first. Blocked entirely while touchFlg is set; otherwise PDF
        // rendering pauses during handling, the cursor overlay sees the event, children receive
        // it, and unless marking or an enlarged video is active the gesture detector runs. On
        // ACTION_UP after a drag the page turns when the drag exceeded mMinDistance, else it snaps
        // back.
        boolean result = true;
        try {

            // Returning false drops the whole gesture while pages are built or a jump is
            // scrolling.
            if (touchFlg)
                return false;

            Logger.d("ContentViewActivity", "[dispatchTouchEvent]:start");

            if (mPdfImageProvider != null) {
                // 残りの非同期処理を止める
                mPdfImageProvider.setPauseTask(true);
            }

            Logger.d("ContentViewActivity", "isVideoMax" + isVideoMax);


            // Cursor drawing and broadcast see every event, including those the children consume.
            mMainLayout.drawCursor(event.getAction(), event.getX(), event.getY());

            try {
                super.dispatchTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // A multi-touch "pointerIndex out of range" error from the view tree is logged and
                // ignored; any other IllegalArgumentException reaches the outer catch.
                if(e.getMessage() != null && e.getMessage().contains("pointerIndex out of range")){
                    Logger.w("ContentViewActivity", "[dispatchTouchEvent] event" + event.toString() + " Exception=" + e.toString());
                }else {
                    throw e;
                }
            }

            // The marking editor and enlarged video own the gesture, so the page strip must not
            // move.
            if (isMarking || isVideoMax) {
                return true;
            }

            // Masking removes the pointer index bits so pointer-up of any finger matches.
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;

            // PointerUp
            // ポインタが離れた時間を記録
            if (actionMask == MotionEvent.ACTION_POINTER_UP) {
                Logger.d("ContentViewActivity", "[dispatchTouchEvent]:action=" + actionMask);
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
            // The finally block resumes rendering on every path, including the early touchFlg
            // return inside the try.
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
        // Shows or hides the toolbar and, with several pages, the seek bar; a following subscriber
        // never gets the bar. Showing builds the seek-bar thumbnails, centers the current page,
        // syncs the bookmark icon and marking toggle with the current page, and refreshes the page
        // number; hiding drops the large thumbnail.
        Logger.d("ContentViewActivity", "[setToolbarVisable]:isVisable=" + isVisable);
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

            // The marking toggle is shown only when the current page's MarkingView reports saved
            // marking.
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

            // Collaboration keeps bookmark, page number and seek bar hidden even when the toolbar
            // shows.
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

        // With a single page only the toolbar changes, since the other two views do not exist.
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
        // Showing the toolbar for a task hides the operation home, task list and meeting exit
        // buttons and, on large screens, brings the toolbar in front; hiding restores the first
        // two, and the exit button only while still sending.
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
        // Shows a 1-based counter, e.g. page index 4 of 12 reads "5 / 12".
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
        // Ignored while a task or questionnaire is open. When zoomed, non-operation PDFs toast the
        // scale as a percentage; otherwise the toolbar toggles.
        if (isOpenedOperationTask) {
            return;
        }

        if (isEnquete) {
            return;
        }
        Logger.d("ContentViewActivity", "[singleTapMotion]:isOnClick=false");

        if (mPageScrollView.isZooming()) {
            if (!isOperationPdf) {
                ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
                if (zoomRelativeLayout == null) {
                    Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                    return;
                }

                float f = mShowPageLayout.get(mCurrentPageNumber).getScaleFactor();
                // e.g. a scale factor of 2.5 shows "250%".
                int per = (int) (f * 100);

                Toast.makeText(getApplicationContext(),
                        String.format("%d%%", per), Toast.LENGTH_SHORT).show();
            }
        } else {
            TranslateAnimation toolBarAnimation;
            // A subscribing collaborator never gets the toolbar shown; in every other case a tap
            // on a hidden bar shows it and a tap on a visible one hides it.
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
        // Neighbour pages pass false, so they never bring the task overlay to the front.
        addPageView(pageNum, false);
    }

    /** 編集画面とビューアのサイズ差吸収 */
    private static class PDFAuthoringSize {
        /**
         * Editor viewport sizes: 768 by 1004 for portrait and square pages, 1024 by 748 for
         * landscape pages.
         */
        private static final float EDIT_VIEW_PORT_WIDTH = 768;
        private static final float EDIT_VIEW_PORT_HEIGHT = 1004;
        private static final float EDIT_VIEW_LAND_WIDTH = 1024;
        private static final float EDIT_VIEW_LAND_HEIGHT = 748;

        public float width;
        public float height;
        /**
         * Fits the page into the editor viewport keeping its aspect ratio: a 612 by 792 portrait
         * page gets min(768/612, 1004/792) = min(1.255, 1.268) = 1.255, about 768 by 994.
         */
        public PDFAuthoringSize(Size pdfSize){
            float editScreenWidth,editScreenHeight;
            if(pdfSize.width > pdfSize.height){
                //is land
                editScreenWidth = EDIT_VIEW_LAND_WIDTH;
                editScreenHeight = EDIT_VIEW_LAND_HEIGHT;
            }else{
                //is port or square
                editScreenWidth = EDIT_VIEW_PORT_WIDTH;
                editScreenHeight = EDIT_VIEW_PORT_HEIGHT;
            }

            float resizeScale = Math.min(editScreenWidth / pdfSize.width, editScreenHeight / pdfSize.height);
            width = pdfSize.width * resizeScale;
            height = pdfSize.height * resizeScale;
        }
    }

    /** ページのレイアウトを作成して追加 */
    private void addPageView(int pageNumber, boolean addOperationTaskToFront) {
        // Out-of-range pages are ignored, so callers may pass current ± 1 at either end of the
        // document.
        if (pageNumber < 0 || mAllPageCount <= pageNumber) {
            return;
        }

        Logger.v("ContentViewActivity", "[addPageView]start:page=%s", pageNumber);

        // 画像サイズが利用可能なメモリ量に収まるか判定
        boolean isAsyncLoadingPageFlg;
        // Example: on a 1080 by 1920 screen two ARGB screen buffers cost 1080*1920*4*2 =
        // 16,588,800 bytes; if that plus the page's decoded images stays under
        // availableImageBytePerPage, buttons load full bitmaps in ARGB_4444, otherwise bitmaps
        // resized to the object in ARGB_8888. The flag only chooses that mode.
        if(calcImageSize(pageNumber) +  mDisplaySize.width * mDisplaySize.height * 4 *2 < availableImageBytePerPage){
            isAsyncLoadingPageFlg = true;
        }else{
            isAsyncLoadingPageFlg = false;
        }

        // 各ページのレイアウト作成(このレイアウト内にPageView及びZoomRelativeLayoutが含まれる)
        RelativeLayout pageLayout = new RelativeLayout(this) {
            @Override
            public void removeView(View view) {
                if(view instanceof PDFPageView){
                    Logger.v("ContentViewActivity","pageLayout.removeView");
                }
                super.removeView(view);
            }
        };
        // The action entry is created before any object is added, because addVideo, addChangeImage
        // and the others look it up by page number.
        mPageActionList.add(new PageActionList(pageNumber));
        // Removing a child from the page container frees it: PDF views release render resources
        // and groups drop their children.
        pageLayout.setOnHierarchyChangeListener(new RelativeLayout.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if(child instanceof PDFPageView){
                    Logger.v("ContentViewActivity","pageLayout.onChildViewRemoved:PDFPageView:%s",pageNumber);
                    ((PDFPageView)child).releaseResources();
                }else if(child instanceof ViewGroup){
                    Logger.v("ContentViewActivity","pageLayout.onChildViewRemoved:ViewGroup:%s",pageNumber);
                    ((ViewGroup)child).removeAllViews();
                }
            }
        });
        // The container's id is the page number; removePage finds it by that id.
        pageLayout.setId(pageNumber);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mDisplaySize.width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The left margin places the page in its slot: page 3 on a 1080-pixel screen starts at x =
        // 3240.
        layoutParams.setMargins(pageNumber * mDisplaySize.width, 0, 0, 0);
        // 各レイアウトをコンテナに追加
        mContentWrapLayout.addView(pageLayout, layoutParams);

        
       //pdfコンテンツの場合
        PageView pageView; // PageView or PDFPageView
        Size pdfPageSize = null; // ページサイズ(PDF以外は本体ファイルのサイズ)
        if (mContentJSON.isPdf()) {

            //pdfのページサイズの取得
            try{
                pdfPageSize = new Size(mFoxitPdfCore.getPageSize(pageNumber));
            }catch (PDFException e){
                Logger.e("ContentViewActivity","getPageSize fail",e);
            }
            // When a PDF page size cannot be read, the empty container and the action entry stay,
            // but the page is never registered in mShowPageLayout.
            if(pdfPageSize == null){
                return;
            }

            PDFPageView pageView1 = new PDFPageView(this, mFoxitPdfCore, mPdfImageProvider, pdfPageSize, pageNumber, mDisplaySize, pageLayout,contentId, isOperationPdf);
            pageView1.setPage();


            pageView = pageView1;

        } else { // pdf以外

            pdfPageSize = mBaseFileSize;
            pageView = new PageView(this, mBaseFileSize, pageNumber, mDisplaySize.width, mDisplaySize.height, pageLayout,false);

            // 背景画像を設定
            Bitmap initBitmap = createBackgroundForNoFile(pageView.getInitSize());
            pageView.setImageBitmap(initBitmap);
        }
        pageLayout.addView(pageView, mDisplaySize.width, mDisplaySize.height);


        // アクションレイヤーの追加
        ZoomRelativeLayout zoomRelativeLayout = new ZoomRelativeLayout(this, isOperationPdf());
        zoomRelativeLayout.setPageSize(pdfPageSize);
        zoomRelativeLayout.setPageNumber(pageNumber);
        zoomRelativeLayout.setContentDto(mContentDto);
        zoomRelativeLayout.setPageMargin(mDisplaySize.width, mDisplaySize.height);
        zoomRelativeLayout.setPageScrollView(mPageScrollView);
        PDFAuthoringSize authoringSize = new PDFAuthoringSize(pdfPageSize);
        // Maps editor coordinates to the screen: the 768 by 994 page above on a 1080 by 1920
        // screen gives min(1080/768, 1920/994) = min(1.406, 1.932), about 1.406.
        float authoringScale = Math.min(mDisplaySize.width / authoringSize.width, mDisplaySize.height / authoringSize.height);
        zoomRelativeLayout.setAuthoringScale(authoringScale);


        zoomRelativeLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
        // PDF pages take their authored size from pageInfo.json; other content uses the base size
        // for every page.
        if(mPageInfoJSON != null){
            PageInfoJSON.PageInfoJSONData pageInfoJSONData = mPageInfoJSON.getPageData(pageNumber);
            zoomRelativeLayout.setAuthoringPageSize(pageInfoJSONData.pageWidth , pageInfoJSONData.pageHeight);
        }else{
            zoomRelativeLayout.setAuthoringPageSize(mBaseFileSize.width,mBaseFileSize.height);

        }
        // Child order is drawing order: links, page objects, task icons, marking and search
        // highlights last, so later layers sit on top.
        addPDFLinkActionInfo(zoomRelativeLayout, pageNumber);
        addActionInfo(zoomRelativeLayout, pageNumber,isAsyncLoadingPageFlg);

        if (isOperationPdf()) {
            createOperationTaskLayout(zoomRelativeLayout, pageNumber,addOperationTaskToFront);
        }

        // 書き込みレイヤーの追加
        addMarkingView(zoomRelativeLayout, pageNumber);

        // 検索ワードの色付け
        addSearchResult(zoomRelativeLayout, pageNumber);


        if (mContentJSON.isPdf()) {
            zoomRelativeLayout.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams zoomRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplaySize.width,
                mDisplaySize.height);
        zoomRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageLayout.addView(zoomRelativeLayout, zoomRelativeLayoutParams);

        // Registration makes the page reachable for zoom, marking margins, the remote cursor and
        // task icons.
        mShowPageLayout.put(pageNumber, zoomRelativeLayout);

        Logger.v("ContentViewActivity","[addPageView]end:page=%s",pageNumber);
    }

    /**
     * Sums the decoded ARGB_8888 size of every page object's mediaInfo file; objects without
     * mediaInfo or fileName are skipped, and a page without objects returns 0.
     */
    private long calcImageSize(int page){
        long extraImageSize = 0;
        JSONArray imageList = mContentJSON.getPageObject(page);
        if (imageList == null) {
            return extraImageSize;
        }

        //ページ内の画像ファイルの合計サイズを取得する
        List<String> imageFiles = new ArrayList<>();
        for (int i = 0; i < imageList.length(); i++) {
            JSONObject object = imageList.getJSONObject(i);
            try {
                String fileName = object.getJSONObject("mediaInfo").getString("fileName");
                imageFiles.add(mContentDir + "/" + fileName);
            } catch (JSONException e) {
                //ignored;
            }
        }
        return BitmapUtil.getTotalBitmapSize(imageFiles, Bitmap.Config.ARGB_8888);
    }

    /**
     * A negative direct goes back one page, zero or positive goes forward; nothing happens when
     * the scroll view reports it is not scrollable.
     */
    private void scrollToPage(int direct) {
        Logger.v("ContentViewActivity", "[scrollToPage]:direct=%s isScrollable=%s", direct, mPageScrollView.isScrollable());
        if (mPageScrollView.isScrollable()) {
            stopVideo();
            setToolbarVisable(false);
            if (direct < 0) { // 前頁(左)を読み込む
                moveTo(-1);

                Logger.v("ContentViewActivity", "[scrollToPage]:left=%s", mCurrentPageNumber);
            } else { // 次頁(右)を読み込む
                moveTo(1);

                Logger.v("ContentViewActivity", "[scrollToPage]:right=%s", mCurrentPageNumber);
            }
            playPageBGMSound(mCurrentPageNumber);
        }
    }

    private void scrollToPage(float scrollX, float movedX) {
        // direct = start x - end x, so a swipe from 800 to 200 gives 600 and moves forward.
        int direct = (int) (scrollX - movedX);
        scrollToPage(direct);
    }

    /**
     * Turns by page when the target is in range: updates the current page and reading log, may
     * start deferred content BGM, tells peers, schedules removal of the page left behind and
     * addition of the next one ahead, scrolls, and updates the counter and page BGM. Example from
     * page 5 with page = 1: shows 6, removes 4 and adds 7 after the delay; with page = -1: shows
     * 4, removes 6 and adds 3.
     */
    private void moveTo(int page) { // 左と右に何ページめくるべきか
        Logger.d("ContentViewActivity", "mCurrentPageNumber" + mCurrentPageNumber);
        final int previousPage = mCurrentPageNumber;
        final int showPage = mCurrentPageNumber + page;
        if (0 <= showPage && showPage < mAllPageCount) {
            mCurrentPageNumber = showPage;

            ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, previousPage, showPage);

            /*
             *  コンテンツBGMを処理する
             */
            if (contentsBgmFlg && !StringUtil.isNullOrEmpty(contentsBgmFilePath) && !contentBGMPlayer.isPlaying() && !isCollaboration) {
                // コンテンツBGM
                contentBGMPlayer = new ABVMediaPlayer(true);
                try {
                    Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
                    contentBGMPlayer.setDataSource(contentsBgmFilePath);
                    contentBGMPlayer.prepare();
                    contentBGMPlayer.start();
                } catch (IOException e) {
                    Logger.e("ContentViewActivity", "Can't play content BGM", e);
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
                }
            }

            // Peers first end any marking on the old page, then move to the new one.
            if (meetingManager.isSendable()) {
                JSONObject json = new JSONObject();
                json.put("action", "END");
                meetingManager.sendWs("marking", getContentId(), previousPage, null, json);

                meetingManager.sendWs("movePage", getContentId(), showPage, null, null);
            }

            // このページ移動で不要になった不可視なページの内容を削除
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removePage(previousPage - page);
                }
            }, intervalAddOrRemovePage); // ページ削除は遅れて実行する

            // 次ページの内容を補充
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPageView(showPage + page);
                }
            }, intervalAddOrRemovePage); // ページ追加は遅れて実行する


            // 表示したいページにスクロールする
            mPageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mPageScrollView.smoothScrollTo(
                            showPage * mDisplaySize.width, 0);
                }
            });

            setCurrentPageNumber();

            playPageBGMSound(showPage);

            playTapSoundFlg = false; // ページ移動した時は、音をfalseにする
            // Stopping video and showing then hiding the toolbar refreshes the bookmark and
            // marking state for the new page.
            if (moveBtnFlg) {
                stopVideo();
                setToolbarVisable(true);
                setToolbarVisable(false);
                moveBtnFlg = false;
            }

            Logger.d("ContentViewActivity", "[moveTo]:show page=" + showPage);
        } else {
            Logger.d("ContentViewActivity", "### pass move to");
        }
    }

    /** 指定ページの内容を破棄する */
    private void removePage(int pageNumber) {
        // Tears down one page: stops its videos, clears and drops its action entry, forgets its
        // MarkingView, releases and detaches its container, and unregisters it from
        // mShowPageLayout. Out-of-range pages are ignored, and each step skips what is not loaded.
        Logger.i("ContentViewActivity","removePage: " + pageNumber);
        if (pageNumber < 0 || mAllPageCount <= pageNumber) {
            return;
        }

        // -1 when the page has no action entry.
        int index = getPageContentArrayIndex(pageNumber);
        if (0 <= index) {
            if(mPageActionList.get(index).arrayVideoMount != null){
                for (int counter = 0; counter < mPageActionList.get(index).arrayVideoMount.size(); counter++) {
                    mPageActionList.get(index).arrayVideoMount.get(counter).stopVideo();
                }
            }

            if(mPageActionList.get(index).arrayVideoChange != null) {
                for (int counter = 0; counter < mPageActionList.get(index).arrayVideoChange.size(); counter++) {
                    mPageActionList.get(index).arrayVideoChange.get(counter).stopVideo();
                }
            }

            mPageActionList.get(index).clear();
            mPageActionList.remove(index);
        }

        // Only the first MarkingView of the page is removed; the break also avoids continuing
        // after the list shifted.
        for (int index2 = 0; index2 < mMarkingViewList.size(); index2++) {
            if (mMarkingViewList.get(index2).getPageNum() == pageNumber) {
                mMarkingViewList.remove(index2);
                break;
            }
        }

        for (int index3 = 0; index3 < mContentWrapLayout.getChildCount(); index3++) {
            View view = mContentWrapLayout.getChildAt(index3);
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                if (layout.getId() == pageNumber) { // このページ情報のコンテナを削除する
                    Logger.v("ContentViewActivity", "memory:[removePage]:pageNumber=%s, instance=%s", layout.getId(),layout);
                    for (int counter = 0; counter < layout.getChildCount(); counter++) {
                        if(layout.getChildAt(counter) instanceof  PDFPageView){
                            ((PDFPageView)layout.getChildAt(counter)).releaseResources();
                        }
                    }
                    layout.removeAllViews();
                    mContentWrapLayout.removeView(layout);
                    break;
                }
            }
        }

        mShowPageLayout.remove(pageNumber);
    }

    /**
     * Asks the PDF core for match rectangles of mSearchWord on the page and overlays one highlight
     * per match; pages built while no word is set get none.
     */
    private void addSearchResult(ZoomRelativeLayout zoomRelativeLayout, int pageNumber) {
        if (mSearchWord != null && 0 < mSearchWord.length()) {
            Logger.v("ContentViewActivity", "[addSearchResult]:page=%s mSearchWord=%s", pageNumber, mSearchWord);
            List<com.foxit.sdk.common.fxcrt.RectF> result = mFoxitPdfCore.searchPage(pageNumber, mSearchWord);
            if (result != null) {
                for (int index_result = 0, size = result.size(); index_result < size; index_result++) {
                    setSearchResult(zoomRelativeLayout, result.get(index_result));
                }
            }
        }
    }

    /**
     * Converts a PDF rectangle to overlay pixels with the page's PDF scale; PDF y grows upward, so
     * top = display height - rect top * scale. Example: scale 1.5 and rect top 700 on a 1920-high
     * screen give 1920 - 1050 = 870, then the overlay margin is added to left and subtracted from
     * top.
     */
    private void setSearchResult(ZoomRelativeLayout zoomRelativeLayout, com.foxit.sdk.common.fxcrt.RectF textRect) {
        Logger.v("ContentViewActivity", "[setSearchResult]:=%s", textRect);

        float pdfScale = zoomRelativeLayout.getPDFPageScale();

        int width = (int) (textRect.width() * pdfScale);
        int height = (int) (textRect.height() * pdfScale);
        int left = (int)(textRect.getLeft() *pdfScale);
        int top = mDisplaySize.height - (int)(textRect.getTop() * pdfScale);

        // One 10 by 10 tile in the highlight color (the same value as HIGHLIGHT_COLOR) is made
        // once and scaled for each match.
        if (baseBitmap == null) {
            baseBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(baseBitmap);
            Paint paint = new Paint();
            paint.setColor(0x80FF00FF);
            canvas.drawRect(0, 0, 10, 10, paint);
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(baseBitmap, width, height, false);

        ImageView view = new ImageView(this);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.MATRIX);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        ZoomRelativeLayout.ViewMargin marginInZoomRelativeLayout = zoomRelativeLayout.getContentPageMargin();
        layoutParams.setMargins(left +marginInZoomRelativeLayout.left,
                top - marginInZoomRelativeLayout.top, 0, 0);

        Logger.v("ContentViewActivity","[setSearchResult]:=%s",layoutParams);
        zoomRelativeLayout.addView(view, layoutParams);

    }

    /** pdfLink情報を配置 */
    private void addPDFLinkActionInfo(ZoomRelativeLayout zoomRelativeLayout, final int pageNumber) {
        // Adds one button per link listed for the page in link.json, which numbers pages from 1,
        // hence pageNumber + 1 and destPageNumber - 1. Kind 0 jumps within the document; kind 1
        // opens mail for mailto: URIs or the web view otherwise; any other kind gets a button
        // without action.
        Logger.d("ContentViewActivity", "[addPDFLinkActionInfo]:page=" + pageNumber);
        if(mPDFLinkJSON == null)return;
        JSONArray pdfLinkInfo = mPDFLinkJSON.getPageObject(pageNumber + 1);
        if (pdfLinkInfo == null) {
            return;
        }

        ZoomRelativeLayout.ViewMargin contentMargin = zoomRelativeLayout.getContentPageMargin();
        for (int i = 0; i < pdfLinkInfo.length(); i++) {
            try {
                ActionButton action = new ActionButton(getApplicationContext());
                // The contract setting decides whether link areas are tinted or transparent.
                if (AbstractLogic.getLogic(ContractLogic.class).getPdfLinkDisp()) {
                    // 管理者PDFリンク可視判定
                    action.setBackgroundColor(Color.parseColor("#304ABFD3"));
                } else {
                    action.setBackgroundColor(Color.TRANSPARENT);
                }
                JSONObject object = pdfLinkInfo.getJSONObject(i);

                // Link rectangles are in authored units and are scaled and offset like page
                // objects.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( zoomRelativeLayout
                        .getResizedForDisplayScale(object.getInt("linkLocationWidth")),
                        zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationHeight")));
                layoutParams.setMargins(contentMargin.left + zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationX")),
                        contentMargin.top + zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationY")), 0, 0);
                action.setLayoutParams(layoutParams);
                zoomRelativeLayout.addView(action);

                final int destPageNumber = object.getInt("destPageNumber") - 1;
                final String destURI = object.getString("destURI");
                final String mailAddress;

                switch (object.getInt("linkKind")) {
                case 0: // InDocumentLink
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            jumpToPage(destPageNumber);
                        }
                    });
                    break;
                case 1: // URIリンク
                    // Only URIs longer than the mailto: prefix count as mail; a bare "mailto:"
                    // goes to the web view.
                    if (((destURI.length() > "mailto:".length())
                            && ("mailto:".equals(destURI.substring(0, "mailto:".length()))))) { // URIがメールアドレスの場合
                        mailAddress = destURI.substring("mailto:".length(), destURI.length());
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendEmail("", mailAddress);
                            }
                        });
                    } else { // URIがmailAddress以外の場合
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Protocol "0" opens the in-app web view; peers receive the URL
                                // and, as browser, whether it starts with https.
                                showWebView(destURI, "0", pageNumber, 0, -1);

                                if (meetingManager.isSendable()) {
                                    JSONObject json = new JSONObject();
                                    json.put("url", destURI);
                                    json.put("browser",destURI.startsWith("https"));
                                    meetingManager.sendWs("linkUrlAction", getContentId(),
                                            pageNumber, null, json);
                                }
                            }
                        });
                    }

                }
            } catch (JSONException e) {
                // A bad link only toasts its page and index; the loop continues with the next
                // link.
                Logger.e("ContentViewActivity", "addPDFLinkActionInfo error. pageNumber=" + pageNumber + " i=" + i, e);
                handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + i));
            } catch (Exception e) {
                Logger.e("ContentViewActivity", "error", e);
                ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Creates one view or action per page object by media type, skipping enquete, exam and quiz
     * objects whose service options are off. Triggers are collected and wired after all other
     * objects, because addTigger looks for its target image or video among what is already added.
     * A bad object only toasts and the loop goes on.
     */
    private void addActionInfo(ZoomRelativeLayout contentPageView, int pageNumber, boolean imageMemory) {
        Logger.d("ContentViewActivity", "[addActionInfo]:page=" + pageNumber);
        JSONArray objectList = mContentJSON.getPageObject(pageNumber);

        if (objectList != null) {
            List<PageObjectJSON> triggerList= new ArrayList<PageObjectJSON>();
            for (int i = 0; i < objectList.length(); i++) {
                try {
                    final PageObjectJSON pageObject = new PageObjectJSON(objectList.getJSONObject(i));
                    pageObject.setPageNumber(pageNumber);
                    switch (pageObject.getMediaType()) {
                        case 1:
                            Logger.v("ContentViewActivity", "BUTTON_TYPE");
                            if (isShowable(pageObject)) {
                                addButton(contentPageView, pageObject, imageMemory, i);
                            }
                            break;
                        case 2:
                            Logger.v("ContentViewActivity", "VIDEO_TYPE");
                            addVideo(contentPageView, pageObject);
                            break;
                        case 3:
                            Logger.v("ContentViewActivity", "MUSIC_TYPE");
                            addMusic(contentPageView, pageObject);
                            break;
                        case 4:
                            Logger.v("ContentViewActivity", "CHANGE_IMAGE_TYPE");
                            addChangeImage(contentPageView, pageObject);
                            break;
                        case 5:
                            Logger.v("ContentViewActivity", "CHANGE_VIDEO_TYPE");
                            addChangeVideo(contentPageView, pageObject);
                            break;
                        case 6:
                            Logger.v("ContentViewActivity", "TRIGGER_TYPE");
                            triggerList.add(pageObject);
                            break;
                        case 7:
                            Logger.v("ContentViewActivity", "RICH_TEXT_TYPE");
                            addRichText(contentPageView, pageObject);
                            break;
                        case 8:
                            Logger.v("ContentViewActivity", "VIEW3D_TYPE");
                            addView3D(contentPageView, pageObject);
                            break;
                        case 9:
                            Logger.v("ContentViewActivity", "HTML_TYPE");
                            addButton(contentPageView, pageObject, imageMemory, i);
                            break;
                        case 11:
                            Logger.v("ContentViewActivity", "ENQUETE_TYPE");
                            if(ABVDataCache.getInstance().serviceOption.isEnquete()) {
                                addButton(contentPageView, pageObject, imageMemory, i);
                            }
                            break;
                        case 12:
                            Logger.v("ContentViewActivity", "EXAM_TYPE");
                            if(ABVDataCache.getInstance().serviceOption.isExam()) {
                                addButton(contentPageView, pageObject, imageMemory, i);
                            }
                            break;
                        case 13:
                            Logger.v("ContentViewActivity", "QUIZ_TYPE");
                            if(ABVDataCache.getInstance().serviceOption.isQuiz()) {
                                addButton(contentPageView, pageObject, imageMemory, i);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    Logger.e("ContentViewActivity", "addActionInfo error. pageNumber=" + pageNumber + " i=" + i, e);
                    handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + i));
                }
            }

            // トリガーは他のオブジェクトの追加後に設定する
            for (int j = 0; j < triggerList.size(); j++) {
                try {
                    addTigger(contentPageView, triggerList.get(j));
                } catch (Exception e) {
                    Logger.e("ContentViewActivity", "addActionInfo error. pageNumber=" + pageNumber + " j=" + j, e);
                    handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + j));
                }
            }
        }

        // Added last for every page, with or without objects.
        contentPageView.addMemo();
    }

    /**
     * Action types 12, 14 and 15 depend on the enquete, exam and quiz service options; every other
     * type is shown.
     */
    private boolean isShowable(PageObjectJSON pageObject) {
        switch (pageObject.getActionInfo().getActionType()) {
            case 12:
                return ABVDataCache.getInstance().serviceOption.isEnquete();
            case 14:
                return ABVDataCache.getInstance().serviceOption.isExam();
            case 15:
                return ABVDataCache.getInstance().serviceOption.isQuiz();
            default:
                return true;
        }
    }

    /**
     * Builds the button, labels media types 11 to 13, and routes clicks to handleAction; JSON
     * errors are toasted with page and object index.
     */
    private void addButton(final ZoomRelativeLayout contentPageView, final PageObjectJSON pageObject, final boolean imageMemory,final int i) {
        Logger.d("ContentViewActivity", "[addButton]:type=" + pageObject.getActionInfo().getActionType());

        ZoomRelativeLayout.ViewMargin margin = contentPageView.getContentPageMargin();
        Logger.d("ContentViewActivity","addButton.margin=%s",margin);

        ActionButton imgBtn = makeActionButton(pageObject, margin, imageMemory, contentPageView);

        // アンケート、テスト、クイズ
        if(pageObject.getMediaType() == 11
            || pageObject.getMediaType() == 13
            || pageObject.getMediaType() == 12)
        {
            String typeStr = null;
            if (pageObject.getMediaType() == 11) {
                typeStr = getRString(R.string.enquete);
            } else if (pageObject.getMediaType() == 12) {
                typeStr = "EXAM";
            } else if (pageObject.getMediaType() == 13) {
                typeStr = "QUIZ";
            }
            imgBtn.setText(typeStr);
            contentPageView.addView(imgBtn);
        }
        else {
            contentPageView.addView(imgBtn);
        }

        final int pageNumber = pageObject.getPageNumber();
        imgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    handleAction(((ActionButton) v), pageObject);
                } catch (JSONException e) {
                    Logger.e("ContentViewActivity", "handleAction error. pageNumber=" + pageNumber + " i=" + i, e);
                    handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + i));
                }
            }
        });
    }

    /**
     * Creates the tap area for an object, registered in objectIdButtonMap for remote clicks unless
     * its action type is 6, the mail action. Media 11 to 13 get a fixed background, media 9 its
     * HTML preview image or a default icon, others their mediaInfo image. noScalingBitmap true
     * loads the full image in ARGB_4444, false loads it resized to the object in ARGB_8888;
     * running out of memory leaves the button without image.
     */
    private ActionButton makeActionButton(PageObjectJSON pageObjectData, ZoomRelativeLayout.ViewMargin margin, boolean noScalingBitmap, ZoomRelativeLayout contentPageView) {
        LocationJSON locationData = pageObjectData.getLocation();

        final ActionButton imgBtn = new ActionButton(getApplicationContext());
        if (pageObjectData.getActionInfo().getActionType() != 6) {
            objectIdButtonMap.put(pageObjectData.getActionInfo().getObjectId(), imgBtn);
        }
        imgBtn.setBackgroundColor(getRColor(AppColor.getTransparent()));

        if(pageObjectData.getMediaType() == 11
                || pageObjectData.getMediaType() == 13
                || pageObjectData.getMediaType() == 12)
        {
            imgBtn.setImageResource(R.drawable.htmlback);
        }
        else if(pageObjectData.getMediaType() == 9) {
            String bitmapFile = contentLogic.getHtmlImagePath(getContentId(), pageObjectData.getActionInfo().getHtml());

            try {
                if (StringUtil.isNullOrEmpty(bitmapFile)) {
                    imgBtn.setImageResource(R.drawable.btn_html);
                } else if (noScalingBitmap) {
                    imgBtn.setBackgroundDrawable(new BitmapDrawable(getResources(),
                            BitmapUtil.getBitmap(bitmapFile, Bitmap.Config.ARGB_4444)));

                } else {
                    imgBtn.setBackgroundDrawable(new BitmapDrawable(getResources(),
                            BitmapUtil.getResizedBitmap(bitmapFile,
                                pageObjectData.getLocation().getWidth(),
                                pageObjectData.getLocation().getHeight(),
                                Bitmap.Config.ARGB_8888)));
                }
            } catch (OutOfMemoryError e) {
                Logger.e("ContentViewActivity", "imgBtn.setBackgroundDrawable/setImageResource failed.", e);
                ABVToastUtil.showMakeText(getApplicationContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
            }
        }
        else
        {
            Logger.v("ContentViewActivity", "[makeActionButton]:ELSE=%s", pageObjectData.getMediaType());
            String buttonFileName = pageObjectData.getMediaInfo().getFileName();
            if (buttonFileName != null) {

                String bitmapFileName = mContentDir + "/" + buttonFileName;
                try {
                    if (noScalingBitmap) {
                        imgBtn.setBackgroundDrawable(new BitmapDrawable(
                                getResources(), BitmapUtil.getBitmap(
                                        bitmapFileName,
                                        Bitmap.Config.ARGB_4444)));

                    } else {
                        imgBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil
                                .getResizedBitmap(bitmapFileName,
                                        pageObjectData.getLocation().getWidth(),
                                        pageObjectData.getLocation().getHeight(),
                                        Bitmap.Config.ARGB_8888)));
                    }
                } catch (OutOfMemoryError e) {
                    Logger.e("ContentViewActivity", "imgBtn.setBackgroundDrawable failed.", e);

                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
                }
            }
        }

        // ボタンに合わせてエリアにもマージンを設定する
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                contentPageView.getResizedForDisplayScale(locationData.getWidth()),
                contentPageView.getResizedForDisplayScale(locationData.getHeight()));

        params.setMargins(margin.left + contentPageView.getResizedForDisplayScale(locationData.getX()),
                        margin.top + contentPageView.getResizedForDisplayScale(locationData.getY()),
                        0,
                        0);

        imgBtn.setLayoutParams(params);

        return imgBtn;
    }

    /*
     * アクションを行うためのボタンがクリックされたときに、それに紐づくアクション情報を処理する
     *
     * @param v 押されたボタン
     * @param pageObject 紐づくアクション情報
     */
    private void handleAction(final ActionButton v, final PageObjectJSON pageObject) throws JSONException {

        // Runs a tapped object's action. Video and tap sound are refused during collaboration;
        // peers are told except for mail and content-jump actions; an object log row is written
        // except for tap sound, which logs inside playTapSound. Type 10 opens another content only
        // inside the same common or related group; 11 opens HTML; 12, 14 and 15 open
        // questionnaires, exams and quizzes, refusing when the reply limit is used up.
        final ActionInfoJSON actionInfo = pageObject.getActionInfo();
        final int pageNumber = pageObject.getPageNumber();

        if (actionInfo.getActionType() == 1 ||
                actionInfo.getActionType() == 2) {

            // 共有中は、閲覧のみの許可
            if (isCollaborationConnected()) {
                return ;
            }
        }

        if (meetingManager.isSendable()) {
            if (actionInfo.getActionType() != 6 && actionInfo.getActionType() != 10) {
                meetingManager.sendWs("action", getContentId(), pageNumber, actionInfo.getObjectId(), null);
            }
        }

        // Stays -1 for tap sound, which inserts its own log when a new player starts.
        int contentObjectLogId = -1;
        if (actionInfo.getActionType() != 2) {
            contentObjectLogId = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);
        }

        switch (actionInfo.getActionType()) {
            case 2:
                playTapSound(mContentDir + "/" + actionInfo.getMusicFileName(), pageObject);
                break;
            case 1:
                stopSound();
                stopVideo();
                showVideoView(mContentDir + "/" + actionInfo.getVideoFileName(), pageNumber,  actionInfo.getObjectId(), contentObjectLogId);
                break;
            case 3:
                showWebView(actionInfo.getLinkUrl(), actionInfo.getBrowserType(), pageNumber, actionInfo.getObjectId(), contentObjectLogId);
                break;
            case 4:
                // プレビュー画像の設定を渡す
                showPreview(actionInfo.getPreviewImages(), actionInfo.getObjectId(), contentObjectLogId);
                break;
            case 8:
                showBalloon(actionInfo.getContentHTML(), pageNumber, actionInfo.getObjectId());
                break;
            case 5:
                Logger.d("ContentViewActivity", "JUMPPAGE_ACTION:" + actionInfo.getJumpPage());
                 // 0始まりのページ位置に変換
                jumpToPage(actionInfo.getJumpPage() - 1);
                break;
            case 6:
                sendEmail(actionInfo.getEmailSubject(), actionInfo.getEmailAddress());
                break;
            case 10:
                // During any meeting collaboration, jumping to another content is refused with a
                // message.
                if (meetingManager.isCollaboration()) {

                    final ABookAlertDialog nonTargetMeetingContentDialog = AlertDialogUtil.createAlertDialog(ContentViewActivity.this, R.string.app_name);
                    nonTargetMeetingContentDialog.setCancelable(false);
                    nonTargetMeetingContentDialog.setMessage(isCollaboration ? R.string.msg_non_target_document_collaboration_content : R.string.msg_non_target_meeting_content);
                    nonTargetMeetingContentDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nonTargetMeetingContentDialog.dismiss();
                        }
                    });
                    nonTargetMeetingContentDialog.show();
                } else {
                    final long jumpContentId = actionInfo.getContentId();

                    // From common content only other common content may be opened; from related
                    // content only content related to the same operation; other content may open
                    // anything that passes checkContent.
                    boolean isCommonContent = ActivityHandlingHelper.getInstance().isExistCommonContent(getContentId());
                    if (isCommonContent) {
                        if (!ActivityHandlingHelper.getInstance().isExistCommonContent(jumpContentId)) {
                            ABVToastUtil.showMakeText(getApplicationContext(),
                                    PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_not_common_content,
                                            getUserPref("resourcePatternType", 0)), Toast.LENGTH_SHORT);
                            break;
                        }
                    } else {
                        boolean isRelatedContent = ActivityHandlingHelper.getInstance().isExistRelatedContent(getContentId(), mOperationId);
                        if (isRelatedContent) {
                            if (!ActivityHandlingHelper.getInstance().isExistRelatedContent(jumpContentId, mOperationId)) {
                                ABVToastUtil.showMakeText(getApplicationContext(),
                                        PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_not_related_content,
                                                getUserPref("resourcePatternType", 0)), Toast.LENGTH_SHORT);
                                break;
                            }
                        }
                    }

                    try {
                        // checkContent must pass before the return point is recorded and the
                        // target viewer started.
                        if (ActivityHandlingHelper.getInstance().checkContent(jumpContentId, (int) actionInfo.getPageNo())) {
                            getABVUIDataCache().setReturnContentIdList(jumpContentId, (int) actionInfo.getPageNo());
                            // 与えられたContentIDより表示させるActivityを選択
                            if (isLinkedContent) {
                                // Both linked and other content open at the page given by the
                                // action.
                                ActivityHandlingHelper.getInstance().startContentActivityForLinkedConent(mOperationId, jumpContentId, (int) actionInfo.getPageNo());
                            } else {
                                ActivityHandlingHelper.getInstance().startContentActivity(jumpContentId, (int) actionInfo.getPageNo());
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("ContentViewActivity", "startContentActivity failed.", e);
                        ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                    }
                }
                break;
            case 11:

                // preViewFlg makes the next sound request return without playing while the HTML
                // screen is open.
                preViewFlg=true;
            {
            String htmleFilePath = contentLogic.getHtmleFilePath(getContentId(),actionInfo.getHtml(), true);
            ActivityHandlingHelper.getInstance().startHTMLWebActivity(this, null, htmleFilePath, getContentId(), 200, pageNumber, actionInfo.getObjectId(), contentObjectLogId,readingLogId);
        }
            break;

        default:
            switch (actionInfo.getActionType()) {
                case 12:
                case 14:
                case 15:

                // アンケート表示中の場合はReturn
                if(isEnquete) return;

                // An empty enquete path means nothing is attached, so nothing opens.
                if(!actionInfo.getEnquete().equals(""))
                {
                    long contentID = actionInfo.getObjectId();
                    long enqueteID = actionInfo.getEnqueteId();
                    int isLimit   = actionInfo.getReplyLimit();//1:回答回数制限
                    // Reply limit 1 means answers are limited; the stored logic then decides
                    // whether this object, or with saveAs 1 this questionnaire id, was already
                    // answered.
                    boolean isNotSelected = (isLimit==1) ? true : false;

                    if (isNotSelected) {
                        try {
                            EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);
                            isNotSelected = enqueteLogic.getLimitEnquete(getContentId(), contentID);
                            if (actionInfo.getSaveAs() == 1)
                            {
                                isNotSelected = enqueteLogic.getCheckEnqueteId(getContentId(), enqueteID) || isNotSelected;
                            }

                            if(isNotSelected)
                            {
                                String type    = null;
                                String message = null;

                                switch (actionInfo.getActionType()) {
                                    case 12:
                                        type    = getRString(R.string.enquete);
                                        message = getRString(R.string.enquete_over);
                                        break;

                                    case 15:
                                        type    = getRString(R.string.quiz);
                                        message = getRString(R.string.quiz_over);
                                        break;

                                    case 14:
                                        type    = getRString(R.string.exam);
                                        message = getRString(R.string.exam_over);
                                        break;
                                }

                                final ABookAlertDialog filterDialog = AlertDialogUtil.
                                        createAlertDialog(this, type);
                                filterDialog.setMessage(message);
                                filterDialog.setNegativeButton(R.string.confirm, null);
                                filterDialog.show();

                                return;
                            }
                        } catch (Exception e) {
                            // A failure in the limit check only toasts, and the questionnaire
                            // still opens below.
                            Logger.e("Enquete service fail", e);
                            ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
                        }
                    }

                    // A saved questionnaire layout is attached again as is, keeping its answers on
                    // screen.
                    if (actionInfo.getSaveAs() == 1 && enqueteMap.containsKey(actionInfo.getEnqueteId())) {

                        setToolbarVisable(false);
                        isEnqueteOpening = true;
                        enqueteLayout = enqueteMap.get(actionInfo.getEnqueteId());

                        mMainLayout.addView(enqueteLayout);
                        isEnquete = true;
                    } else {
                        try {
                            showEnqueteLayout(null, actionInfo);
                        } catch (JSONException e) {
                            Logger.e("showEnqueteLayout failed. pageNumber=" + pageNumber, e);
                            handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber));
                        } catch (Exception e) {
                            Logger.e("showEnqueteLayout failed.", e);
                            handleErrorMessageToast(R.string.ERROR);
                        }
                    }
                }
                break;
            }
            break;
        }
    }

	public void jumpToPage(final int jumpPage) {
		// Stops video and logs the move before the checks, so a no-op jump is logged too. The jump
		// is ignored when already on the page or while touchFlg blocks input; otherwise rendering
		// restarts at the target, pages are rebuilt around it, zoom resets, and touchFlg is
		// cleared inside the posted scroll.
		stopVideo();
		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, mCurrentPageNumber, jumpPage);
		Logger.i("ContentViewActivity", "[jumpToPage]:start=" + jumpPage + ", childCount=" + mContentWrapLayout.getChildCount());
		if (jumpPage != mCurrentPageNumber && !touchFlg) {
			touchFlg = true;
			if (mPdfImageProvider != null) {
				// Pending renders for the old pages are cancelled and the target page is queued
				// first.
				mPdfImageProvider.cancelAll(true);
				mPdfImageProvider.createImage(contentId, jumpPage, mDisplaySize);
			}
			addOrRemovePages(jumpPage);
			mPageScrollView.setZoomingFlag(false);
			mPageScrollView.post(new Runnable() {
				public void run() {
					mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
					touchFlg = false;
				}
			});
			//シークバー表示中はその場で表示の更新を行う
			if (mToolBar.getVisibility() == View.VISIBLE && mSeekBarLayout != null && mSeekBarLayout.getVisibility() == View.VISIBLE
					) {
				setToolbarVisable(true);
			}

			// Deferred content BGM starts here the same way as in moveTo.
			if (contentsBgmFlg && !StringUtil.isNullOrEmpty(contentsBgmFilePath) && !contentBGMPlayer.isPlaying() && !isCollaboration) {
				contentBGMPlayer = new ABVMediaPlayer(true);
				try {
					Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(contentsBgmFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();
				} catch (IOException e) {
					Logger.e("ContentViewActivity", "Can't play content BGM", e);
					ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
				}
			}
			//ページ数 音
			playPageBGMSound(jumpPage);
			playTapSoundFlg = false;
			setCurrentPageNumber();

			//コラボレーション中は相手の同じページをめくる
			if (meetingManager.isSendable()) {
				meetingManager.sendWs("movePage", getContentId(), jumpPage, null, null);
			}
		}
	}

	/**
	 * Used for jumps from search results, so the target page is always rebuilt and gets highlights
	 * for the new word. Example from 5 to 6: page 6 is removed and rebuilt at once; after 500 ms
	 * pages 5 and 4 are removed and 7 and 5 added. Jumping to the current page rebuilds it and
	 * both neighbours.
	 */
	private void addOrRemoveSearchPages(final int jumpPage) {
		final int currentPage = mCurrentPageNumber;
	    mCurrentPageNumber = jumpPage;

	    // A target within one page is already loaded and must be dropped before being rebuilt;
	    // farther targets are not loaded.
	    if (Math.abs(jumpPage - currentPage) < 2) {
	    	removePage(jumpPage);
	    }

	    addPageView(jumpPage);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    if (currentPage != jumpPage) {
			    	removePage(currentPage);
			    }

			    int maxPage = currentPage + 1;
				if (jumpPage != maxPage) {
					removePage(maxPage);
				}

				int minPage = currentPage - 1;
				if (jumpPage != minPage) {
					removePage(minPage);
				}

				addPageView(jumpPage + 1);
			    addPageView(jumpPage - 1);
			}
		}, 500);

	}

	/**
	 * Leaves the target and its neighbours loaded after a jump. Example from 5 to 9: page 9 is
	 * added at once; after 500 ms 8 is added and 6 removed, 10 is added and 4 removed, then 5 is
	 * removed. From 5 to 6: nothing is added now; later 7 is added and 4 removed.
	 */
	private void addOrRemovePages(final int jumpPage) {
	    final int currentPage = mCurrentPageNumber;
	    mCurrentPageNumber = jumpPage;

	    // A neighbour target is already loaded, so only farther targets are built immediately.
	    if (Math.abs(jumpPage - currentPage) != 1) {
	    	addPageView(jumpPage);
	    }

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    // For a target one or two ahead, the new back neighbour is already loaded and old
			    // page current + 1 is still needed.
			    if (jumpPage - currentPage != 1 && jumpPage - currentPage != 2) {
				    addPageView(jumpPage - 1);
					removePage(currentPage + 1);
			    }

			    if (jumpPage - currentPage != -1 && jumpPage - currentPage != -2) {
			    	addPageView(jumpPage + 1);
				    removePage(currentPage - 1);

			    }

			    if (Math.abs(jumpPage - currentPage) != 1) {
			    	removePage(currentPage);
			    }
			}
		}, 500);

	}

	//遷移時にすべてのViewをstopVideo()処理を行わず除去
	public void forceJumpToPage(final int jumpPage) {
		// Search-result jump: no touchFlg check and no video stop, and it runs even for the
		// current page so the page is rebuilt with or without highlights.
		Logger.i("ContentViewActivity", "[forcejumpToPage]:start=" + jumpPage + ", childCount=" + mContentWrapLayout.getChildCount());
		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, mCurrentPageNumber, jumpPage);
	    addOrRemoveSearchPages(jumpPage);
		mPageScrollView.setZoomingFlag(false);
		mPageScrollView.post(new Runnable() {
			public void run() {
				mPageScrollView.smoothScrollTo(mCurrentPageNumber*mDisplaySize.width, 0);
			}
		});

		//コラボレーション中は相手の同じページをめくる
		if (meetingManager.isSendable()) {
			meetingManager.sendWs("movePage", getContentId(), jumpPage, null, null);
		}
	}

	private void addChangeImage(ZoomRelativeLayout contentPageView, PageObjectJSON pageObject) {
		// Image-change objects: trigger type 1 cycles the images on each tap of the image itself;
		// any other trigger type shows the first image and waits for a trigger button matched by
		// target id in addTigger. aspectType 1 letterboxes, and objects without files are skipped.
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		//パスなどを読み込み
		MediaInfoJSON mediaInfo = pageObject.getMediaInfo();
		List<String> fileName = mediaInfo.getMediaFileNames();
		if (fileName.isEmpty()) {
			return;
		}
		boolean letterboxFlag = false;
		int aspectType = mediaInfo.getAspectType();
		if (aspectType == 1) {
			//レター
			letterboxFlag = true;
		}

		int trigType = mediaInfo.getTriggerType();

		//タップごとに画像変化
		if (trigType == 1) {
			String[] filePath = new String[fileName.size()];
			long[] resourceIds = mediaInfo.getMediaResourceIds();
			for(int i = 0; i< filePath.length; i++) {
				filePath[i] = mContentDir + "/" + fileName.get(i);
			}

			int pageNumber = pageObject.getPageNumber();
			int pageNum = getPageContentArrayIndex(pageNumber);

			// The new action's index in arrayChangeImageTap is captured for the click handler, and
			// its flipper is registered under the object id for remote clicks.
			mPageActionList.get(pageNum).arrayChangeImageTap.add(new ImageChangeAction());
			int index = mPageActionList.get(pageNum).arrayChangeImageTap.size() -1;
			long objectId = pageObject.getActionInfo().getObjectId();
			mPageActionList.get(pageNum).arrayChangeImageTap.get(index).addImageChangeTap(getApplicationContext(), x, y, width, height, 1.0f, filePath, resourceIds, contentPageView, index, pageNumber, letterboxFlag);
			objectIdButtonMap.put(objectId, mPageActionList.get(pageNum).arrayChangeImageTap.get(index).mViewFlipper);
			mPageActionList.get(pageNum).arrayChangeImageTap.get(index).mViewFlipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps while zoomed are ignored; the action list is looked up again for the
					// current page at tap time.
					if (!((ZoomRelativeLayout)v.getParent()).isZooming()) {
						int pageNum = getPageContentArrayIndex(mCurrentPageNumber);
						if (mPageActionList.get(pageNum).arrayChangeImageTap.size() != 0) {
							// goNext returns an id that is logged with the object.
							long videoId = mPageActionList.get(pageNum).arrayChangeImageTap.get(index).goNext(getApplicationContext());
							if (meetingManager.isSendable()) {
								JSONObject obj = new JSONObject();
								obj.put("timeStamp", System.currentTimeMillis());
								meetingManager.sendWs("action", getContentId(), pageNumber, objectId, obj);
							}
							ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject, videoId);
						}
					}
				}
			});
		}

		//ボタンのタップで画像変化
		else {
			String filePath = mContentDir + "/" + fileName.get(0);
			ImageChangeAction imageChange = new ImageChangeAction();
			ActionImageView imageView = imageChange.addImageChangeView(getApplicationContext(), x, y, width, height, 1.0f, filePath, contentPageView, letterboxFlag);
			imageView.setID(mediaInfo.getTargetId());
			imageView.setFileNames(fileName);
		}

	}

	/**
	 * Video-change area switched by trigger buttons; its index is its position in
	 * arrayVideoChange. Status 1006 enlarges it, stopping and hiding the page's other videos and
	 * the toolbar; any other status shows the other surfaces again, skipping this change video.
	 */
	private void addChangeVideo(ZoomRelativeLayout contentPageView, PageObjectJSON pageObject) {
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		VideoMountAction videlayer = new VideoMountAction(this, getContentId(), pageObject, contentPageView, readingLogId);
		videlayer.setChangeVideo(true);
		videlayer.configureVideoView(x, y, width, height, 1.0f, null);
		int pageNum = getPageContentArrayIndex(pageObject.getPageNumber());
		videlayer.setIndex(mPageActionList.get(pageNum).arrayVideoChange.size());
		videlayer.setID(pageObject.getMediaInfo().getTargetId());
		videlayer.setFileNames(pageObject.getMediaInfo().getMediaFileNames());
		videlayer.addVideoIcon(1.0f, "22");
		videlayer.setActionListener(new VideoMountAction.VideoMountActionListener() {

			@Override
			public void changeStatus(int index, String targetId, int status) {
				isVideoMax = (status == 1006);
				// スクロールの固定のため
				mPageScrollView.setVideoMaxFlag(isVideoMax);
				if (isVideoMax) {
					stopCurrentPageMountVideo(null, true);
					stopCurrentPageChangeVideo(index, true);
					// ツールバーなどを非表示
					setToolbarVisable(false);
				}
				else {
					// 動画の再生を削除
					setSurfaceViewVisible(false, index);
				}
			}
		});

		// Seek-bar drags fix page scrolling so moving the thumb does not turn pages.
		videlayer.setSeekBarListener(new VideoMountAction.SeekBarTouchListener() {

			@Override
			public void onStartTrackingTouch() {
				mPageScrollView.setFixFlag(true);
			}

			@Override
			public void onStopTrackingTouch() {
				mPageScrollView.setFixFlag(false);
			}
		});
		mPageActionList.get(pageNum).arrayVideoChange.add(videlayer);
	}

	//ボタンを追加し、対象の画像変化または動画変化と紐づける
	private void addTigger(final ZoomRelativeLayout contentPageView, final PageObjectJSON pageObject ){
		// Adds a trigger button drawn from its mediaInfo image. If an ActionImageView with the
		// target id is on the overlay, taps replace its image with file targetIndex; otherwise a
		// change video with the target id on this page starts file targetIndex. With neither
		// target the button gets no action.
		Logger.v("ContentViewActivity", "[addTigger]");
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		String thumFile = mContentDir + "/" + pageObject.getMediaInfo().getFileName();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		final ActionButton button = new ActionButton(getApplicationContext());

		final long pageObjectId = pageObject.getActionInfo().getObjectId();
		final int pageNumber = pageObject.getPageNumber();
		// Registered for remote clicks before its handler is known.
		objectIdButtonMap.put(pageObjectId, button);

		button.setPadding(0, 0, 0, 0); 	 //余白削除

        //ボタンの背景作成の処理
        BitmapDrawable Background = null;
        try {
			Background = new BitmapDrawable(getResources(), BitmapUtil.getResizedBitmap(thumFile, width, height, Bitmap.Config.RGB_565, false));
		} catch (OutOfMemoryError e) {
			Logger.e("ContentViewActivity", "[OutOfMemoryError]", e);
			ABVToastUtil.showMakeText(getApplicationContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
		}
		button.setBackgroundDrawable(Background);
		contentPageView.addView(button, lp);

        ActionInfoJSON actionInfo = pageObject.getActionInfo();

        // Setting image change click event.
       for (int i = 0; i < contentPageView.getChildCount(); i++) {
    	   if (contentPageView.getChildAt(i) instanceof ActionImageView) {
    		   ActionImageView view = ((ActionImageView) contentPageView.getChildAt(i));
    		   if (view.getID() == actionInfo.getTargetId()) {
				   final int targetIndex = actionInfo.getTargetIndex();
				   final String viewImageFile = mContentDir + "/" + view.getFileName(targetIndex);
				   final ActionImageView finalView = view;
				   button.setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(View btnView) {
						   // Acts only when the strip rests exactly on the current page, so taps
						   // during a scroll do nothing.
						   if (getTouchScrollPosition()) {
							   if (meetingManager.isSendable()) {
								   meetingManager.sendWs("action", getContentId(), pageNumber, pageObjectId, null);
							   }
							   ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);
							   // The image is decoded at the view's current size in RGB_565.
							   Bitmap mLoadedBitmap = BitmapUtil.getResizedBitmap(viewImageFile, finalView.getWidth(), finalView.getHeight(), Bitmap.Config.RGB_565);
							   finalView.setImageBitmap(mLoadedBitmap);
							   contentPageView.invalidate();
						   }
					   }
				   });
				   return;
			   }
		   }
    	 }

    	int pageNum = getPageContentArrayIndex(pageNumber);
    	Logger.d("ContentViewActivity", "getPageContentArrayIndex(pageObject.getPageNumber()) : " + getPageContentArrayIndex(pageNumber));
    	if (mPageActionList.get(pageNum).arrayVideoChange != null) {
    		for (int i = 0; i < mPageActionList.get(pageNum).arrayVideoChange.size(); i++) {
    			final VideoMountAction videoChangeButtonAction = mPageActionList.get(pageNum).arrayVideoChange.get(i);
    			if (actionInfo.getTargetId() == videoChangeButtonAction.getID()) {
    				final int targetIndex = actionInfo.getTargetIndex();
    				button.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						// Refused during collaboration, with the alert shown by
    						// isCollaborationConnected.
    						if (!isCollaborationConnected()) {
    							if (meetingManager.isSendable()) {
    								meetingManager.sendWs("action", getContentId(), pageNumber, pageObjectId, null);
    							}
    							long videoId = pageObject.getMediaInfo().getMovieResourceId();
    							int index = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject, videoId);
    							String filePath_ = mContentDir + "/" + videoChangeButtonAction.getFileName(targetIndex);
    							Logger.d("ContentViewActivity", "[AddImageChangeButton]:filePath_=" + filePath_);
    							videoChangeButtonAction.start(filePath_, 0, index);
    						}
    					}
    				});
    				// 動画アクションとオブジェクトIDの紐づけ
    				objectIdPopupMap.put(pageObjectId, videoChangeButtonAction);
    				return;
    			}
    		}
    	}
   }

	/**
	 * embedType 1 mounts the video in the page with its own player, where status 1006 enlarges it
	 * as with change videos; other embed types draw a bordered area with a play icon that opens
	 * the full-screen player. The icon is 196 pixels times the icon scale percentage, e.g. 50
	 * gives 98 pixels.
	 */
	private void addVideo(ZoomRelativeLayout rl, final PageObjectJSON pageObject) {
		LocationJSON location = pageObject.getLocation();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());
		final int pagecontentarrayindex = getPageContentArrayIndex(pageObject.getPageNumber());
		final float iconScale = pageObject.getMediaInfo().getIconInfo().getScale()/100f;
		final String iconPotision = pageObject.getMediaInfo().getIconInfo().getPosition();

		Logger.d("ContentViewActivity", "pageObject.getActionInfo().getEmbedType() : "+pageObject.getActionInfo().getEmbedType());
		if (pageObject.getActionInfo().getEmbedType() == 1) {
			String filename = pageObject.getActionInfo().getVideoFileName();
			String videoUri = mContentDir+"/"+filename;
			//ビデオへマウントする場合
			VideoMountAction videoMountAction =new VideoMountAction(this,getContentId(), pageObject, rl, readingLogId);
			videoMountAction.setIndex(mPageActionList.get(pagecontentarrayindex).arrayVideoMount.size());
			videoMountAction.configureVideoView(x, y, w, h, 1.0f, videoUri);
			videoMountAction.addVideoIcon(iconScale,iconPotision);
			videoMountAction.setActionListener(new VideoMountAction.VideoMountActionListener() {

				@Override
				public void changeStatus(int idx, String uri,int status) {
					Logger.d("ContentViewActivity", "changeStatus "+status);
					isVideoMax = (status == 1006);
					mPageScrollView.setVideoMaxFlag(isVideoMax);
					if(isVideoMax) {
						stopCurrentPageMountVideo(idx, true);
						stopCurrentPageChangeVideo(null, true);
						setToolbarVisable(false);
					}else {
						setSurfaceViewVisible(true,idx);
					}
				}
			});
			videoMountAction.setSeekBarListener(new VideoMountAction.SeekBarTouchListener() {

				@Override
				public void onStopTrackingTouch() {
					mPageScrollView.setFixFlag(false);
				}

				@Override
				public void onStartTrackingTouch() {
					mPageScrollView.setFixFlag(true);
				}
			});

			mPageActionList.get(pagecontentarrayindex).arrayVideoMount.add(videoMountAction);

		}else {
			//再生専用ビデオ型である場合
			RelativeLayout videoLayout = new RelativeLayout(this);
			videoLayout.setBackgroundDrawable(getRDrawable(R.drawable.border));
			videoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					videoOnClick(pageObject, pagecontentarrayindex);

				}
			});

			objectIdButtonMap.put(pageObject.getActionInfo().getObjectId(), videoLayout);

			RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(w,h);
			paramsClick.setMargins(x, y, 0, 0);
			rl.addView(videoLayout,paramsClick);
			//再生専用ビデオ型の場合は再生ボタンを設置する
			int iconWidth  = (int)(196 * iconScale);
			int iconHeight = (int)(196 * iconScale);

			Bitmap imageBitmap = BitmapUtil.getResizedBitmapResource(getResources(), jp.ralnovio.abook.abv.launcher.android.R.drawable.play, iconWidth, iconHeight, Bitmap.Config.RGB_565, false);
			ImageButton imgb = new ImageButton(this);
			imgb.setBackgroundColor(Color.TRANSPARENT);
			imgb.setImageDrawable(new BitmapDrawable(getResources(),imageBitmap));
			imgb.setScaleType(ImageView.ScaleType.MATRIX);
			imgb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					videoOnClick(pageObject, pagecontentarrayindex);

				}
			});
			// The position string is parsed as createIconPosition's two-digit code; a non-numeric
			// value throws NumberFormatException.
			int position = Integer.parseInt(iconPotision);
			videoLayout.addView(imgb, createIconPosition(position));


		}
	}

	private void videoOnClick(PageObjectJSON pageObject, int index) {
		// Refused during collaboration or zoom. Peers are told, an object log row is created and
		// its id handed to the player, and other sound and video stop first.
		if(isCollaborationConnected()) {
 			return;
 		}

		if(mPageScrollView.isZooming()) {
			return;
		}

		if(meetingManager.isSendable()){
			meetingManager.sendWs("action",getContentId(),pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
		}

		// ビデオ再生＞ログ書き込み
		int logid = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);

		//再生中のオーディオを止める
		stopSound();
		stopVideo();
		try {
			showVideoView(mContentDir+"/"+pageObject.getActionInfo().getVideoFileName(), pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), logid);
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "videoOnClick error. pageNumber="+pageObject.getPageNumber(), e);
			handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageObject.getPageNumber()));
		}
	}


	private void addView3D(ZoomRelativeLayout rl, PageObjectJSON pageObject) {
		//3D
		LocationJSON location = pageObject.getLocation();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		// Adds an Action3DImageView sized to the object, then a 3D badge placed 43 and 46 pixels
		// in from its bottom-right corner.
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());

		ImageView v3dIconImageView = new ImageView(this);
		v3dIconImageView.setImageResource(R.drawable.icon_3d);//アイコン画像設定

		//配列インデックス取得
		int pagecontentarrayindex = getPageContentArrayIndex(pageObject.getPageNumber());
		//現在の3D作成数を取得
		int size = mPageActionList.get(pagecontentarrayindex).array3DImage.size();

		mPageActionList.get(pagecontentarrayindex).array3DImage.add( new Action3DImageView(this,w, h, v3dIconImageView, size, getContentId(), readingLogId,pageObject,mContentDir));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
		params2.setMargins(x, y, 0, 0);
		rl.addView(mPageActionList.get(pagecontentarrayindex).array3DImage.get(size),params2);

		//可視化アイコン
		int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams iconPararms = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		int iconX = x + w - 43;
		int iconY = y + h - 46;
		iconPararms.setMargins(iconX, iconY, 0, 0);
		rl.addView(v3dIconImageView, iconPararms);
	}

	/**
	 * 画面サイズいっぱいの指定ページの線引きViewを追加.
	 */
	private void addMarkingView(ZoomRelativeLayout rl, int pageNumber){
		// The MarkingView covers the page content inside the overlay margins: display size minus
		// left and right, top and bottom margins.
		MarkingView markingView = new MarkingView(this, getContentId(), pageNumber);
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(mDisplaySize.width-pageMargin.left-pageMargin.right, mDisplaySize.height-pageMargin.top-pageMargin.bottom);
		listParams.setMargins(pageMargin.left, pageMargin.top, pageMargin.right, pageMargin.bottom);
		rl.addView(markingView, listParams);
		mMarkingViewList.add(markingView);
		// ボタンがOFFであれば非表示
		if(!tbtnMarking.isChecked()){
			markingView.setVisibility(View.GONE);
		}
	}




	/**
	 * 動画再生場所を止める
	 */
	public void stopVideo() {
	//マウント再生を全部止める。
		for (int i = 0; i < mPageActionList.size(); i++) {
			// Stops every mounted and change video on every loaded page without hiding their
			// surfaces.
			stopMountVideo(mPageActionList.get(i).arrayVideoMount, null, false);
			stopChangeVideo(mPageActionList.get(i).arrayVideoChange, null, false);
		}
	}

	/**
	 * 現在のページの動画再生場所を止める
	 * @param index ここで止めない動画の番号
	 */
	public void stopCurrentPageMountVideo(Integer index, boolean surfaceOver) {
		// Requires the current page to be loaded; the index is used without a -1 check.
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		stopMountVideo(mPageActionList.get(currentToContentOffset).arrayVideoMount, index, surfaceOver);
	}

	/**
	 * A non-null index is spared; surfaceOver also hides the surfaces of the stopped videos.
	 * Example: index 2 with four videos stops 0, 1 and 3.
	 */
	private void stopMountVideo(ArrayList<VideoMountAction> actions, Integer index, boolean surfaceOver) {
		for (int i = 0; i < actions.size(); i++) {
			if(index == null || i != index.intValue()) {
				actions.get(i).stopVideo();
				if(surfaceOver) {
					actions.get(i).setSurfaceVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 現在のページの動画再生場所を止める
	 * @param index ここで止めない動画の番号
	 */
	public void stopCurrentPageChangeVideo( Integer index, boolean surfaceOver) {
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		stopChangeVideo(mPageActionList.get(currentToContentOffset).arrayVideoChange, index, surfaceOver);
	}

	/**
	 * Same rule as stopMountVideo, applied to change videos.
	 */
	private void stopChangeVideo(ArrayList<VideoMountAction> actions, Integer index, boolean surfaceOver) {
		for (int i = 0; i < actions.size(); i++) {
			if(index == null || i != index.intValue()) {
				actions.get(i).stopVideo();
				if(surfaceOver) {
					actions.get(i).setSurfaceVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * SurfaceViewを可視にする.<br>
	 * ただし、現在ページのindex番目の要素は、isVideoMaxがtrueならVideoMount、falseならVideoChangeを除く．
	 * @param isVideoMax 除外対象の切替
	 * @param index videoMountの番号
	 */
	public void setSurfaceViewVisible(boolean isVideoMax, int index) {
		// Example: after the mounted video at index 1 returns from enlarged,
		// setSurfaceViewVisible(true, 1) shows every surface on all loaded pages except that one.
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		for (int j = 0; j < mPageActionList.size(); j++) {
			for (int k = 0; k < mPageActionList.get(j).arrayVideoMount.size(); k++) {
				if(!(j==currentToContentOffset && k==index && isVideoMax)) {
					mPageActionList.get(j).arrayVideoMount.get(k).setSurfaceVisibility(View.VISIBLE);
				}
			}
			for (int k = 0; k < mPageActionList.get(j).arrayVideoChange.size(); k++) {
				if(!(j== currentToContentOffset && k==index && !isVideoMax)) {
					mPageActionList.get(j).arrayVideoChange.get(k).setSurfaceVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * リッチテキスト追加
	 * @param rl ZoomRelativeLayout
	 * @param pageObject JSONでコンテンツ定義から取得したJSONArrayからparceしたpageObject
	 */
	private void addRichText(ZoomRelativeLayout rl, PageObjectJSON pageObject){
		LocationJSON location = pageObject.getLocation();
    	ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());
		String contentHTML = pageObject.getMediaInfo().getContentHTML();
		RichTextHtmlAction richtextHtmlAction = new RichTextHtmlAction();
		// Rich text is passed the authoring scale, while other object helpers receive 1.0f and
		// pre-scaled coordinates.
		richtextHtmlAction.addRichTextHtml(getApplicationContext(), x, y, w, h, rl.getAuthoringScale(), contentHTML, rl);
	}

	private void addMusic(ZoomRelativeLayout rl, final PageObjectJSON pageObject)
	{
		// Play type 0 is a tap sound with a tap area and music icon; type 1 starts looping content
		// BGM once per viewer, never in collaboration; any other type registers page BGM for the
		// page.
		ActionInfoJSON actionInfo = pageObject.getActionInfo();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		//このコンテンツが、タップ音声かどうか判断して分岐する。
		if(actionInfo.getPlayType() == 0){
			Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Tap Sound");
			// ボタンViewの追加
			rl.addView(makeActionButton(pageObject, pageMargin, false, rl));

			final String soundFilePath = mContentDir + "/" + pageObject.getMediaInfo().getFileName();
			//音楽ファイル読み込み時の座標指定
    		LocationJSON location = pageObject.getLocation();
        	int x  = rl.getResizedForDisplayScale(location.getX())+rl.getContentPageMargin().left;
        	int y  = rl.getResizedForDisplayScale(location.getY())+rl.getContentPageMargin().top;
        	int w  = rl.getResizedForDisplayScale(location.getWidth());
        	int h  = rl.getResizedForDisplayScale(location.getHeight());
        	//クリックイベント対象のレイアウト作成
        	RelativeLayout musicLayout = new RelativeLayout(this);
			musicLayout.setOnClickListener(new View.OnClickListener() { //onClickListenerを設定
				@Override
				public void onClick(View v) {
					/* 連携接続中は何もしない */
					if (isCollaborationConnected()) {
						return;
					}

					if(meetingManager.isSendable()){
						meetingManager.sendWs("action", contentId,pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
					}

					/* タップサウンドを再生する */
					playTapSound(soundFilePath, pageObject);
				}
			});

			objectIdButtonMap.put(pageObject.getActionInfo().getObjectId(), musicLayout);

			RelativeLayout.LayoutParams audioParams =new  RelativeLayout.LayoutParams(w,h);
			audioParams.setMargins(x, y, 0, 0);
			rl.addView(musicLayout,audioParams);

			//音楽付きボタンを付ける
			int iconScale  = (int)(128 * (pageObject.getMediaInfo().getIconInfo().getScale()/100f));

			ImageButton audiobt = new ImageButton(this);
			if(iconScale > 0){
				Bitmap audioBitmap  = BitmapUtil.getResizedBitmapResource(getResources(), jp.ralnovio.abook.abv.launcher.android.R.drawable.musicplay , iconScale, iconScale, Bitmap.Config.RGB_565);
				audiobt.setImageDrawable(new BitmapDrawable(getResources(),audioBitmap));
			}

			audiobt.setBackgroundColor(getRColor(AppColor.getTransparent()));
			audiobt.setScaleType(ImageView.ScaleType.MATRIX);
			audiobt.setOnClickListener(new View.OnClickListener() {//onClickListenerを設定

				@Override
				public void onClick(View v) {
					/* 連携接続中は何もしない */
					if (isCollaborationConnected()) {
						return;
					}

						if(meetingManager.isSendable()) {
						meetingManager.sendWs("action", contentId,pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
					}

					/* タップサウンドを再生する */
					playTapSound(soundFilePath, pageObject);
				}
			});

			int position = Integer.parseInt(pageObject.getMediaInfo().getIconInfo().getPosition());
			musicLayout.addView(audiobt, createIconPosition(position));

		} else {

			String musicFilePath = mContentDir + "/" + pageObject.getActionInfo().getMusicFileName();

			if(actionInfo.getPlayType() == 1) {
				//(背景)コンテンツBGM

				if(null != contentBGMPlayer){
					// Content BGM already set up keeps playing; rebuilding the page does not
					// restart it.
					return;
				}

				if (isCollaboration) {
					/* 連携中はコンテンツBGMを再生しない */
					return;
				}

				//ループ再生指定で再生
				contentBGMPlayer = new ABVMediaPlayer(true);

				try {
					Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(musicFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();

				} catch (IOException e) {
					Logger.e("ContentViewActivity", "Can't play content BGM", e);
					ABVToastUtil.showMakeText(this.getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
					return;
				}
			} else {
				//ページBGM
				Logger.v("ContentViewActivity", "[addMusic]:pageBGMPathList add page %s",pageObject.getPageNumber());
				pageBGMPathList.put(pageObject.getPageNumber(),musicFilePath);
			}
		}
	}

	/**
	 * アイコンの配置ポジションを返す
	 *
	 * @param position 配置ポジション(1/2/3)+1：左, 2：中央, 3：右　+10:上、20：中央、　30:下
	 * @return アイコンの配置ポジション
	 */
	public RelativeLayout.LayoutParams createIconPosition(int position) {

		// Example: 31 gives 31 % 10 = 1, aligned left, and 31 / 10 = 3, aligned bottom; digits
		// outside 1 to 3 add no rule.
		int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int h  = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(w,h);

		switch(position % 10) {
		case 1: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
		case 2: layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); break;
		case 3: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
		}

		switch(position / 10) {
		case 1: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
		case 2: layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); break;
		case 3: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
		}
		return layoutParams;
	}

	/**
	 * 現在ページのページBGMを登録し、コンテンツBGMを再生する
	 */
	private void moveCheckContentBGM() {
		//ページBGM
		JSONArray arrPageObject = mContentJSON.getPageObject(mCurrentPageNumber);
		if(arrPageObject != null){
			for (int i = 0; i < arrPageObject.length(); i++) {
				PageObjectJSON pageObject = new PageObjectJSON(arrPageObject.getJSONObject(i));
				int mediaType = pageObject.getMediaType();
				if (mediaType == 3){
					ActionInfoJSON actionInfo = pageObject.getActionInfo();
					if(actionInfo.getPlayType() == 2){
						//ページBGM
						String musicFilePath = mContentDir + "/" + actionInfo.getMusicFileName();
						Logger.d("ContentViewActivity", "[addMusic]:pageBGMPageObject add page "+ mCurrentPageNumber);
						pageBGMPathList.put(mCurrentPageNumber,musicFilePath);
						pageBgmFlg = true;
						break;
					}
				}
			}
		}

		//コンテンツBGM
		arrPageObject = mContentJSON.getPageObject(0);
		if(arrPageObject != null){
			for (int i = 0; i < arrPageObject.length(); i++) {
				PageObjectJSON pageObject = new PageObjectJSON(arrPageObject.getJSONObject(i));
				int type = pageObject.getMediaType();
				if(type == 3){
					ActionInfoJSON actionInfo = pageObject.getActionInfo();
					String musicFilePath = mContentDir + "/" + actionInfo.getMusicFileName();
					if (actionInfo.getPlayType() == 1) {
						//(背景)コンテンツBGM

						if(null != contentBGMPlayer){
							return;
						}

						/* 連携中はコンテンツBGMを再生しない */
						if (!isCollaboration) {
							//ループ再生指定で再生
							contentBGMPlayer = new ABVMediaPlayer(true);
							try {
								//ページBGMも持っていたら再生しない。
								if(pageBgmFlg){
									contentsBgmFlg = true;
									contentsBgmFilePath =musicFilePath;
									return;
								}
								Logger.d("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
								contentBGMPlayer.setDataSource(musicFilePath);
								contentBGMPlayer.prepare();
								contentBGMPlayer.start();
								return;
							} catch (IOException e) {
								Logger.e("ContentViewActivity", "Can't play content BGM", e);
								ABVToastUtil.showMakeText(this.getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
							}
						}
					}
				}
			}
		}
	}





	/**
	 * タップ音声,ページBGM音声,コンテンツBGM音声を停止
	 */
	public void stopSound() {
		// Acts on the first playing player only, in the order tap, page BGM, content BGM; the tap
		// player is also stopped, so a later start needs a new player, while the BGM players can
		// resume with start.
		if(tapPlayer != null && tapPlayer.isPlaying()){
			tapPlayer.pause();
			tapPlayer.stop();
			Logger.v("ContentViewActivity", "[stopSound]:tapPlayer");
		} else if(pageBGMPlayer != null && pageBGMPlayer.isPlaying()){
			pageBGMPlayer.pause();
			Logger.v("ContentViewActivity", "[stopSound]:pageBGMPlayer");
		} else if(contentBGMPlayer != null && contentBGMPlayer.isPlaying()){
			contentBGMPlayer.pause();
			Logger.v("ContentViewActivity", "[stopSound]:contentBGMPlayer");
		}
	}

    private void playTapSound(String path, PageObjectJSON objJson) {
        // A tap on the file that is playing or paused toggles it; any other tap stops sound and
        // starts a new player on path, logging the object and honouring the repeatablePlay
        // setting. playTapSoundFlg is tested before equals because preSoundFilePath is null until
        // the first tap.
        if (!playTapSoundFlg || !(preSoundFilePath.equals(path))) {
            stopSound();
        }

        // Checked after stopSound, so a request swallowed for another screen still silences the
        // previous sound.
        if (preViewFlg) {
            preViewFlg = false;
            return;
        }

        try {
            if (playTapSoundFlg && preSoundFilePath.equals(path)) {
                if (tapPlayer != null && tapPlayer.isPlaying()) {
                    Logger.d("ContentViewActivity", "tabPlayer paused");
                    tapPlayer.pause();
                }
                else if (tapPlayer != null && !tapPlayer.isPlaying()) {
                    Logger.d("ContentViewActivity", "tabPlayer start");
                    tapPlayer.start();
                }
            }
            else {
                tapPlayer = new TapMediaPlayer(contentId);
                Logger.d("ContentViewActivity", "MediaPlayer Content BGM");
                tapPlayer.setDataSource(path);
                preSoundFilePath = path;
                tapPlayer.setLooping(PreferenceUtil.get(this, "repeatablePlay", getResources().getBoolean(R.bool.repeat_default)));
                tapPlayer.setOnCompletionListener(new TapMediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(TapMediaPlayer mp) {
                        // Completion lets the next tap on the same file start a new player.
                        playTapSoundFlg = false;
                    }
                });

                tapPlayer.tapPlayerObjectLogId = ContentLogUtil.getInstance().insertContentObjectLog(
                        contentId,
                        readingLogId,
                        objJson
                        );

                tapPlayer.prepare();
                tapPlayer.start();

                playTapSoundFlg = true;
            }
        }
        catch (IOException e) {
            Logger.e("ContentViewActivity", "[playTapSound]:e=" + e.getMessage(), e);
            ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
        }
    }

    public void playPageBGMSound() {
        playPageBGMSound(mCurrentPageNumber);
    }

    /**
     * Outside collaboration, a page with BGM stops the current sound and replaces the page player
     * with a new looping one; a page without BGM releases the page player, or else the tap player,
     * and resumes content BGM when it is not playing.
     */
    private void playPageBGMSound(int pageNumber) {
        //コラボ時は、何もしない
        if (isCollaboration) {
            return;
        }

        // 指定されたpageのBGMを再生
        String path = pageBGMPathList.get(pageNumber);

        // BGM再生準備
        if (preViewFlg) {
            preViewFlg = false;
            return;
        }
        if (path != null) {
            Logger.v("ContentViewActivity", "[playPageBGMSound]:pageNumber=%s", pageNumber);
            stopSound();
            if (pageBGMPlayer != null) {
                pageBGMPlayer.stop();
                pageBGMPlayer.release();
            }
            pageBGMPlayer = new ABVMediaPlayer(true);
            try {
                Logger.d("ContentViewActivity", "MediaPlayer PAGE BGM:" + path);
                pageBGMPlayer.setDataSource(path);
                pageBGMPlayer.prepare();
                pageBGMPlayer.start();
            }
            catch (IOException e) {
                Logger.e("ContentViewActivity", "e=" + e.getMessage(), e);
                ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
            }
        }
        else {
            if (pageBGMPlayer != null) {
                pageBGMPlayer.stop();
                pageBGMPlayer.release();
                pageBGMPlayer = null;
            }
            else if (tapPlayer != null) {
                tapPlayer.stop();
                tapPlayer.release();
                tapPlayer = null;
            }

            if (contentBGMPlayer != null && !contentBGMPlayer.isPlaying()) {
                Logger.v("ContentViewActivity", "[playPageBGMSound]:contentBGMPlayer start");
                contentBGMPlayer.start();
            }
        }
    }

    private void showVideoView(String fileName, int pageNumber, Long objectId, int objectLogId) {
        // Skipped while another screen is open. The player is registered as a popup so remote
        // commands and movePage can control or close it, and closing it clears isVideoMax.
        if (!isAnotherViewOpenFlg) {
            fullVideoView = new FullVideoView(this, fileName, mContentDto.contentName, contentId, pageNumber, objectId, isNormalSize(), objectLogId);
            fullVideoView.setOnCloseListener(new FullVideoView.OnCloseListener() {

                @Override
                public void onClose() {
                    isVideoMax = false;
                }
            });

            isVideoMax = true;
            ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(fullVideoView, linearParams);
            objectIdPopupMap.put(objectId, fullVideoView);
        }
    }

    private void showWebView(String url, String protocolType, int pageNum, long objectId, int objectLogId) {
        // Protocol null or "0" opens the in-app HTML activity with request code 200, using a
        // separate activity for URLs that contain one particular marker; any other protocol opens
        // an ACTION_VIEW intent. The external path clears isAnotherViewOpenFlg at once because no
        // result comes back, and an empty URL becomes a bare http scheme.
        if (url == null) {
            return;
        }
        if (!isAnotherViewOpenFlg) {
            isAnotherViewOpenFlg = true;
            preViewFlg = true;
            boolean isExternal = true;
            if (protocolType == null || protocolType.equals("0")) {
                isExternal = false;
                if (url.toLowerCase().contains("smart360")) {
                    ActivityHandlingHelper.getInstance().startHTMLXWalkWebActivity(this, null, url, getContentId(), 200, pageNum, objectId, objectLogId, readingLogId);
                }
                else {
                    ActivityHandlingHelper.getInstance().startHTMLWebActivity(this, null, url, getContentId(), 200, pageNum, objectId, objectLogId, readingLogId);
                }
            }

            if (isExternal) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(StringUtil.isNullOrEmpty(url) ? "http://" : url));
                startActivity(intent);
                isAnotherViewOpenFlg = false;
            }
        }
    }

    private void showPreview(List<String> fileNameList, Long objectId, int objectLogId) {
        // Passes each image as FILEPATH1, FILEPATH2 and so on, with the count, page, object and
        // log ids; request code 300 clears the open guard in onActivityResult.
        if (!isAnotherViewOpenFlg && !fileNameList.isEmpty()) {
            isAnotherViewOpenFlg = true;
            Intent intent = new Intent(this, PreviewActivity.class);
            for (int i = 0; i < fileNameList.size(); i++) {
                intent.putExtra("FILEPATH" + (i + 1), mContentDir + "/" + fileNameList.get(i));
            }
            intent.putExtra("imageSize", fileNameList.size());
            intent.putExtra("Position", 0);
            intent.putExtra("contentId", getContentId());
            intent.putExtra("pageNumber", mCurrentPageNumber);
            intent.putExtra("objectId", objectId);
            intent.putExtra("objectLogId", objectLogId);
            startActivityForResult(intent, 300);
            preViewFlg = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 is the in-app web screen; a result code of 0, which is RESULT_CANCELED, with
        // a base activity name set closes this viewer and opens the chat room. It clears
        // isAnotherViewOpenFlg and returns before the switch below, so mUploadMessage is kept.
        if (requestCode == 200) {
            isAnotherViewOpenFlg = false;
            if (resultCode == 0 && !StringUtil.isNullOrEmpty(baseActivityName)) {
                finishActivity();
                goChatRoom(data, baseActivityName, ContentViewActivity.class.getName());
            }
            return;
        }

        // The single picked URI, wrapped in multiResult for callbacks that take an array.
        Uri result = null;
        Uri[] multiResult = null;
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            String dataString = data.getDataString();
            if (dataString != null) {
                result = Uri.parse(dataString);
                multiResult = new Uri[] { result };
            }
        }
        switch (requestCode) {
            case 100:
            case 200:
            case 300:
                isAnotherViewOpenFlg = false;
                break;
            // Code 103 returns a captured image: without a returned URI the prepared imageUri is
            // used, and the processed attachment or null goes to the web page's file chooser.
            case 103:
                if (mUploadMessage == null) {
                    return;
                }
                try {
                    if (result == null) {
                        result = imageUri;
                    }

                    Uri uriFile = attachmentImageProcessing(result);
                    if (uriFile != null) {
                        mUploadMessage.onReceiveValue(new Uri[] { uriFile });
                    }
                    else {
                        mUploadMessage.onReceiveValue(null);
                    }
                }
                catch (Exception e) {
                    Logger.e("ContentViewActivity", e);
                    mUploadMessage.onReceiveValue(null);
                    ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                }
                break;
            // Code 104 returns the picked file, or null when cancelled or no data came back.
            case 104:
                if (mUploadMessage == null) {
                    return;
                }
                mUploadMessage.onReceiveValue(multiResult);
                break;
            default:
                break;
        }
        // The file chooser callback is used once and cleared.
        mUploadMessage = null;
    }

    private void showBalloon(String html, int pageidx, final Long objectId) {
        // Shows HTML in a dialog once per object: a second tap while it is open does nothing
        // because the dialog is registered in objectIdPopupMap. Closing tells peers and
        // unregisters it, and a remote closePopup cancels it.
        if (objectIdPopupMap.containsKey(objectId)) {
            return;
        }

        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(webView, layoutParams);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(3, 3, 3, 3);

        ABookAlertDialog balloonDialog = new ABookAlertDialog(this) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return super.dispatchTouchEvent(ev);
            }
        };

        balloonDialog.setCanceledOnTouchOutside(false);
        balloonDialog.setView(linearLayout);

        balloonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (meetingManager.isSendable()) {
                    meetingManager.sendWs("closePopup", getContentId(), pageidx, objectId, null);
                }
                dialog.dismiss();
                objectIdPopupMap.remove(objectId);
            }
        });

        balloonDialog.show();
        objectIdPopupMap.put(objectId, balloonDialog);
    }

    private void sendEmail(String subject, String dst) {
        // ACTION_SEND with type message/rfc822 addresses mail apps; the body comes from a string
        // resource.
        Logger.d("ContentViewActivity", "sendEmail:" + dst);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { dst });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));

        startActivity(intent);
    }

    /**
     * ブックマーク追加済みか判定する
     */
    private boolean isExistBookmark(int pageNumber) {
        // Errors are toasted and treated as no bookmark.
        try {
            return bookmarkLogic.isExsitContentBookmark(getContentId(), pageNumber);
        }
        catch (Exception e) {
            Logger.d("ABVException getAllContentList", e.getMessage());
            handleErrorMessageToast(e.getMessage());
        }
        return false;
    }

    private void showBookmarkDialog() {
        // Lists bookmarks; picking another page jumps there. With none, or when the adapter fails,
        // an error dialog appears instead.
        int bookmarkCount = 0;
        try {
            final ContentBookmarkAdapter adapter = new ContentBookmarkAdapter(this, getContentId(), mContentJSON.isPdf());
            bookmarkCount = adapter.getCount();

            if (bookmarkCount > 0) {
                final ABookAlertDialog bookmakDialog = AlertDialogUtil.createAlertDialog(this, R.string.bookmark);
                bookmakDialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int pageNum = adapter.getItem(position).pageNum;
                        if (mCurrentPageNumber != pageNum) {
                            jumpToPage(pageNum);
                        }
                        bookmakDialog.dismiss();
                    }
                });

                bookmakDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                showAlertDialog(bookmakDialog);
            }
        }
        catch (IOException e) {
            Logger.e("ContentViewActivity", "ABVBookmarkAdapter error.", e);
        }

        if (bookmarkCount == 0) {
            errorMessageDialog(this, R.string.bookmark, ErrorCode.L111);
        }
    }

    /**
     * Method that calls the index dialog in the PDF viewer .
     */
    private void showPDFIndexkDialog() {
        // Without outline data an error dialog is shown instead of the index.
        if (mPDFIndexInfoJSON != null && mPDFIndexInfoJSON.getJsonArray() != null) {
            PDFIndexDialog mPDFIndexDialog = new PDFIndexDialog(this, mPDFIndexInfoJSON.getJsonArray());
            mPDFIndexDialog.showDialog();
        }
        else {
            errorMessageDialog(this, R.string.index, ErrorCode.L112);
        }
    }

    private void showTextDialog(final int pageIndex) {
        // Shows the page's stored text in a WebView with line breaks turned into <br />; the
        // dialog is 80% of the shorter screen side wide with a minimum height of 30% of it, e.g.
        // 864 by 324 on a 1080 by 1920 portrait screen. Copy all puts the raw text on the
        // clipboard.
        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        final WebView webView = new WebView(this);
        final String pageText = contentPageDao.getContentPageText(getContentId(), pageIndex + 1);
        if (pageText != null) {
            final String dataString = pageText.replaceAll("(\r\n|\n)", "<br />");
            webView.loadDataWithBaseURL("string12345", dataString, "text/html", "UTF-8", null);
            Logger.d("ContentViewActivity", "page Text : " + dataString);
        }

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            // 横画面
            width = (int) (displayMetrics.heightPixels * 0.8); // Viewerの80%の幅
            height = (int) (displayMetrics.heightPixels * 0.3); // WebView最小の高さ
        }
        else {
            // 縦画面
            width = (int) (displayMetrics.widthPixels * 0.8); // Viewerの80%の幅
            height = (int) (displayMetrics.widthPixels * 0.3); // WebView最小の高さ
        }
        webView.setMinimumHeight(height);

        layout.addView(webView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        ABookAlertDialog build = AlertDialogUtil.createAlertDialog(this, R.string.page_copy);
        build.setView(layout);
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        build.setPositiveButton(R.string.page_all_copy, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardUtil.setText(getApplicationContext(), pageText);
                Logger.d("ContentViewActivity", "コピーされた内容 : " + pageText);
                ABVToastUtil.showMakeText(getApplicationContext(), R.string.text_copy_all, Toast.LENGTH_LONG);
                dialog.dismiss();
            }
        });

        showAlertDialog(build);
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                webView.stopLoading();
                webView.clearView();
                webView.freeMemory();
            }
        });
    }

    private void showSearchListDialog(String searchWord) {
        // A blank word only shows the dialog again; otherwise the trimmed word is stored, matching
        // pages are listed with thumbnails, and a tap jumps with forceJumpToPage, which rebuilds
        // the pages with highlights. The toolbar hides in both cases.
        Logger.v("ContentViewActivity", "showSearchListDialog: searchKeyword=%s", searchWord);

        if (mSearchDialog == null) {
            mSearchDialog = createSearchDialog(searchWord);
        }

        if (!StringUtil.isNullOrWhiteSpace(searchWord)) {
            mSearchWord = searchWord.trim();

            final PdfThumbnailProvider thumbSearchProvider = new PdfThumbnailProvider(getApplicationContext(), mFoxitPdfCore, getContentId(), isNormalSize());
            thumbSearchProvider.setPdfImageProvider(mPdfImageProvider);
            thumbSearchProvider.setIsLandscape(isLandscapeView);
            final ListView resultList = (ListView) mSearchDialog.findViewById(R.id.result_list);
            int pageSearchCount = 0;
            try {
                final ContentSearchPageAdapter adapter = new ContentSearchPageAdapter(this, getContentId(), mSearchWord, thumbSearchProvider);
                pageSearchCount = adapter.getCount();
                if (pageSearchCount > 0) {
                    resultList.setAdapter(adapter);
                    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter numbers pages from 1.
                            int pageIndex = adapter.getItem(position).pageNum - 1;

                            forceJumpToPage(pageIndex);
                            mSearchDialog.dismiss();
                        }
                    });
                }
            }
            catch (IOException e) {
                Logger.e("ContentViewActivity", "ABVSearchPageAdapter error", e);
            }

            // No match shows an error and clears the previous result list.
            if (pageSearchCount == 0) {
                errorMessageDialog(this, R.string.search, ErrorCode.L115);
                resultList.setAdapter(null);
            }

        }
        if (!mSearchDialog.isShowing()) {
            mSearchDialog.show();
        }
        setToolbarVisable(false);
    }

    private Dialog createSearchDialog(String searchWord) {
        // The Enter key and the search button run the same search and hide the keyboard; closing
        // with an empty box after a search clears the word and rebuilds the current page and its
        // neighbours to remove highlights.
        final Dialog searchDialog = new Dialog(this);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.ac_content_view_search);

        final ABVEditText editText = (ABVEditText) searchDialog.findViewById(R.id.edt_search);
        editText.setText(searchWord);

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // if enter is pressed start searching
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // search result
                    showSearchListDialog(editText.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentView = searchDialog.getCurrentFocus();
                    if (currentView != null) {
                        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });

        Button searchButton = (Button) searchDialog.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // search result
                showSearchListDialog(editText.getText().toString());

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentView = searchDialog.getCurrentFocus();
                if (currentView != null) {
                    imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                }
            }
        });

        Button closeButton = (Button) searchDialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchDialog.dismiss();
                if (StringUtil.isNullOrEmpty(editText.getText().toString()) && !StringUtil.isNullOrEmpty(mSearchWord)) {
                    mSearchWord = null;
                    ListView resultList = (ListView) mSearchDialog.findViewById(R.id.result_list);
                    resultList.setAdapter(null);
                    forceJumpToPage(mCurrentPageNumber);
                }
            }
        });

        return searchDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Saves the last viewed page; video always stops, but sound stops only when no other
        // screen of this viewer was opened, so BGM keeps playing under a web view or preview.
        super.onPause();

        contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);

        if (preViewFlg) {
            stopVideo();
        }
        else {
            stopVideo();
            stopSound();
        }
    }

	
	@Override
	public void performRemoteEvent(final JSONObject json) {
		// Applies a meeting message. An open marking editor closes unless the message is about
		// marking, open messages for a content id are ignored, out-of-range pages are rejected,
		// and the viewer first moves to the message's page. Then cmd decides: action clicks the
		// registered view or starts the mounted video; the others drive links, 3D, video,
		// questionnaire, marking, popups, cursor and zoom.
		Logger.v("ContentViewActivity", "[performRemoteEvent] %s : %s", json, objectIdPopupMap);
		final String cmd = json.getString("cmd");
		final long contentId = JsonUtil.getLong(json, "contentId");
		final int pageNumber = JsonUtil.getInt(json, "pageNumber");
		final long remoteObjectId = JsonUtil.getLong(json, "objectId", 0L);
		
		if(isMarking && !cmd.equals("marking")){
			closeMarkingLayout();
		}
		
		// close
		if(cmd.equals("open") && contentId != -1){
			return ;
		}
		
		if(pageNumber >= mAllPageCount || pageNumber < 0){
			Logger.e("ContentViewActivity", "Invalid Page number : " + pageNumber);
			return;
		}

		// A movePage message ends after the move.
		if(cmd.equals("movePage")){
			movePage(pageNumber);
			return;
		}
		
		if(pageNumber != mCurrentPageNumber){
			movePage(pageNumber);
		}
		
		if(cmd.equals("action")){
			// The same object id is accepted again only after the 500 ms reset below.
			if(currentRemoteObjectId == remoteObjectId){
				Logger.e("ContentViewActivity","same remoteObjectId");
				return;
			}
			currentRemoteObjectId = remoteObjectId;
			
			View targetView = objectIdButtonMap.get(remoteObjectId);
			if(targetView == null){
				VideoMountAction videoMountAction = findVideoMountAction(pageNumber, remoteObjectId);
				if(videoMountAction != null){
					performRemoteMountVideo(videoMountAction, "START", 0, false ,false);
				}
				Logger.e("ContentViewActivity", "[performRemoteEvent] targetView not found. remoteObjectId=" + remoteObjectId);
				return;
			}
			Logger.d("ContentViewActivity", "[performRemoteEvent] perform click. remoteObjectId=%s targetView=%s", remoteObjectId, targetView);
			targetView.performClick();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					currentRemoteObjectId = 0;
				}
			}, 500);
			
	    }else if(cmd.equals("linkUrlAction")){
			showWebView(JsonUtil.getString(json, "url")
					,JsonUtil.getBoolean(json, "browser", false) ? "1" : "0" 
					,pageNumber ,0, -1);
	    	
	    }else if(cmd.equals("3DViewAction")){
		    final String fileName = JsonUtil.getString(json, "fileName");
			String cacheDir = ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId);
			String path = cacheDir + "/" + fileName;
			// The file name comes from the message, so the resolved path must stay inside this
			// content's cache directory; names such as ../x are refused.
			if (!isInsideDirectory(cacheDir, path)) {
				Logger.e("ContentViewActivity", "[performRemoteEvent] invalid fileName. fileName=" + fileName);
				return;
			}
			int pageArrIndex = getPageContentArrayIndex(pageNumber);
			if(pageArrIndex == -1){
				Logger.e("ContentViewActivity", "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
				return;
			}
			
			int arr3DindexNum = -1;
			
			for(Action3DImageView actionImg : mPageActionList.get(pageArrIndex).array3DImage){
				if (actionImg.getObjectId() == remoteObjectId) {
					arr3DindexNum = actionImg.getIndex();
					break;
				}
			}
			
			if(arr3DindexNum == -1 ){
				Logger.e("ContentViewActivity", "[performRemoteEvent] index not found. remoteObjectId=" + remoteObjectId);
				return;
			}
			mPageActionList.get(pageArrIndex).array3DImage.get(arr3DindexNum).setCurrentImagePath(path);
			
				
	    }else if(cmd.equals("movieAction")){
	    	String type = JsonUtil.getString(json, "type");
	    	int playTime = JsonUtil.getInt(json , "playTime");
	    	Boolean isFullScreen = JsonUtil.getBoolean(json , "isFullScreen");
	    	
	    	VideoMountAction videoAction = findVideoMountAction(pageNumber, remoteObjectId);
	    	if(videoAction != null){
	    		performRemoteMountVideo(videoAction , type, playTime, isFullScreen, false);
	    	} else {
	    		// Not a mounted video on the page: falls back to registered popups, change videos
	    		// with the retry flag and full-screen players.
	    		Object video = objectIdPopupMap.get(remoteObjectId);
	    		if(video instanceof VideoMountAction){
		    		performRemoteMountVideo((VideoMountAction)video , type, playTime, isFullScreen, true);
	    		} else if(video instanceof FullVideoView){
	    			performRemoteFullVideo((FullVideoView)video, type, playTime);
	    		} else {
	    			Logger.e("ContentViewActivity", "[performRemoteEvent] target video not found. remoteObjectId=" + remoteObjectId);
	    		}
	    	}
	    	
	    }else if(cmd.equals("questionnaireAction")){

	    	Float alpha = JsonUtil.getFloat(json, "alpha");
	    	if(alpha != null){
	    		// alpha 0..1 is converted to 0..255, e.g. 0.5 gives 127.
	    		enqueteLayout.setAlpha((int) (255 * alpha));
	    	}
	    	Boolean isBigFontSize = JsonUtil.getBoolean(json, "isBigFontSize");
	    	if(isBigFontSize != null){
	    		if (isBigFontSize) {
	    			enqueteLayout.setFontBig();
	    		} else {
	    			enqueteLayout.setFontSmall();
	    		}
	    	}

	    	Boolean isRight = JsonUtil.getBoolean(json, "isRight");
	    	Logger.v("ContentViewActivity", "isNormalSize: %s", isNormalSize());
	    	// Left or right docking applies only on large screens.
	    	if(isRight != null && !isNormalSize()){
	    		if (isRight) {
	    			enqueteLayout.right();
	    		} else {
	    			enqueteLayout.left();
	    		}
	    	}
	    	
	    }else if(cmd.equals("marking")){
	    	peformRemoteMarking(json);
	    	
	    }else if(cmd.equals("closePopup")){
	    	closePopup(remoteObjectId);
	    	
		}else if (cmd.equals("cursorMode")) {
			Boolean isCursorMode = JsonUtil.getBoolean(json, "isCursorMode");
			mMainLayout.setRemoteDraw(isCursorMode);
			
		}else if (cmd.equals("cursor")) {
			Float x = JsonUtil.getFloat(json, "x");
			Float y = JsonUtil.getFloat(json, "y");
			if(x != null && y != null){
				mMainLayout.setRemoteDraw(true);
				mMainLayout.drawRemoteCursor(x, y);
			}

		}else if (cmd.equals("zoom")) {
			Float x = JsonUtil.getFloat(json, "x");
			Float y = JsonUtil.getFloat(json, "y");
			Float scale = JsonUtil.getFloat(json, "scale");
			if(x != null && y != null && scale != null){
				// Zoom arrives in authored units; e.g. x = 100 with authoring scale 1.4 and left
				// margin 20 translates to 160, and the new matrix replaces the current one.
				ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
				ZoomRelativeLayout.ViewMargin margin = zoomRelativeLayout.getContentPageMargin();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				matrix.postTranslate(x * zoomRelativeLayout.getAuthoringScale() + margin.left
						, y * zoomRelativeLayout.getAuthoringScale() + margin.top);
				zoomRelativeLayout.setZoomMatrix(matrix);
			}
			
	    }else{
	    	Logger.e("ContentViewActivity", "Not Implemented Command. " + cmd);
	    }
	}

	private static boolean isInsideDirectory(String baseDir, String path) {
		// Compares canonical paths, which resolves .. and symbolic links, and requires a separator
		// after the base so that /cache/12 does not accept /cache/123/x; an I/O error counts as
		// outside.
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private VideoMountAction findVideoMountAction(int pageNumber, long remoteObjectId) {
		// Searches only the given page's mounted videos; returns null when the page is not loaded
		// or no object id matches.
		int arrIndex = getPageContentArrayIndex(pageNumber);
		if(arrIndex == -1){
			Logger.w("ContentViewActivity", "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
		} else {
			for(VideoMountAction videoMountAction: mPageActionList.get(arrIndex).arrayVideoMount){
				if(videoMountAction.getObjectId() == remoteObjectId){
					return videoMountAction;
				}
			}
		}
		
		return null;
	}
	
	private void peformRemoteMarking(final JSONObject json) {
    	// Drawing messages open the editor before posting, so the posted runnable finds
    	// mMarkingLayout; VISIBLE and INVISIBLE only toggle the page overlays. SAVE copies the
    	// share flag (share 1) before saving and closing.
    	String action = JsonUtil.getString(json, "action");

    	if(!isMarking && !action.equals("INVISIBLE") && !action.equals("VISIBLE")){
    		showMarkingLayout();
    	}
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
		    	String action = JsonUtil.getString(json, "action");
		    	
				switch (action) {
				case "DRAW":
					draw(json);
					break;
				case "CLEAR":
					mMarkingLayout.clear();
					break;
				case "SAVE":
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
				default:
				}
			}
		});
    }
	
	private void draw(JSONObject json) {
		// Scales remote strokes by the editor's drawing width inside its margins divided by the
		// page's authored width, e.g. 1000 pixels for an 800-wide page gives 1.25. Nothing is
		// drawn while no editor is open.
		int pageWidth;
		if (mContentJSON.isPdf()) {
			pageWidth = mPageInfoJSON.getPageData(mCurrentPageNumber).pageWidth;
		} else {
			pageWidth = mContentJSON.getWidth();
		}

		try {
			if (mMarkingLayout != null) {
				MarkingJson markingJson = new MarkingJson(json, 
						(float)(mMarkingLayout.getWidth() - mMarkingLayout.margin.left - mMarkingLayout.margin.right) / pageWidth);
				
				mMarkingLayout.drawRemoteMarkig(markingJson);
			}
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", e);
		}
	}

	private void performRemoteMountVideo(VideoMountAction action,String type, int playTime , Boolean isFullScreen , boolean isRetry) {
		// START on a prepared video calls pauseAfterStartVideo; an unprepared one starts from its
		// file, or with the retry flag blocks this thread for one second and tries again. PAUSE
		// pauses. playTime is in seconds and negative means no seek. isFullScreen true enlarges
		// the video after stopping the others; false shows the other surfaces again.
		if(type != null){
			if(type.equals("START")){
				if(action.isPrepared()){
					action.pauseAfterStartVideo();
				}else{
					if(!isRetry){
						action.start(action.getVideoFile(), 0);
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if(action.isPrepared()){
							action.pauseAfterStartVideo();
						}
					}
				}
				
			}else if(type.equals("PAUSE")){
				action.pauseVideo();
			}
		}
		if (action.isPrepared() && playTime >= 0) {
			// Seconds to milliseconds: playTime 12 seeks to 12000.
			action.seekTo(playTime * 1000);
		}
		
		if (isFullScreen != null) {
			if(isFullScreen){
				isVideoMax = true;
				mPageScrollView.setVideoMaxFlag(isVideoMax);
				this.setToolbarVisable(false);
				// A change video spares its own index in the change list; a mounted video spares
				// its own in the mount list.
				if(isRetry){
					stopCurrentPageMountVideo(null , true);
					stopCurrentPageChangeVideo(action.getIndex() , true);
				}else{
					stopCurrentPageMountVideo(action.getIndex() , true);
					stopCurrentPageChangeVideo(null , true);
				}
				this.setToolbarVisable(false);
				action.showMax();
			} else {
				setSurfaceViewVisible(!isRetry , action.getIndex());
				action.showDefault();
			}
		}
	}
	
	private void performRemoteFullVideo(FullVideoView action, String type, int playTime){
		// Same commands as for mounted videos, without full-screen handling; playTime 12 jumps to
		// 12000 ms.
		if(type != null){
			if(type.equals("START")){
				action.restartVideo();
			}else if(type.equals("PAUSE")){
				action.pauseVideo();
			}
		}
		if(playTime >= 0){
			action.jump(playTime * 1000);
		}
	}
	
	private void movePage(int pageNumber) {
		// Remote page changes close every popup first, so nothing from the old page stays open.
		for(Long objectId : objectIdPopupMap.keySet()){
			closePopup(objectId);
		}
		jumpToPage(pageNumber);
	}
	
	private void closePopup(long objectId) {
		// Closes whatever is registered under the id according to its kind: questionnaires and
		// full-screen videos close, other views hide, dialogs cancel; the entry is then
		// unregistered.
		Object popup = objectIdPopupMap.get(objectId);
		if(popup != null){
			Logger.v("ContentViewActivity", "objectId=%s popup=%s", objectId, popup);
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
			objectIdPopupMap.remove(objectId);
		}
	}
	
	
	private void showMarkingLayout() {
    	// Locks rotation when rotatable, hides the current page's own MarkingView, then attaches
    	// the editor sized from the page's authored size and overlay margins. An existing editor
    	// is reused with updated margins; a new one disables back on the first page and next on
    	// the last. Peers get a START message.
    	if(isRotatable()){
    		this.setFixedOrientation(true);
    	}
    	
		if (!isMarking) {
			for (MarkingView view : mMarkingViewList) {
				if (view.getPageNum() == mCurrentPageNumber) {
					view.setVisibility(View.GONE);
				}
			}

			int pageWidth;
			int pageHeight;
			if (mContentJSON.isPdf()) {
				PageInfoJSON.PageInfoJSONData pageInfoJSONData = mPageInfoJSON
						.getPageData(mCurrentPageNumber);
				pageWidth = pageInfoJSONData.pageWidth;
				pageHeight = pageInfoJSONData.pageHeight;
			} else {
				pageWidth = mContentJSON.getWidth();
				pageHeight = mContentJSON.getHeight();
			}

			ZoomRelativeLayout.ViewMargin viewMargin = null;
			if (mShowPageLayout.get(mCurrentPageNumber) != null) {
				viewMargin = mShowPageLayout.get(mCurrentPageNumber).getContentPageMargin();
			}
			
			if (mMarkingLayout == null) {
				mMarkingLayout = new MarkingLayout(this, mContentDto,
						mCurrentPageNumber, pageWidth, pageHeight, viewMargin, contentLogic, new MarkingLayout.OnMarkingListener() {

							@Override
							public void close() {
								closeMarkingLayout();
							}
						});
				
				if(mCurrentPageNumber <= 0){
					mMarkingLayout.setBackPageStatus(false);
				} 
				
				if(mCurrentPageNumber >= mAllPageCount-1){
					mMarkingLayout.setNextPageStatus(false);
				}
			} else {
				mMarkingLayout.setTouchDrawViewMargin(viewMargin);
			}
			mMarkingLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
			mMarkingLayout.setMovePageListener(movePageListener);
			isMarking = true;

			this.setToolbarVisable(false);
			// Unchecking the toggle fires its listener, which stores the choice and hides every
			// page's marking overlay while the editor is open.
			tbtnMarking.setChecked(false);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			mMainLayout.addView(mMarkingLayout, params);
			
			// ミーティング中は送信
			if (meetingManager.isSendable()) {
				JSONObject json = new JSONObject();
				json.put("action", "START");
				meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, json);
			}
		}
	}
	
	public void setMarkingReadOnly(boolean flg){
		if (isMarking) {
			mMarkingLayout.setReadOnly(flg);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void closeMarkingLayout() {
		mMainLayout.removeView(mMarkingLayout);
		isMarking = false;
		tbtnMarking.setChecked(true);
		
		for (MarkingView view : mMarkingViewList) {
			view.reLoad();
		}
		mMarkingLayout = null;
		
		if(isRotatable()){
			this.setFixedOrientation(false);
		}
	}
	
	private void showEnqueteLayout(EnqueteWebView targetWebView ,final ActionInfoJSON actionInfo) {
		// Full screen when the action asks for it or on normal-size screens, otherwise a 340 dp
		// side panel docked right unless it was last moved left. Closing a saveAs 1 questionnaire
		// keeps its layout in enqueteMap. Left and Right re-dock the panel and tell peers; the
		// touch and disallow callbacks set the one-shot flags read by the gesture listener.
		isEnqueteOpening = true;
		isEnqueteFullScreen = (actionInfo.getFullScreen() == 1 || isNormalSize());
		String enquetePath =contentLogic.getHtmleFilePath(getContentId(), actionInfo.getEnquete(), isEnqueteFullScreen);
		
		final long abObjectId = actionInfo.getObjectId();
		final long abEnqueteId = actionInfo.getEnqueteId();
		final int saveAs = actionInfo.getSaveAs();
		final int pixel_width;
		if (isEnqueteFullScreen) {
			pixel_width = mDisplaySize.width;
		} else {
			// e.g. 340 dp at density 2 is 680 pixels.
			pixel_width = (int) (340 * getResources().getDisplayMetrics().density);
		}
		Logger.d("ContentViewActivity", "pixel_width=%s density=%s", pixel_width, getResources().getDisplayMetrics().density);
		enqueteLayout = new EnqueteLayout(ContentViewActivity.this, targetWebView,
				getContentId(), mCurrentPageNumber, actionInfo, enquetePath,pixel_width, isEnqueteFullScreen,
					new EnqueteLayout.OnWebViewListener() {		
						@Override
						public void close() {
							if (saveAs == 1) {
								enqueteMap.put(abEnqueteId, enqueteLayout);
							}
							// flag off
							isEnqueteOpening = false;
							isEnquete = false;
							
                            mMainLayout.removeView(enqueteLayout);
                            
                            // ミーティング中は送信
                            if(meetingManager.isSendable()){
	                            meetingManager.sendWs("closePopup", getContentId(), mCurrentPageNumber, abObjectId, null);
                            	
                            }
						}

						@Override
						public void Left() {
			                setToolbarVisable(false);

			                mMainLayout.removeView(enqueteLayout);

			                RelativeLayout.LayoutParams params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			                mMainLayout.addView(enqueteLayout, params);
			                isEnqueteLeft = true; 
			                
			                // ミーティング中は送信
			                if(meetingManager.isSendable()){
			                	JSONObject json = new JSONObject();
			                	json.put("isRight", false); 
			                	meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, json);
			                }
						}
						@Override
						public void Right() {
			                setToolbarVisable(false);
			                
			                mMainLayout.removeView(enqueteLayout);

			                RelativeLayout.LayoutParams params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                mMainLayout.addView(enqueteLayout, params);
			                isEnqueteLeft = false; 
			                
			                // ミーティング中は送信
			                if(meetingManager.isSendable()){
			                	JSONObject json = new JSONObject();
			                	json.put("isRight", true); 
			                	meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, json);
			                }
						}

						@Override
						public void TouchEvent() {
							isSeeking = true;
						}

						@Override
						public void DisallowMovePage() {
							isDisallowMovePage = true;
						}
					
				});
		
		isEnquete = true;
		// Registered as a popup so a remote closePopup or movePage can close it.
		objectIdPopupMap.put(abObjectId, enqueteLayout);
		this.setToolbarVisable(false);
		
        RelativeLayout.LayoutParams  params;
		if (isEnqueteFullScreen) {
			params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			
			params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (!isEnqueteLeft) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}

		mMainLayout.addView(enqueteLayout, params);
	}

	// 指定ページ番号のmPageActionList内のインデックスを返す（無ければ-1）
	private int getPageContentArrayIndex(int number){
		int ret = -1;
		for(int i = 0 ; i< mPageActionList.size() ; i++ ){
			if(mPageActionList.get(i).getPageNumber() == (number)){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/* アクションの最大化をデフォルトに戻す */
	private void videoMaxToDefault(){
		// Restores the first enlarged video on the current page, looking at mounted videos first,
		// and shows every other surface again.
		int index;
		boolean flg = false; 
		isVideoMax = false;
		mPageScrollView.setVideoMaxFlag(isVideoMax);
		index = getPageContentArrayIndex(mCurrentPageNumber);
		ArrayList<VideoMountAction> array = mPageActionList.get(index).arrayVideoMount;
		for(int i = 0 ; i < array.size() ;i++){
			if(array.get(i).getSurfaceVisibility() == View.VISIBLE){
				array.get(i).showDefault();
				setSurfaceViewVisible(true,i);
				flg = true;
				break;
			}
		}
		if(flg){
			return;
		}
		array = mPageActionList.get(index).arrayVideoChange;
		for(int i = 0 ; i < array.size() ;i++){
			if(array.get(i).getSurfaceVisibility() == View.VISIBLE){
				array.get(i).showDefault();
				setSurfaceViewVisible(false,i);
				break;
			}
		}
	}
	
	public void setDefaultVideo(){
		// Resets the position of every loaded mounted and change video.
		for(int i = 0 ; i < mPageActionList.size() ;i++){
			for(int j = 0 ; j < mPageActionList.get(i).arrayVideoMount.size();j++){
				mPageActionList.get(i).arrayVideoMount.get(j).setDefaultPosition();
			}
			
			for(int j = 0 ; j < mPageActionList.get(i).arrayVideoChange.size();j++){
				mPageActionList.get(i).arrayVideoChange.get(j).setDefaultPosition();
			}
		}
	}
	public void resetScrollStatus(){
		mScrollStatus = ScrollStatus.NONE;
	}
	private boolean getTouchScrollPosition(){		
		// True only when scrolled exactly to the current page's slot, e.g. scrollX 2160 for page 2
		// on a 1080-pixel screen.
		return mCurrentPageNumber * mDisplaySize.width == mPageScrollView.getScrollX();
	}

	@Override
	public void onDownloadedContentDetail(final HttpDownloadSimpleNotification notification) {
		// A failure closes the progress popup and toasts a storage-full or generic download error
		// on the UI thread; success re-runs checkContent for this content at the current page.
		if (notification.getDownloadState() == HttpDownloadState.failed) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					closeProgressPopup();
					if (ExceptionHandler.isNoSpaceLeftOnDeviceIOException(notification.getError())) {
						handleErrorMessageToast(ErrorCode.STORAGE_ERROR);
					} else {
						handleErrorMessageToast(ErrorCode.L125);
					}
				}
			});
		} else {
			ActivityHandlingHelper.getInstance().checkContent(getContentId(), mCurrentPageNumber);
		}
	}

	public boolean isEnqueteStatus() {
		return isEnquete;
	}

	public boolean isMarkingStatus() {
		return isMarking;
	}
	
	private void showEnqueteMessageDialog() {
		ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(this, R.string.enquete);
		alertDialog.setMessage(R.string.enquete_alert_marking_message);
		alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public int getCurrentPageNumber(){
		return mCurrentPageNumber;
	}
	
	public int getLThumViewSize(){
		return mLThumViewSize;
	}

	@Override
	protected void releaseInit(){
		
		// Only raises the finish flag, which also stops onConfigurationChanged from rebuilding.
		mActivityFinishFlg = true;
	}
	
	/**
	 * Sends the zoom to peers in authored page units: the displayed page length divided by scale
	 * is the unzoomed length, its ratio to the page width is pixels per unit, and focus minus
	 * margin divided by it is the authored point. Example: displayLocalScaleX 1000, scale 2,
	 * pageWidth 800 give 0.625; focusX 420 with margin 20 sends x = 640. It reads pageInfo.json
	 * data, which only PDF content has.
	 */
	public void callZoomAction(final float focusX,final float focusY,final float scale,final float displayLocalScaleX,final float displayLocalScaleY){
		
		//send ws.
		if(meetingManager.isSendable()){
			//コンテンツのPDFのMARGIN座標を得る。
			ZoomRelativeLayout.ViewMargin pdfMargin = mShowPageLayout.get(mCurrentPageNumber).getContentPageMargin();
			
			PageInfoJSON.PageInfoJSONData pageInfoData = mPageInfoJSON.getPageData(mCurrentPageNumber);
			
			//pdfのlength(px)/zoom後の縮尺率を考慮して、実際のpdfのlength(px)を算出
			float pdfLengthX = displayLocalScaleX / scale;
			float pdfLengthY = displayLocalScaleY / scale;
			
			//実際のPDFの縮尺率(サイズLとの比率)
			float pdfZoomRatioX = pdfLengthX / (float) pageInfoData.pageWidth;
			float pdfZoomRatioY = pdfLengthY / (float) pageInfoData.pageHeight;
			
			float pdfZoomX =  (focusX - (float)pdfMargin.left) /
					pdfZoomRatioX;
			float pdfZoomY =  (focusY - (float)pdfMargin.top) /
					pdfZoomRatioY;
			
			Logger.d("ContentViewActivity", "callZoomAction:x=%s, y=%s, scale=%s", pdfZoomX, pdfZoomY, scale);
			//send webSocket.
			JSONObject message = new JSONObject();
			message.put("x", pdfZoomX);
			message.put("y", pdfZoomY);
			message.put("scale", scale);
			meetingManager.sendWs("zoom", getContentId(), mCurrentPageNumber, null, message);
		}
	}
	/**
	 * Logs the zoom focus in authoring units by dividing screen coordinates by the page's
	 * authoring scale, e.g. 700 at scale 1.4 logs 500.
	 */
	public void callZoomLog(final double focusX,final double focusY,String zoomScaleLogStr){
		ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
        if(zoomRelativeLayout == null){
                Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                return;
        }
        
        // オーサリング時の倍率で座標を補正する
        double zoomFocusfX = focusX / zoomRelativeLayout.getAuthoringScale();
        double zoomFocusfY = focusY / zoomRelativeLayout.getAuthoringScale();
		Logger.d("ContentViewActivity","callZoomLog dx:" + zoomFocusfX + ",dy:" + zoomFocusfY);

		//insert log.
		ContentLogUtil.getInstance().insertZoomLog(contentId, readingLogId, mCurrentPageNumber, zoomFocusfX, zoomFocusfY, zoomScaleLogStr);
	}
	
	
	/**
	 * Operation-screen buttons: with mXWalkOpenType -1 the home and task list buttons hide;
	 * otherwise home shows and the sub menu and meeting controls hide. Type 2 shows the task list
	 * unless operationType is 0, type 3 hides it, and both show the operation name.
	 */
	@Override
	protected void commonConfigureRemote(){
		taskListButton = (ImageButton) findViewById(R.id.btn_show_task_list);
		
		if(mXWalkOpenType == -1){
			operationHomeButton.setVisibility(View.GONE);
			taskListButton.setVisibility(View.GONE);
		}else{
			operationHomeButton.setVisibility(View.VISIBLE);
			subMenuBtn.setVisibility(View.GONE);
			exitMeetingBtn.setVisibility(View.GONE);
			mBtnRemoteStart.setVisibility(View.GONE);
		}
		
		switch(mXWalkOpenType){
			case 2:
				if(mOperationType == 0){
					taskListButton.setVisibility(View.GONE);
				}else{
					taskListButton.setVisibility(View.VISIBLE);
				}
				operationNameTitle.setVisibility(View.VISIBLE);
				break;
			case 3:
				taskListButton.setVisibility(View.GONE);
				operationNameTitle.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Returns RESULT_OK and finishes; with objectId -1 every content viewer is closed too.
	 */
	@Override
	protected void finishActivity(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		
		if(objectId == -1){  
			ActivityHandlingHelper.getInstance().finishAllContentViewActivity(); 
        }
	}
	
	/**
	 * Task web-view loads go to the operation task layout.
	 */
	@Override
	protected void webViewLoadUrl(String url){
		operationTaskLayout.taskWebViewLoadUrl(url);
	}

	public void callOzWebViewLoadUrl(String url){			
		operationTaskLayout.taskWebViewLoadUrl(url);
	}

	/**
	 * Reacts to task web-view commands. Report insert, update, delete, local save and
	 * deleteProcess reload taskHotspot.json and fall through with cancel to store the task
	 * position and update icons; changeDisplayStatus shows or hides the task layout by
	 * mStatusCode; movePage takes a 1-based page.
	 */
	@Override
	protected void onActionOperationPdfWebView(Map<String, String> items,OperationTaskDto operationTaskDto) {
		String cmd = items.get("cmd");
		switch(cmd){
			case "insertTaskReport":
			case "updateTaskReport":
			case "deleteTaskReport":
			case "localSaveTaskReport":
			case "deleteProcess":
				// deleteProcess is reported with level 0, the success level, so its icon status is
				// set as for a successful delete.
				if(cmd.equals("deleteProcess")){
					items.put("taskReportLevel", "0");
				}
				// No break: after the hotspots reload, the shared position and icon update below
				// runs too.
				getTaskHotspotJSON();
			case "cancelTaskReport":				
				if(operationTaskDto != null){
					updateOperationTaskPosition(operationTaskDto.pdfX, operationTaskDto.pdfY);
				}
				cmdOperationTaskLayout(cmd, items);
				mScrollStatus = ScrollStatus.NONE;
				break;

			case "changeDisplayStatus" :
				// 0 hides the task layout; 1 and 2 show the form for taskKey with its code
				// blinking; 3 shows the layout as it is. Normal-size screens also switch the
				// toolbar into task mode.
				switch (mStatusCode) {
					case 0:  
						hideOperationTaskLayout();
						setToolbarVisableForTask(false);
						break;
					case 1:  
					case 2:
						setOperationCurrentLayout(mCurrentPageNumber);
						String taskKey = items.get("taskKey");
						operationTaskLayout.setTaskFormPosition(taskKey, isNormalSize());
						operationTaskLayout.setTaskCodeBlinkAnimation(taskKey, true);
						operationTaskLayout.showOperationTaskLayout();
						if(isNormalSize()){
							setToolbarVisableForTask(true);
						}
						break;
					case 3:  
						operationTaskLayout.showOperationTaskLayout();
						if(isNormalSize()){
							setToolbarVisableForTask(true);
						}
						break;
				}
				break;

			case "movePage":
				int pageNum = Integer.parseInt(items.get("pageNum"));
				// Pages arrive 1-based; 0 or below is ignored.
				if(pageNum > 0){
					jumpToPage(pageNum - 1);
					setOperationCurrentLayout(mCurrentPageNumber);
				}
				break;
		}
	}

	private void setOperationCurrentLayout(int pageNumber){
		operationTaskLayout.currentLayout = mShowPageLayout.get(pageNumber);
	}
	
	/**
	 * Reads taskHotspot.json from the task PDF directory of the operation's content; report type 3
	 * reads it from the processList directory instead by renaming panoImage or taskPdf in the
	 * path. Any failure calls initError.
	 */
	private void getTaskHotspotJSON() {
		try {
			String cacheLocalPathModel = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(operationDto.contentId);
			String dirForTaskPdf = ABVEnvironment.getInstance().getTaskPdfDirName(cacheLocalPathModel);
			if(operationDto.reportType == 3){
				dirForTaskPdf = dirForTaskPdf.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
			}
			String strTaskHotspot = FileUtil.readTextFile(dirForTaskPdf + "/taskHotspot.json");
			
			// Null text keeps the previous hotspots.
			if(strTaskHotspot != null)
				mTaskHotspotJSON = new TaskHotspotJSON(strTaskHotspot);
			
		} catch (IOException e) {
			Logger.e("ContentViewActivity", "read taskHotspot.json failed.",e);
			initError();
		} catch(OutOfMemoryError e){
			ABVToastUtil.showMakeText(getApplicationContext(),R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
			Logger.e("ContentViewActivity", "[OutOfMemoryError]taskHotspot.json", e);
			initError();
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "read taskHotspot.json failed.",e);
			initError();
		}
	}
	
	private void createScaleZoomBar(){
		
		// Left-side bar for operation PDFs: move/click toggle (report editing only), pin/direction
		// toggle, a hold-to-hide button for task codes, and zoom plus/minus with three level
		// icons, starting at the 1x icon.
		mScaleZoomLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.scale_zoom_toolbar, null);
		RelativeLayout.LayoutParams param = createParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.setMargins(10, 0, 0, 0);
		mScaleZoomLayout.setVisibility(View.VISIBLE);
		mMainLayout.addView(mScaleZoomLayout,param);
		
		btnMoveOrClickToggleIcon = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_move_click_toggle);
		if(isReportEdit()){
			btnMoveOrClickToggleIcon.setVisibility(View.VISIBLE);
			btnMoveOrClickToggleIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoveTaskFlg =!mMoveTaskFlg;
					if (mMoveTaskFlg){
						btnMoveOrClickToggleIcon.setImageResource(R.drawable.ic_show_select);
					}
					else {
						btnMoveOrClickToggleIcon.setImageResource(R.drawable.ic_show_move);
					}
				}
			});
		} else {
			btnMoveOrClickToggleIcon.setVisibility(View.INVISIBLE);
		}
		
		btnPinToggleIcon = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_pin_toggle);
		btnPinToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pin and direction icons swap between the two buttons, and every loaded page's
				// task icons are rebuilt in the new style.
				mShowPinFlg =!mShowPinFlg;
				if (mShowPinFlg){
					btnPinToggleIcon.setImageResource(R.drawable.ic_show_directions_button);
					btnHideTaskDirectBtn.setImageResource(R.drawable.ic_hidden_show_pin_button);
				}                        
				else {
					btnPinToggleIcon.setImageResource(R.drawable.ic_show_pin_button);
					btnHideTaskDirectBtn.setImageResource(R.drawable.ic_hidden_show_directions_button);
				}
				changeTaskMainIcon(mShowPinFlg);
			}
		});
		btnPinToggleIcon.setVisibility(View.VISIBLE);

		btnHideTaskDirectBtn = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_hide_task_direct);
		btnHideTaskDirectBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Task codes hide while the button is held down and return on release.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)hideTaskDirect(true);
				if(motionEvent.getAction() == MotionEvent.ACTION_UP)hideTaskDirect(false);
				return true;
			}
		});
		btnHideTaskDirectBtn.setVisibility(View.VISIBLE);

		//--ズームプラス
		btnScaleZoomPlus = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_plus);
		btnScaleZoomPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setScaleZoomInOut(true);

			}
		});
		btnScaleZoomPlus.setVisibility(View.VISIBLE);
		
		btnScaleZoom03 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_03);
		btnScaleZoom03.setVisibility(View.GONE);

		btnScaleZoom02 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_02);
		btnScaleZoom02.setVisibility(View.GONE);
		
		btnScaleZoom01 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_01);
		btnScaleZoom01.setVisibility(View.VISIBLE);
		
		btnScaleZoomMinus = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_minus);
		btnScaleZoomMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setScaleZoomInOut(false);
				
			}
		});
		btnScaleZoomMinus.setVisibility(View.VISIBLE);
		
	}
	
	private void createOperationTaskLayout(ZoomRelativeLayout zoomRL, final int currentPageNumber, boolean showPin) {
		// Moves the single task layout to the top of the root layout, adds this page's task icons
		// from the hotspots, and on tablets with showPin docks it 400 dp wide to the side chosen
		// by the layout and reapplies the open state.
		if(operationTaskLayout == null){
			operationTaskLayout = new OperationTaskLayout(this, getContentId(), linkUrl, isNormalSize());
			operationTaskLayout.setVisibility(View.INVISIBLE);
		}
		
		mMainLayout.removeView(operationTaskLayout);
		mMainLayout.addView(operationTaskLayout);
				
		List<OperationTaskDto> operationTaskDtoList = mTaskHotspotJSON.getPageTasks(currentPageNumber);
		operationTaskLayout.addAllOperationTaskIcon(zoomRL, operationTaskDtoList);

		// タブレットの場合
		if(showPin && !isNormalSize()){
			operationTaskLayout.currentLayout = zoomRL;
			DisplayMetrics dm = getResources().getDisplayMetrics();
		
			int tabletTaskFormSize = 400;
			int padding = (int) (tabletTaskFormSize * dm.density);
			int scaleZoomlayoutM = dm.widthPixels;
			
			RelativeLayout.LayoutParams layout = createParam(padding, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(operationTaskLayout.getAlignOfTaskLayer());
			
			operationTaskLayout.setTaskCodeBlinkAnimation();

			operationTaskLayout.setLayoutParams(layout);
			
			setOperationTaskViewStatus(isOpenedOperationTask);
		}
	}

	public void setCurrentOperationTask(OperationTaskDto operationTaskDto){
		operationTaskLayout.currentTaskDto = operationTaskDto;
	}
	
	public void showOperationTaskLayout (ZoomRelativeLayout zoomRL, OperationTaskDto operationTaskDto, float pageScale) {
		// Opening the form hides the zoom bar, and isOpenedOperationTask then blocks single taps.
		operationTaskLayout.showTaskForm(zoomRL, mXWalkOpenType, operationTaskDto, isNormalSize(), pageScale);
		mScaleZoomLayout.setVisibility(View.INVISIBLE);
		isOpenedOperationTask = true;
	}

    
    public void cmdOperationTaskLayout(String cmd, Map<String, String> resultMap) {
        // After a report command the form closes and icons refresh; taskReportLevel 0 means
        // success, and failures only reset the icon status. For operation types 1 to 3 with report
        // type 3 icons are per process: each process task with phaseNo 1 gets an icon whose
        // finished state comes from the task whose phaseNo equals the total phase count in
        // phaseInfo.json, finished at status 999.
        String taskKey = resultMap.get("taskKey");
        String taskCode = "";
        int errCode = Integer.parseInt(resultMap.get("taskReportLevel"));

        isOpenedOperationTask = false;
        mScaleZoomLayout.setVisibility(View.VISIBLE);
        if (operationTaskLayout.currentLayout != null) {
            if (!StringUtil.isNullOrEmpty(taskKey)) {
                switch (cmd) {
                    case "insertTaskReport":
                    case "updateTaskReport":
                    case "localSaveTaskReport":
                        if (errCode == 0) {
                            if (resultMap.get("hotspot") != null) taskCode = new JSONObject(resultMap.get("hotspot")).getString("taskCode");

                            OperationDto operation = mOperationDao.getOperation(mOperationId);

                            // 作业类型为1/2/3且报告类型为3时，按工程(processKey)处理图标
                            if ((operation.operationType == 2
                                    || operation.operationType == 1
                                    || operation.operationType == 3)
                                    && operation.reportType == 3) {
                                String processKey = "";
                                if (resultMap.get("processKey") != null) {
                                    processKey = resultMap.get("processKey");
                                }
                                List<TaskDto> taskList = mTaskDao.getTaskByProcessKey(processKey);
                                if (taskList != null && taskList.size() > 0) {
                                    for (TaskDto task : taskList) {
                                        // 仅将PhaseNo=1的Icon加载到页面上
                                        if (task.phaseNo == 1) {
                                            operationTaskLayout.setIconStatus(taskKey, true);
                                            OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                            operationTaskModel.taskKey = task.taskKey;
                                            operationTaskModel.taskCode = task.taskCode;

                                            // 最后阶段的任务TaskStatus为999时为完成，否则未完成
                                            String phaseInfoPath = mContentPath.replaceAll("panoImage", "processList");
                                            phaseInfoPath = phaseInfoPath.replaceAll("taskPdf", "processList");
                                            phaseInfoPath += "/phaseInfo.json";

                                            // Counts phases over timeLineList, stopping at the
                                            // first empty entry: timelines of 3 and 2 phases give
                                            // 5, so the task with phaseNo 5 decides completion.
                                            int phaseCount = 0;
                                            try {
                                                String phaseInfoString = FileUtil.readTextFile(phaseInfoPath);
                                                JSONObject phaseObject = new JSONObject(phaseInfoString);
                                                JSONArray timeLineJsonArray = phaseObject.getJSONArray("timeLineList");
                                                for (int i = 0; i < timeLineJsonArray.length(); i++) {
                                                    if (timeLineJsonArray.getJSONObject(i).length() == 0) {
                                                        break;
                                                    }
                                                    JSONArray phaseArray = timeLineJsonArray.getJSONObject(i).getJSONArray("phaseList");
                                                    phaseCount += phaseArray.length();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            TaskDto finTaskD = null;
                                            for (TaskDto taskD : taskList) {
                                                if (taskD.phaseNo == phaseCount) {
                                                    finTaskD = taskD;
                                                }
                                            }
                                            if (finTaskD != null) {
                                                operationTaskModel.isFinished = finTaskD.taskStatus == 999;
                                            } else {
                                                operationTaskModel.isFinished = false;
                                            }

                                            operationTaskModel.processKey = task.processKey;
                                            operationTaskModel.processStatus = task.processStatus;
                                            operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);
                                        }
                                    }
                                } else {
                                    operationTaskLayout.setIconStatus(taskKey, true);

                                    OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                    operationTaskModel.taskKey = taskKey;
                                    operationTaskModel.taskCode = taskCode;
                                    operationTaskModel.isFinished = operationTaskLayout.isTaskFinished(taskKey);
                                    operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);

                                }
                            } else {
                                operationTaskLayout.setIconStatus(taskKey, true);

                                OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                operationTaskModel.taskKey = taskKey;
                                operationTaskModel.taskCode = taskCode;
                                operationTaskModel.isFinished = operationTaskLayout.isTaskFinished(taskKey);
                                operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);
                            }
                        } else {
                            operationTaskLayout.setIconStatus(taskKey, false);
                        }
                        break;
                    case "deleteTaskReport":
                    case "deleteProcess":
                        if (errCode == 0) {
                            operationTaskLayout.setIconStatus(taskKey, true);
                        } else {
                            operationTaskLayout.setIconStatus(taskKey, false);
                        }
                        break;
                    default:
                        operationTaskLayout.setIconStatus(taskKey, false);
                        break;
                }

                // A local save keeps currentTaskDto so the same task can still be edited.
                if (!cmd.equals("localSaveTaskReport")){
                    operationTaskLayout.currentTaskDto = null;
                }
            }
        }
    }
    
    
	public void hideOperationTaskLayout() {
        // Closes the task UI, drops the current task and releases page scrolling.
        mScaleZoomLayout.setVisibility(View.VISIBLE);
        operationTaskLayout.setVisibility(View.INVISIBLE);
        operationTaskLayout.currentTaskDto = null;
        setOperationTaskViewStatus(false);
    }

    public void updateOperationTaskPosition(float x, float y) {
        // Requires a current task; stores its new position in PDF coordinates.
        operationTaskLayout.currentTaskDto.pdfX = x;
        operationTaskLayout.currentTaskDto.pdfY = y;
    }

    public void updateOperationTaskPosition() {
        // Persists the current task's parameters and its position in the hotspots; the current
        // task is dropped unless the form is still open.
        ABookCheckWebViewHelper.getInstance().doABookCheckParamPdf(mOperationId, operationTaskLayout.currentTaskDto, mContentPath);
        mTaskHotspotJSON.setTaskPosition(operationTaskLayout.currentTaskDto);

        if(!isOpenedOperationTask)setCurrentOperationTask(null);
    }

    public int getOperationReportUpdateType() {
        return mEnableReportHistory;
    }

    public void hideTaskDirect(boolean flag) {
    	// While the button is held, task codes toggle and page scrolling is fixed;
    	// isOpenedOperationTask mirrors it so single taps are ignored.
    	setOperationCurrentLayout(mCurrentPageNumber);
    	operationTaskLayout.toggleAllTaskCode(flag);
    	mPageScrollView.setFixFlag(flag);
    	isOpenedOperationTask = flag;
    }

    public void changeTaskMainIcon(boolean flag) {
        // Rebuilds the task icons of every loaded page: existing code and pin views are removed
        // from last to first after their animations stop, then added again from the hotspots.
        for (int i = 0; i < mShowPageLayout.size(); i++) {
            int key = mShowPageLayout.keyAt(i);
            ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(key);
            
            for (int ii = zoomRelativeLayout.getChildCount() - 1; ii >= 0; ii--) {
                View v = zoomRelativeLayout.getChildAt(ii);
                boolean is1 = v instanceof ActionOperationTaskCode;
                boolean is2 = v instanceof ActionOperationTaskPin;
                if(is1)
                {
                    ((ActionOperationTaskCode)v).stopAnimation();
                }
                else if(is2)
                {
                    ((ActionOperationTaskPin)v).stopAnimation();
                }
                
                if(is1 || is2)
                {
                    zoomRelativeLayout.removeView(v);
                }
            }

            List<OperationTaskDto> list = mTaskHotspotJSON.getPageTasks(key);
            operationTaskLayout.addAllOperationTaskIcon(zoomRelativeLayout, list);
        }
    }

    @Override
    public void showTaskList() {
    	// The zoom bar hides while the task list is shown.
    	mScaleZoomLayout.setVisibility(View.INVISIBLE);
    	operationTaskLayout.showTaskList(mCurrentPageNumber, isNormalSize());
    }

    
	public void setOperationTaskViewStatus(boolean bt) {
		// An open task hides the toolbar and fixes page scrolling; closing it frees scrolling.
		isOpenedOperationTask = bt;
		if(isOpenedOperationTask){
			setToolbarVisable(false);
			mPageScrollView.setFixFlag(true);
		}else{
			mPageScrollView.setFixFlag(false);
		}
	}

	
    public void commonProgressChanged(int valueP) {
    	// Shown on every update and hidden at 100 or more.
    	setVisbilityProgress(true);
    	if(valueP >= 100){
    	setVisbilityProgress(false);
    	}
    }

    
    protected void setVisbilityProgress(boolean isVisibility) {
    	if (isVisibility) {
    		m_progress.setVisibility(View.VISIBLE);
		}else{
			m_progress.setVisibility(View.GONE);
		}
	}

    public boolean getOpenedProjestTask() {
        return isOpenedOperationTask;
    }
    
    public long getOperationId() {
    	return mOperationId;
    }

    public void setScaleZoomInOut(boolean isZoomIn) {
        // Steps through fixed zoom levels around the screen center: zoom in from 1.0 or below goes
        // to 2.5 and from up to 2.5 goes to 5.0; zoom out from above 2.5 goes to 2.5 and from
        // above 1.0 to 1.0. At the ends the scale stays, e.g. zoom in at 5.0 keeps 5.0.
        ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);

        float scaleFactor = zoomRelativeLayout.getScaleFactor();
        float scaleMatrix = scaleFactor;
        if (isZoomIn) {
            if (scaleFactor <= 1.0f) {
                scaleMatrix = 2.5f;
            } else if (scaleFactor > 1.0f && scaleFactor <= 2.5f) {
                scaleMatrix = 5.0f;
            }
        } else {
            if (scaleFactor > 2.5f && scaleFactor <= 5.0f) {
                scaleMatrix = 2.5f;
            } else if (scaleFactor > 1.0f && scaleFactor <= 2.5f) {
                scaleMatrix = 1.0f;
            }
        }
        
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int centerX = dm.widthPixels / 2;
        int centerY = dm.heightPixels / 2;
        
        zoomRelativeLayout.getContentPageMargin();
        
        Matrix scaleZoomMatrix = new Matrix();
        scaleZoomMatrix.postScale(scaleMatrix, scaleMatrix, centerX, centerY);
        // The new matrix replaces the current zoom rather than composing with it.
        zoomRelativeLayout.setZoomMatrix(scaleZoomMatrix);

        zoomRelativeLayout.changeTaskChildView();

    	setToolbarVisable(false);
        
        // Stores the step so the next press starts from it.
        mShowPageLayout.get(mCurrentPageNumber).setScaleFactorAndMatrix(scaleMatrix);
        setScaleZoomIcon(scaleMatrix);
    }

    public void setScaleZoomIcon(float scaleMatrix) {
        // Any level above 1.0 fixes page scrolling and marks zooming; at 1.0 or below scrolling
        // stays fixed only while a task is open.
        if (scaleMatrix > 2.5f && scaleMatrix <= 5.0f) {
            btnScaleZoom03.setVisibility(View.VISIBLE);
            btnScaleZoom02.setVisibility(View.GONE);
            btnScaleZoom01.setVisibility(View.GONE);
            mPageScrollView.setFixFlag(true);
            mPageScrollView.setZoomingFlag(true);
        } else if (scaleMatrix > 1.0f && scaleMatrix <= 2.5f) {
            btnScaleZoom03.setVisibility(View.GONE);
            btnScaleZoom02.setVisibility(View.VISIBLE);
            btnScaleZoom01.setVisibility(View.GONE);
            mPageScrollView.setFixFlag(true);
            mPageScrollView.setZoomingFlag(true);
        } else {
            btnScaleZoom03.setVisibility(View.GONE);
            btnScaleZoom02.setVisibility(View.GONE);
            btnScaleZoom01.setVisibility(View.VISIBLE);
            mPageScrollView.setFixFlag(isOpenedOperationTask);
            mPageScrollView.setZoomingFlag(false);
        }
    }

    public void reloadPdfTaskIcon(String taskKey) {
        // Resets the icon of the task to its unchanged state.
        operationTaskLayout.setIconStatus(taskKey, false);
    }

    public boolean isCollaborationConnected() {
        // Checks isCollaboration and shows the not-allowed alert as a side effect, so it belongs
        // only where that alert is wanted.
        if (isCollaboration) {
            showSimpleAlertDialog(R.string.msg_fail_collaboration_not_action_allow);
        }
        return isCollaboration;
    }
    
    
    /**
     * Root layout that draws a cursor image over all children: the local touch point while cursor
     * mode is on, or the presenter's point while remote drawing is on. The image is centered on
     * the point and lifted 20 dp.
     */
    private class MmainLayout extends RelativeLayout {
        private Bitmap bitmap;
        private float mX, mY;
        /**
         * Half the cursor image size, used to center the image on the point and removed again
         * before broadcasting.
         */
        private float bitmapW, bitmapH;
        /**
         * Set by remote cursor and cursorMode messages and cleared when a subscriber pauses.
         */
        private boolean isRemoteDraw;
        private boolean isTouching;

        public MmainLayout(Context context) {
            super(context);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cursor);
            bitmapW = bitmap.getWidth() / 2;
            bitmapH = bitmap.getHeight() / 2;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // 根据触摸情况绘制cursor
            if (isTouching && isCursorModeEnable() || isRemoteDraw) {
                canvas.drawBitmap(bitmap, mX - bitmapW, mY - bitmapH - convertDensitySize(20), null);
            }
        }

        /**
         * Gets every raw event from dispatchTouchEvent; in cursor mode with slide unchecked and
         * sending allowed, each event is broadcast in authored units: (x - half image width - left
         * margin) / authoring scale. Example: x 500, half width 20, margin 40 and scale 1.4 send
         * about 314.3.
         */
        public void drawCursor(int action, float x, float y) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    mX = x;
                    mY = y;
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    mX = x;
                    mY = y;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            if (isCursorModeEnable() && !slide.isChecked()) {
                // judge sendable
                if (meetingManager.isSendable()) {
                    ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
                    if (layout == null) {
                        Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                        return;
                    }
                    Logger.v("ContentViewActivity", "AuthoringScale : " + layout.getAuthoringScale());
                    JSONObject jsonObjectItem = new JSONObject();
                    if (getMargin() != null) {
						jsonObjectItem.put("x", (x - bitmapW - getMargin().left) / layout.getAuthoringScale());
						jsonObjectItem.put("y", (y - bitmapH - getMargin().top) / layout.getAuthoringScale());
                    }
                    meetingManager.sendWs("cursor", getContentId(), mCurrentPageNumber, null, jsonObjectItem);
                }
            }

        }

        /**
         * onCreate完成前不绘制远程cursor。
         *
         * @param x x
         * @param y y
         */
        public void drawRemoteCursor(float x, float y) {
            Logger.v("ContentViewActivity", "drawRemoteCursor x=%s y=%s", x, y);
            // Ignored until the view tree is complete.
            if (!onCreateFinish) return;
            if (isRemoteDraw) {
                ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
                if (layout == null) {
                    Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                    return;
                }
                Logger.v("ContentViewActivity", "AuthoringScale : " + layout.getAuthoringScale());
                if (getMargin() != null) {
					// Inverts drawCursor's conversion: 314.3 * 1.4 + 20 + 40 gives back 500.
					mX = x * layout.getAuthoringScale() + bitmapW + getMargin().left;
					mY = y * layout.getAuthoringScale() + bitmapH + getMargin().top;
                }
                invalidate();
            }
        }

        public void setRemoteDraw(boolean isRemoteDraw) {
            this.isRemoteDraw = isRemoteDraw;
        }

        /**
         * null when the current page is not loaded; callers then skip the coordinates.
         */
        private ZoomRelativeLayout.ViewMargin getMargin() {
            ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
            return layout != null ? layout.getContentPageMargin() : null;
        }
    }
}
