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

public class ContentViewActivity extends ABVContentViewActivity {

	private static final String TAG = "ContentViewActivity";

	// 各Action用の定数
	private static final int VIDEOVIEW = 100;
	private static final int WEBVIEW = 200;
	private static final int PREVIEW = 300;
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
	private ContentPageDao contentPageDao = AbstractDao.getDao(ContentPageDao.class);
	// メインレイアウト
	private MmainLayout mMainLayout;
	// コンテンツを包むレイアウト
	private RelativeLayout mContentWrapLayout;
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
	private boolean hasMultiPages;
	private boolean preViewFlg;
	// アンケートページ
	private boolean isEnquete = false;
	// 左右フラグ
	private boolean isEnqueteLeft = false;
	private float mMinDistance;
	// スクロール量
	private float mScrollDistance;
	private boolean mEndFlg = false;
	// 画像を表示するクラス
	private PdfImageProvider mPdfImageProvider = null;
	// スクロールステータス
	enum ScrollStatus {
		NONE, SCROLL, FLING
	};
	private ScrollStatus mScrollStatus = ScrollStatus.NONE;

	private long mFromOverEventPointTime = System.currentTimeMillis();

	protected ImageButton btnScaleZoom01;
	protected ImageButton btnScaleZoom02;
	protected ImageButton btnScaleZoom03;
	protected ImageButton btnPinToggleIcon; 	// ピン
	protected ImageButton btnMoveOrClickToggleIcon;	// タスクダイレクトボタンのモード
	protected ImageButton btnHideTaskDirectBtn;      // 左上の下矢印
	private boolean onCreateFinish = false;
	private boolean isSeeking = false;
	private boolean isMarking = false;
	private boolean isVideoMax = false;
	private boolean isAnotherViewOpenFlg = false;
	private OperationTaskLayout operationTaskLayout;
	private boolean isOpenedOperationTask = false;
	private boolean touchFlg = false;
	private boolean playTapSoundFlg = false;
	private boolean moveBtnFlg = false;
	private boolean testMode = false;
	private boolean isEnqueteOpening = false;

	// マーキング
	private MarkingLayout mMarkingLayout;
	private List<MarkingView> mMarkingViewList;

	// ToolBar
	private ToggleButton tbtnMarking;
	private ToggleButton slide;
	private View mToolBar;

	// CMS用ボタン
    private ImageButton mLinkOriginalBackBtn;
    private ImageButton mExitBtn;
	private ImageButton mHistoryBtn;
	private ImageButton mBtnMeetingRoomSetting;
    private ImageButton mBtnRemoteStart;

    private FullVideoView fullVideoView;
	// ピンを表示するか否か
	public boolean mShowPinFlg = true;
	public boolean mMoveTaskFlg = false;

	// アンケート全画面表示中か
	private boolean isEnqueteFullScreen;

	// PageViewを追加し終わったか否かのフラグ
    private boolean addPageViewFinish;

    private boolean smoothScrollToFinish;

    //ナビゲーションバー
    private View subscriberToolBar;
    private ProgressBar m_progress;

	private TapMediaPlayer tapPlayer;
	private ABVMediaPlayer pageBGMPlayer;
	private SparseArray<String> pageBGMPathList;

	private boolean pageBgmFlg = false;
	private boolean contentsBgmFlg = false;
	private String contentsBgmFilePath = null; // コンテンツBGMフルパス
	private ABVMediaPlayer contentBGMPlayer;

	// 会議 リモートで表示中のオブジェクトID
    private long currentRemoteObjectId = 0L;

    public static HashMap<Long, EnqueteLayout> enqueteMap = new HashMap<>();

	private SharedPreferences pref;

    // 前回再生したファイルを覚える
    private String preSoundFilePath;

    private Dialog mSearchDialog;
    private String mSearchWord;

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

    	// フリックした
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// 直前のフリックから間もない場合は無視する
        	if(System.currentTimeMillis() - mFromOverEventPointTime < 700) {
        		return false;
        	}

        	// Video keeps playing only while the page is zoomed or a questionnaire is opening. Any
        	// other fling stops it before page movement is considered.
        	if (!(mPageScrollView.isZooming() || isEnqueteOpening)) {
        		stopVideo();
        	}

        	if(isEnquete && isEnqueteFullScreen) {
        		return false;
        	}

            if(isDisallowMovePage) {
            	isDisallowMovePage = true;
        		return false;
            }

            if(isSeeking) {
            	isSeeking = false;
        		return false;
            }

        	Logger.v(TAG, "[SimpleOnGestureListener]:[onFling]");

        	// ページスクロール
            if(e1 != null && e2 != null) {
                // Either event may be null, so a fling without both events still records the FLING
                // status but moves no page.
                scrollToPage(e1.getX(), e2.getX());
            }

            mScrollStatus = ScrollStatus.FLING;

            // The timestamp is updated only after a fling is accepted. Rejected flings therefore
            // do not extend the 700 ms quiet window.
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
        		// Unlike onFling, a scroll clears the disallow flag. The first scroll after it was
        		// set is swallowed, and later scrolls are processed normally.
        		isDisallowMovePage = false;
        		return false;
            }

            // A scroll that arrives right after seeking is consumed once, and the flag is cleared
            // so the next gesture is handled.
            if(isSeeking) {
            	isSeeking = false;
        		return false;
            }

        	if (!(mPageScrollView.isZooming() || isEnqueteOpening)) {
        		stopVideo();
        	}

        	if(e1 != null && e2 != null) {
                // Positive when the finger moves left. The distance is kept from the previous
                // scroll when either event is null.
                mScrollDistance = e1.getX() - e2.getX();
        	}
            mScrollStatus = ScrollStatus.SCROLL;
            Logger.d(TAG, "[SimpleOnGestureListener]:[onScroll]:mScrollDistance=" + mScrollDistance);
            // Returns the base listener's result rather than true, so consumption is left to the
            // default behaviour.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    };

	protected void exitActivity() {

		Logger.d(TAG, "exitActivity");

		// Runs cleanup before finish(), so finish() still records the last viewed page and deletes
		// the remote marking file afterwards.
		releaseInit();

		finish();

		// Linked content closes only the linked viewer stack. Otherwise every content viewer is
		// closed.
		if(isLinkedContent) {
			ActivityHandlingHelper.getInstance().finishAllLinkContentViewActivity();
		} else {
			ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
		}

	}

    @Override
	public void finish() {

		Logger.i(TAG, "finish");

		// Saves the current page before the activity closes. It is reopened from this page the
		// next time.
		contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);

		setPortraitIfNormal();

		ContentMarkingFileHelper markingHelper = new ContentMarkingFileHelper();
		// The remote marking file is removed on every finish, so it does not outlive this viewer
		// session.
		markingHelper.deleteRemoteMarkingFile(contentId);

		super.finish();
	}

	// マーキング画面でのページ移動
	private MovePageInterface movePageListener = new MovePageInterface(){

		@Override
		public void nextPage() {

			showProgressPopup();

			// The marking layout is rebuilt after a delay, not immediately. This lets the page
			// move finish so the layout is drawn for the new page.
			moveTo(1);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
		            mMarkingLayout.setBackPageStatus(true);
		            // The last index is mAllPageCount - 1. Reaching it disables "next", and "back"
		            // is always re-enabled after moving forward.
		            if(mCurrentPageNumber >= mAllPageCount - 1) {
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
		            mMarkingLayout.setNextPageStatus(true);
		            // Index 0 is the first page. Reaching it disables "back", and "next" is always
		            // re-enabled after moving back.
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
        @Override
        public void unAuthorizedContentNotification(String containPlanCode) {
            showUnAuthorizedContentWarningDialog(containPlanCode);
        }
    };

    // タッチイベント検出
    private GestureDetector mActivityGestureDetector;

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

		// The map is static and shared across instances, so it is emptied here. Questionnaire
		// layouts from a previous viewer are not reused.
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

		// Both IOException and JSONException leave mContentJSON null. Either one ends creation
		// through initError().
		if (mContentJSON == null) {
			Logger.e(TAG, "Content JSON Data is Null.contentDir=" + mContentDir);
			initError();
			return;
		}

		if (mContentJSON.isPdf()) {

			try {
				mPDFIndexInfoJSON = new PDFIndexInfoJSON(
						FileUtil.readTextFile(mContentDir + "/outline.json"));
				mPDFLinkJSON = new PDFLinkJSON(
						FileUtil.readTextFile(mContentDir + "/link.json"));
				mPageInfoJSON = new PageInfoJSON(
						FileUtil.readTextFile(mContentDir + "/pageInfo.json"));

                // Task hotspot JSON is read only for operation PDFs, inside the same try, so its
                // failures also abort creation.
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
				// fileName is dereferenced here only when debug logging is on.
				Logger.d(TAG, "[onCreate]:fileName=%s, lastIndex=%s", fileName,
						fileName.lastIndexOf("."));
			}

			try {
				// Any exception from initPdf is only logged. The null check below then turns it
				// into initError().
				mFoxitPdfCore = initPdf(fileName);
			} catch (Exception e) {
				Logger.e(TAG, "initPdf error.", e);
			}

			if (mFoxitPdfCore == null) {
				initError();
				return;
			}

			try {
				// パスワードが必要な場合はダウンロード情報のパスワードで開き直す
				if (mFoxitPdfCore.loadPDFDoc(null)) {

					DownloadedContentInfoJSON dcjJSON = ContentFileUtil
							.getDownloadedContentInfoJSON(contentId);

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
				// The base size is taken from page 0 only, and every page is laid out against it.
				mAllPageCount = mFoxitPdfCore.countPages();
				mBaseFileSize = new Size(mFoxitPdfCore.getPageSize(0));
			} catch (PDFException e) {
				Logger.e(TAG, "FoxitPdfCore getPageSize failed.", e);
				initError();
				return;
			}

			// A mismatch between the PDF's page count and the JSON page count is only logged.
			// mAllPageCount follows the PDF.
			if(mAllPageCount != mContentJSON.getPageCount()) {
				Logger.w(TAG, "PDF page count is not equal Json Page Count");
			}

		} else {

			// For non-PDF content, both size and page count come from ContentJSON.
			int bWidth = mContentJSON.getWidth();
			int bHeight = mContentJSON.getHeight();
			mBaseFileSize = new Size(bWidth, bHeight);

			mAllPageCount = mContentJSON.getTotalPageNum();
		}

		// Landscape means strictly wider than tall, so a square base size is treated as portrait.
		isLandscapeView = mBaseFileSize.width > mBaseFileSize.height;

		// 最大メモリの8割を3ページ分で分け合う
		long maxMemory = Runtime.getRuntime().maxMemory();
		Logger.i(TAG, "maxMemory=" + maxMemory);
		// Splits 80% of the heap limit across three pages. For example, a 256 MiB limit (268435456
		// bytes) gives 268435456 * 0.8 / 3 = 71582788 bytes per page. The cast truncates toward
		// zero.
		availableImageBytePerPage = (long) (maxMemory * 0.8 / 3);

		// コンテンツのデータベースからダウンロード済みコンテンツの情報取得
		mContentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);

		try {
			// false marks a first build. onConfigurationChanged calls it with true after tearing
			// down the views.
			onCreateUIProcess(false);
		} catch(Exception e) {
			Logger.e(TAG, "onCreateUIProcess error.", e);
			initError();
			return;
		}

		// 設定でマーキング非表示の場合はトグルをオフにする
		if (!PreferenceUtil.get(this, "displayMarking", true)) {
			// tbtnMarking exists only after onCreateUIProcess, so this check must come after it.
			tbtnMarking.setChecked(false);
		}

		// Set only when every step succeeded. Every early return above leaves it false.
		onCreateFinish = true;

		AbstractLogic.getLogic(ContentReadingLogLogic.class).prepareContentReadLog(contentId);
	}

	@Override
    protected void onResume() {

		Logger.i(TAG, "onResume");

		super.onResume();

		if (meetingManager.isSendable()) {
			// Announces the opened page to the meeting only when the meeting manager can send.
			meetingManager.sendWs("open", contentId, mCurrentPageNumber, null, null);
		}

		// ページBGM再生
		playPageBGMSound(mCurrentPageNumber);

		// ページ閲覧ログ開始
		ContentLogUtil.getInstance().startContentPageReadLog(contentId, readingLogId, mCurrentPageNumber);

		// 各アクションに閲覧ログIDを設定
		Iterator<PageActionList> pageActionListIterator = mPageActionList.iterator();
		// readingLogId can change between resumes. Video mount, video change and 3D image actions
		// on every page get the current ID so their logs match this session.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Cleared for the whole rebuild and set again at the end. Code checking it sees the
		// rebuild as not finished.
		onCreateFinish = false;

		if (null != mShowedPopupWindow) {
			if (mShowedPopupWindow.isShowing()) {
				mShowedPopupWindow.dismiss();
			}
		}

		// No rebuild happens while the activity is finishing. The questionnaire handling below
		// still runs.
		if (!mActivityFinishFlg) {
			Logger.d(TAG, "[onConfigurationChanged]:newConfig=" + newConfig);

			// Cached page layouts, video, full-screen video, views and page actions are all
			// dropped before the UI is rebuilt for the new orientation.
			mShowPageLayout.clear();
			isVideoMax = false;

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

			mPageActionList.clear();

			// 画面を作り直す
			onCreateUIProcess(true);
		}

		// An open questionnaire is re-shown, keeping its existing web view and action JSON.
		// Otherwise the questionnaire state is reset.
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

}
