/*
 * Hosts a Crosswalk XWalkView that loads the intent's LINKURL and wraps it with the viewer
 * toolbar, download, meeting-remote and reading-log behaviour inherited from
 * ParentWebViewActivity. onCreate builds the view, a download listener, a UI client for camera and
 * file choosers, and a resource client that intercepts "abook" links, "/ping", mailto links and,
 * when mXWalkOpenType is 2, http(s) links to another origin. Page links go through doParameter,
 * whose callback writes lastPageNo, lastPageStartDate and readingLogId back into fields that
 * onStop uses to close the logs. openFileChooser stores mUploadMessage, and onActivityResult
 * answers it. finishWebView waits for isPageFinished before destroying the view through the
 * handler.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class HTMLXWalkWebViewActivity extends ParentWebViewActivity {
	
	private static final String	TAG = "HTMLXWalkWebViewActivity";
	/**
	 * Created in onCreate and set to null by finishWebView; the null checks in
	 * callExistsSetLocation, callExistsSendLog and webViewLoadUrl depend on that.
	 */
	private XWalkView webView;
	private FrameLayout xWalkLayout;
	/**
	 * Pending chooser callback set in openFileChooser; onActivityResult answers it for request
	 * codes 103 and 104 and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Page start time returned through the doParameter callback; onStop closes the page and
	 * content read logs only when this is non-null.
	 */
	private Date lastPageStartDate;
	private ImageButton reloadButton;
	private ImageButton downloadButton;
	/**
	 * Object log id from the intent, with -1 meaning none; onResume and onStop use it to choose
	 * between object logging and content page logging.
	 */
	private int objectLogId;
	
	/** 操作ロジック */
	private OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);
	
	/**
	 * Bridge object that page JavaScript sees as "android"; it is registered only when
	 * mXWalkOpenType is 2.
	 */
	private JsInf jsInf = new JsInf();
	/**
	 * Last page number reported by doParameter; it is fed back into the next doParameter call and
	 * into endContentPageReadLog in onStop.
	 */
	private Integer lastPageNo = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ac_html_xwalk);
		
		// Runs before any inherited button or id field is used below; the check on objectId
		// follows directly after it.
		commonOnCreate();
		
		Intent intent					= getIntent();
		
		// Logging is turned off for objects (any objectId other than -1) and whenever the
		// environment disables log sending.
		if(objectId != -1L || ABVEnvironment.getInstance().disableLogSend) {
			// オブジェクトの場合はログ記録をしない
			readingLogFlg = false;
		}
		
		objectLogId = intent.getIntExtra("objectLogId", -1);
		
		boolean isDownloadable = intent.getBooleanExtra("isDownloadable", false);
		boolean isUpdate = intent.getBooleanExtra("isUpdate", false);
		final String url				= intent.getStringExtra("LINKURL");
		mOperationId					= intent.getLongExtra("operationId", -1);
		
		// The view is built in code and added to the xWalkLayout container with wrap-content size.
		webView              = new XWalkView(this);
		xWalkLayout          = (FrameLayout) findViewById(R.id.xWalkLayout);
		xWalkLayout.setVisibility(View.VISIBLE);
		xWalkLayout.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		webView.setVerticalFadingEdgeEnabled(false);
		// Clearing the cache together with LOAD_NO_CACHE below keeps pages from being served out
		// of the cache.
		webView.clearCache(true);
		
		XWalkSettings webSettings = webView.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		
		// Remote debugging of the Crosswalk view is enabled only when debug logging is on.
		if (Logger.isDebugEnabled()) {
			XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
		}
		
		// ダウンロードリスナー設定
		webView.setDownloadListener(new XWalkDownloadListener(this) {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Page downloads go to the system DownloadManager. The file name is guessed from
				// the URL, Content-Disposition and MIME type, and the page's cookie and user agent
				// go with the request so it carries the same session. The file lands in the public
				// Downloads directory. The toast is shown even when no DownloadManager is
				// returned.
				DownloadManager.Request request	= new DownloadManager.Request(Uri.parse(downloadUrl));
				String fileName					= URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype);
				
				request.setMimeType(mimetype);
				request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(downloadUrl));
				request.addRequestHeader("User-Agent", userAgent);
				request.setTitle(fileName);
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
	
				DownloadManager downloadManager	= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				if (downloadManager != null) {
					downloadManager.enqueue(request);
				}
				Toast.makeText(getApplicationContext(), getString(R.string.download_start), Toast.LENGTH_LONG).show();
			}
		});
		
		final RelativeLayout topbarLayout = (RelativeLayout)findViewById(R.id.frameTopbar);
		
		// 閉じるボタン
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// topのWebViewアクテビティを閉じる
				finishActivity();
			}
		});
		closeButton.setVisibility(View.VISIBLE);
		
		// The launch counts as "right content" when the intent carries a pageNumber or
		// mXWalkOpenType is not -1. In that case the history and sub-menu buttons are hidden;
		// otherwise the close button gets the home icon and both buttons get listeners.
		boolean isFromRightContent = false;
		if(intent.getIntExtra("pageNumber", -1) != -1 || mXWalkOpenType != -1) {
			isFromRightContent = true;
		}
		if(isFromRightContent) {
			historyListBtn.setVisibility(View.GONE);
			subMenuBtn.setVisibility(View.GONE);
		} else {
			// 左コンテンツから起動
			closeButton.setBackgroundResource(R.drawable.btn_home);
			
			// 履歴アイコンを表示
			historyListBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHistoryList(v);
				}
			});
			
			// 設定アイコンを表示
			subMenuBtn.setOnClickListener(new View.OnClickListener() {
				
				/** 現在のお気に入り状態 */
				boolean isExist;
				
				@Override
				public void onClick(final View v) {
					mShowedPopupWindow = new ABVPopupListWindow(HTMLXWalkWebViewActivity.this);
					if (isNormalSize()) {
						mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
					} else {
						mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
					}
					
					ArrayList<String> titleList = new ArrayList<String>();
					// The favorite state is read again on every click, so the single menu item
					// switches between add and remove. isExist keeps that state for the item
					// handler.
					isExist = contentLogic.isExsitContentFavorite(getContentId());
					if(isExist) {
						titleList.add(getRString(R.string.remove_favorite_content));
					} else {
						titleList.add(getRString(R.string.add_favorite_content));
					}
					
					mShowedPopupWindow. setRepresentNames(titleList);
					mShowedPopupWindow. setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							// The menu has only one item, at position 0. It sets favorite to the
							// opposite of the state read when the menu opened.
							if(pos == 0) {
								// お気に入りボタン
								contentLogic.setFavoriteContent(getContentId(), !isExist);
							}
							mShowedPopupWindow.dismiss();
						}
					});
					mShowedPopupWindow.showAsDropDown(v);
				}
			});
		}
		
		btnLinkOriginalBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToBack();
			}
		});

		// The sub-menu button is hidden here whichever branch ran above, although its listener
		// stays attached.
		subMenuBtn.setVisibility(View.GONE);
		btnWebClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the top bar and switches this button's icon between the open and close
				// drawables.
				if (topbarLayout.getVisibility() == View.VISIBLE) {
					topbarLayout.setVisibility(View.GONE);
					btnWebClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_open));
				} else {
					topbarLayout.setVisibility(View.VISIBLE);
					btnWebClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_close));
				}
				
			}
		});
		
		webView.setUIClient(new XWalkUIClient(webView) {
			public void onProgressChanged(WebView view, int newProgress) {
				commonProgressChanged(newProgress);
			}
			
			// カメラ処理
			@Override
			public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Logger.d(TAG, "*********************commonOpenFileChooser");
				boolean result = false;
				if(acceptType.toLowerCase().indexOf("image") != -1) {
					result = startCameraIntent(103, "Camera", "image", true);
				} else if(acceptType.toLowerCase().indexOf("video") != -1) {
					result = startCameraIntent(104, "Video", "video", true);
				}
				
				// If a camera intent started, the earlier pending callback is answered with null.
				// Otherwise the default chooser opens, and a task posted for 500 ms later answers
				// and clears whatever callback is pending at that point, which is the one stored
				// below.
				if(result) { // crosswalk squrrel
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
					}
				} else { // Android File browser
					// サイレントエラーを抑制
					handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(null);
							}
							mUploadMessage = null;
					    }
					}, 500);
					
					super.openFileChooser(view, uploadMsg, acceptType, capture);
				}
				// Stored after both branches, so onActivityResult or the delayed task answers this
				// callback.
				mUploadMessage = uploadMsg;
				
				Logger.i(TAG, "oepnFile acceptType : %s, capture : %s", acceptType, capture);
			}
		});
		
		webView.setResourceClient(new XWalkResourceClient(webView) {
			@Override
			public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
				Logger.e(TAG, "onReceivedError errorCode=%s, description=%s, failingUrl=%s", errorCode, description, failingUrl);
			}
			
			@Override
			public void onLoadFinished(XWalkView view, String url) {
				super.onLoadFinished(view, url);
				
				// After each finished load, the back and forward buttons are enabled from the
				// navigation history and rebound to move one step.
				if (null != view.getNavigationHistory()) {
					btnWebBack.setEnabled(view.getNavigationHistory().canGoBack());
					btnWebBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if( view.getNavigationHistory().canGoBack() )
								view.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
						}
					});
					btnWebForward.setEnabled(view.getNavigationHistory().canGoForward());
					btnWebForward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if( view.getNavigationHistory().canGoForward() )
								view.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
						}
					});
				}
				
				// Lets the wait loop in finishWebView stop early.
				isPageFinished = true;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
				Logger.d(TAG, "shouldOverrideUrlLoading: %s", url);
				
				// Every URL starting with "abook" is consumed by the final return true. A leading
				// "/" is added, so "abookmovepage?x=1" becomes "/abookmovepage?x=1". Its query
				// parameters, plus "uri" holding that string, form the map passed to doParameter.
				if (url.startsWith("abook")) {
					Uri uri			= Uri.parse(url);
					String action	= "/" + url;
					if (action.startsWith("/abookmovepage") 
							|| action.startsWith("/abookcontentlink") 
							|| action.startsWith("/abookdetaillog")) {
						// 返却用パラメータ
						Map<String, String> result	= new HashMap<String, String>();

						for (String key : uri.getQueryParameterNames()) {
							result.put(key, uri.getQueryParameter(key));
						}
						result.put("uri", action);
						
						// The target id is read from the contentId parameter. A link is refused
						// with a toast when the current content is common content but the target
						// is not, or the current content is related to mOperationId but the target
						// is not.
						if(action.startsWith("/abookcontentlink")){
							Long targetContentId = Long.valueOf(result.get("contentId"));
							// 共通コンテンツから飛んでいる場合
							if(ActivityHandlingHelper.getInstance().isExistCommonContent(contentId)) {
								if (!ActivityHandlingHelper.getInstance().isExistCommonContent(targetContentId)) {
									ABVToastUtil.showMakeText(getApplicationContext(), PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_not_common_content, getUserPref("resourcePatternType", 0)), Toast.LENGTH_SHORT);
									return true;
								}
								// 関連コンテンツから飛んでいる場合
							} else if(ActivityHandlingHelper.getInstance().isExistRelatedContent(contentId, mOperationId)) {
								if (!ActivityHandlingHelper.getInstance().isExistRelatedContent(targetContentId, mOperationId)) {
									ABVToastUtil.showMakeText(getApplicationContext(), PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_not_related_content, getUserPref("resourcePatternType", 0)), Toast.LENGTH_SHORT);
									return true;
								}
							}
						}
						
						// doParameter receives the current log state. Its callback copies
						// whichever of lastPageNo, lastPageStartDate and readingLogId are present
						// back into the fields, so the next link and onStop see them.
						String errorMessage	= doParameter(
								result,
								getApplicationContext(),
								contentId,
								lastPageNo,
								readingLogId,
								lastPageStartDate,
								new Callback() {
									@SuppressWarnings("unchecked")
									@Override
									public Object callback(Object param) {
										Map<String, Object> resultMap	= (Map<String, Object>) param;
										if (resultMap.containsKey("lastPageNo")) {
											lastPageNo	= (Integer) resultMap.get("lastPageNo");
										}
										
										if (resultMap.containsKey("lastPageStartDate")) {
											lastPageStartDate	= (Date) resultMap.get("lastPageStartDate");
										}
										
										if (resultMap.containsKey("readingLogId")) {
											readingLogId	= (Integer) resultMap.get("readingLogId");
										}
										
										return null;
									}
								}
						);
						
						// A message that is non-null and does not start with "OK" is shown as an
						// error dialog; a null or "OK..." message is ignored.
						if (errorMessage != null && !errorMessage.startsWith("OK")) {
							showSimpleAlertDialog(
									PatternStringUtil.patternToString(getApplicationContext(), R.string.error, getUserPref("resourcePatternType", 0))
									, errorMessage
							);
						}
					} else if (action.contains("abookcheck-api")) {
						// html5
						commonShouldOverrideUrlLoading(uri, null);
					}
					return true;
				}
				else if (url.startsWith("/ping")) {
					// "/ping" requests are swallowed without loading.
					return true;
				}
				else if(url.length() > "mailto".length() && "mailto".equals(url.substring(0 , "mailto".length()))){
					Intent i = new Intent(Intent.ACTION_SENDTO , Uri.parse(url));
					startActivity(i);
					return true;
				}
				// ネイティブ連携を公開している場合、別オリジンのページは外部ブラウザで開く
				if (mXWalkOpenType == 2 && (url.startsWith("http:") || url.startsWith("https:"))
						&& !isSameOrigin(getIntent().getStringExtra("LINKURL"), url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
		
		if (mXWalkOpenType == 2) {
			// Registered before loadUrl so that the first page can already call the bridge.
			webView.addJavascriptInterface(jsInf, "android");
		}
		
		Logger.d(TAG, "loadUrl: " + url);
		webView.loadUrl(url);
		
		reloadButton = (ImageButton) findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG, "ReloadUrl");
				// Appends reload=true, plus latitude and longitude when both are known, using "&"
				// if the URL already has a query and "?" otherwise. For example "p?a=1" becomes
				// "p?a=1&reload=true".
				if (latitude != null && longitude != null) {
					webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "reload=true&latitude=" + String.valueOf(latitude) + "&longitude=" + String.valueOf(longitude));
				} else {
					webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "reload=true");
				}
			}
		});
		
		downloadButton = (ImageButton) findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "Click download");
				
				try {
					// The button is disabled while the download starts. It is re-enabled only if
					// download throws, and onDownloadingContentZip hides it when the zip arrives.
					downloadButton.setEnabled(false);
					ContentDownloader.getInstance().download(contentId);
					ABVToastUtil.showMakeText(getApplicationContext(), R.string.download_start, Toast.LENGTH_SHORT);
				} catch (Exception e) {
					Logger.e(TAG, "Download failed.", e);
					downloadButton.setEnabled(true);
					handleErrorMessageToast(e);
				}
			}
		});
		
		// The button is shown only for downloadable content, with the update icon when isUpdate is
		// set.
		if (isDownloadable) {
			downloadButton.setVisibility(View.VISIBLE);
			if (isUpdate) {
				// ダウンロードの場合。アップデートの場合
				downloadButton.setBackgroundResource(R.drawable.btn_update);
			} else {
				downloadButton.setBackgroundResource(R.drawable.btn_download);
			}
		}

		mBtnRemoteStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start and pause flip the meeting's paused flag and then rerun configureRemote,
				// which swaps the visible buttons.
				meetingManager.setPaused(false);
				configureRemote();
			}
		});
		exitMeetingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.v(TAG, "exit onClick");
				showMeetingExitDialog();
			}
		});
		promoteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.v(TAG, "promote onClick");
				sendPromoteRequest();
			}
		});
		pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.v(TAG, "remoteOnOff onClick");
				meetingManager.setPaused(true);
				configureRemote();
			}
		});
		
		// 履歴アイコンを非表示
		historyListBtn.setVisibility(View.GONE);
		
		// "list" content is shown without the top bar.
		if("list".equals(mContentDto.contentType)){
			topbarLayout.setVisibility(View.GONE);
		}
		
		// Linked display of the media types listed keeps only the close button (with the back
		// icon) and btnLinkOriginalBack. Linked url and html content also keep the web back and
		// forward buttons.
		if (!isLinkedContent) {
			// 連動表示では無かった場合
			configureRemote();
		} else {
			// 連動表示の場合は戻るのみ表示
			if ("movie".equals(mContentDto.contentType)
					|| "music".equals(mContentDto.contentType)
					|| "panoImage".equals(mContentDto.contentType) 
					|| "panoMovie".equals(mContentDto.contentType) 
					|| "objectvr".equals(mContentDto.contentType)
					|| "other".equals(mContentDto.contentType)) {
				// 動画、音楽の場合
				closeButton.setBackgroundResource(R.drawable.btn_first_back);
				btnLinkOriginalBack.setVisibility(View.VISIBLE);
				btnWebBack.setVisibility(View.GONE);
				btnWebForward.setVisibility(View.GONE);
				reloadButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				mBtnRemoteStart.setVisibility(View.GONE);
				exitMeetingBtn.setVisibility(View.GONE);
				promoteBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				historyListBtn.setVisibility(View.GONE);
				subMenuBtn.setVisibility(View.GONE);
			} else if ("url".equals(mContentDto.contentType) || "html".equals(mContentDto.contentType)) {
				closeButton.setBackgroundResource(R.drawable.btn_first_back);
				btnLinkOriginalBack.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				mBtnRemoteStart.setVisibility(View.GONE);
				exitMeetingBtn.setVisibility(View.GONE);
				promoteBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				historyListBtn.setVisibility(View.GONE);
				subMenuBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 新着フラグを解除
	 */
	@SuppressWarnings("unused")
	private void removeNewFlag() {
		// Reads a fresh copy of the content and writes it back only when its newFlg is set.
		ContentDto contentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);
		if (contentDto.newFlg) {
			contentDto.newFlg = false;
			contentDao.updateContent(contentDto, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		// finishWebView also runs from onDetachedFromWindow. Both runs post a task to the handler,
		// and the webView null check makes the later task do nothing once the first has cleared
		// the field.
		finishWebView();
		super.onDestroy();
	}

	//Xwalkのクラッシュ対応
	public void finishWebView(){
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Polls isPageFinished every 100 ms, at most 100 times (about 10 seconds), and
				// ignores interrupts. It then posts to the handler a task that detaches, destroys
				// and nulls the view.
				for(int i = 0; i < 100 && !isPageFinished; i++) {
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
					}
				};
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(webView != null) {
							ViewGroup parent = (ViewGroup)webView.getParent();
							if(parent != null){
								parent.removeView(webView);
							}
							webView.removeAllViews();
							webView.onDestroy();
							webView = null;
						}
					}
				});
			}
		});		
	}
	
	@Override
	public void onDetachedFromWindow() {
		Logger.d(TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		finishWebView();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		Logger.i(TAG, "onResume");
		
		super.onResume();
		
		// An objectLogId of -1 means no object log is running.
		if (objectLogId != -1) {
			// オブジェクトログ継続
			// オブジェクトの場合 resume する
			ContentLogUtil.getInstance().resumeObjectLog(getContentId(), objectLogId);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		webView.stopLoading();
		
		// The content page log and read log are closed only if a page start date was received.
		// With an object log, only that log is ended.
		if (objectLogId == -1) {
			// オブジェクトログでない場合
			if (lastPageStartDate != null) {
				ContentLogUtil.getInstance().endContentPageReadLog(contentId, lastPageNo, readingLogId);
				AbstractLogic.getLogic(ContentReadingLogLogic.class).endContentReadLog(contentId);
			}
		} else {
			// オブジェクトログの場合
			ContentLogUtil.getInstance().endObjectLog(getContentId(), objectLogId);
		}
	}
	
	@Override
	public void configureRemote() {
		// During a subscribed meeting, for anything other than an object, the close and history
		// buttons are hidden. When paused only start is shown; while running, pause, exit and
		// promote are shown.
		if (objectId==-1L && meetingManager.isSubscribed()) {
			// 会議中の場合
			closeButton.setVisibility(View.INVISIBLE);
			historyListBtn.setVisibility(View.INVISIBLE);
			if (meetingManager.isPaused()) {
				// 一時停止中の場合
				mBtnRemoteStart.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);
				exitMeetingBtn.setVisibility(View.GONE);
				promoteBtn.setVisibility(View.GONE);
			} else {
				subMenuBtn.setVisibility(View.GONE);
				// 会議進行中の場合
				mBtnRemoteStart.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				exitMeetingBtn.setVisibility(View.VISIBLE);
				promoteBtn.setVisibility(View.VISIBLE);
			}
		} else {
			// 通常時
			closeButton.setVisibility(View.VISIBLE);
			historyListBtn.setVisibility(View.GONE);
			subMenuBtn.setVisibility(View.GONE);
			mBtnRemoteStart.setVisibility(View.GONE);
			// Outside a meeting, the exit button is shown only when the meeting manager reports it
			// can send.
			if (meetingManager.isSendable()) {
				exitMeetingBtn.setVisibility(View.VISIBLE);
			}
			pauseBtn.setVisibility(View.GONE);
			promoteBtn.setVisibility(View.GONE);
		}
		if (meetingManager.isConnected()){
			if (meetingManager.isOwner()) {
				// For the meeting owner, each touch toggles the participant count. Returning false
				// lets the touch still reach the web page.
				webView.setOnTouchListener(new View.OnTouchListener() {
					
					/** 参加者数が表示されているかどうか */
					boolean showCount = false;
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Logger.d(TAG, "onTouch showCount=" + showCount);
						showCount = !showCount;
						setMeetingParticipantCount(showCount, findViewById(android.R.id.content));
					    v.performClick();
						return false;
					}
				});
			}
		}
		commonConfigureRemote();
	}

	@Override
	public void onDownloadingContentZip(ContentZipDownloadNotification notification) {
		// The notification is handled through runOnUiThread so the toast and the visibility change
		// run on the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ABVToastUtil.showMakeText(getApplicationContext(), R.string.download_success, Toast.LENGTH_SHORT);
				downloadButton.setVisibility(View.GONE);
			}
		});		
	}
	
	private void callExistsSetLocation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					// Asks the page whether a global setLocation function exists. The answer comes
					// back through JsInf.existSetLocation, which asks again every second until it
					// is "true".
					webView.loadUrl("javascript:android.existSetLocation(typeof setLocation == 'function')");
				}
			}
		});
	}
	
	private void callExistsSendLog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.loadUrl("javascript:android.existSendLog(typeof sendLog == 'function')");
				}
			}
		});
		
		// 10秒たっても呼ばれなかった場合は終了
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					Logger.w(TAG, "Finish forcibly");
					finishActivity();
				}
			}
		}, 10 * DateUtils.SECOND_IN_MILLIS);
	}
	
	@Override
	protected void webViewLoadUrl(String url) {
		// The view may already have been destroyed by finishWebView.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result stays null unless RESULT_OK was returned with a data intent.
		Uri result = null;
		if (intent != null && resultCode == RESULT_OK) {
			result = intent.getData();
		}
		
		if (requestCode == 103) {
			// カメラ撮影
			if (mUploadMessage == null) {
				return;
			}
			try {
				// When no data came back, the inherited imageUri is used. The image goes through
				// attachmentImageProcessing, and on failure the callback gets null and error E107
				// is shown.
				Uri uri = attachmentImageProcessing(result == null ? imageUri : result);
				mUploadMessage.onReceiveValue(uri);
			} catch (Exception e) {
				Logger.e(TAG, e);
				mUploadMessage.onReceiveValue(null);
				ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
			}
		} else if (requestCode == 104) {
			// 動画撮影
			if (mUploadMessage == null) {
				return;
			}
			mUploadMessage.onReceiveValue(result);
		} else if (requestCode == 105 && intent != null && result != null) {
			confirmEntrySceneDialog(result);
		}
		// Cleared after every result, so a stored callback is answered at most once here.
		mUploadMessage = null;
	}
	
	/**
	 * Methods called from page JavaScript through the "android" bridge. existSendLog switches to
	 * the UI thread with runOnUiThread before calling into the view.
	 */
	private class JsInf {
		
		@JavascriptInterface
		public void existSetLocation(String exist) {
			Logger.d(TAG, "existSetLocation=%s", exist);
			// Only the exact string "true" counts; anything else, null included, schedules another
			// check one second later.
			if (exist != null && exist.equals("true")) {
				isPageFinished = true;
			} else {
				// 1秒後にもう一回チェック
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						callExistsSetLocation();
					}
				}, 1000);
			}
		}
		
		@JavascriptInterface
		public void existSendLog(String exist) {
			Logger.d(TAG, "existSendLog=%s", exist);
			// If sendLog exists it is invoked on the page; otherwise the activity finishes at
			// once.
			if (exist != null && exist.equals("true")) {
				// 存在するので呼び出す
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							webView.loadUrl("javascript:sendLog()");
						} catch (Exception e) {
							Logger.e(TAG, "javascript:sendLog error. " + e.toString());
						}
					}
				});
			} else {
				// 存在しないので終了
				finishActivity();
			}
		}
		
		@JavascriptInterface
		public void getAttachedDataUrl(String api, String param) { 
			commonAttachedDataUrl(api, param);
		}
		
		@JavascriptInterface
		public void openEditPage() {
			commonOpenEditPage();
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@JavascriptInterface
		public String getOperation(){
			// Wraps the single operation for mOperationId in a list and serializes it with
			// createOperationListJson, passing null as the second argument.
			ArrayList operationList = new ArrayList();
			operationList.add(mOperationLogic.getOperation(mOperationId));
			return mOperationLogic.createOperationListJson(operationList, null);
		}
	}
}
