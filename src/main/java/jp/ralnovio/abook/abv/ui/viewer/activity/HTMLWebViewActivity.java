/*
 * Hosts an in-app WebView that shows HTML or URL content for a content item, and sends downloads,
 * file-chooser requests, abook-scheme links and mail links to native handling. onCreate reads the
 * launch extras (LINKURL, operationId, objectLogId, download flags, pageNumber), wires the toolbar
 * and meeting buttons, and loads the URL. It then sets button visibility by content type,
 * linked-content state and meeting state. The WebView client records history availability on each
 * resource load and applies it to the back and forward buttons when a page finishes. When open
 * type is 2, a JsInf bridge named android lets page scripts report setLocation and sendLog,
 * request attached data, open the edit page and read the current operation as JSON. Camera or
 * video results return through onActivityResult to the pending file-chooser callback in
 * mUploadMessage, and teardown goes through finishWebView, which waits for page load before
 * destroying the WebView on the handler thread.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.adf.util.StringUtil;

/**
 * <pre>
 * HTMLビュアークラス
 * </pre>
 */
public class HTMLWebViewActivity extends ParentWebViewActivity {
    private static final String TAG = "HTMLWebViewActivity";

    /**
     * Set to null by finishWebView, so code that may run after teardown, such as webViewLoadUrl
     * and callExistsSetLocation, checks it for null first.
     */
    private WebView webView;
    // 拡張ファイルアップロード対応
    private ValueCallback<Uri[]> mUploadMessage;

    private ImageButton reloadButton;
    private ImageButton printButton;
    /**
     * Shown only when the isDownloadable extra is true, with the update icon when isUpdate is also
     * true; any content zip download notification hides it again.
     */
    private ImageButton downloadButton;

    /**
     * Stays -1 when the launcher passed no objectLogId extra; only a value other than -1 makes
     * onResume and onStop send the object resume and end logs.
     */
    private int objectLogId;

    // プリントボタン表示フラグ判定用取得にて使用する
    private OperationDao mOperationDao = AbstractDao.getDao(OperationDao.class);

    /**
     * Snapshots of canGoForward and canGoBack, refreshed on every resource load and read in
     * onPageFinished to enable or disable the forward and back buttons.
     */
    boolean forwardCheckFlg = false;
    boolean backCheckFlg = false;

    /**
     * Registered as the JavaScript object named android only when mXWalkOpenType is 2.
     */
    private JsInf jsInf = new JsInf();

    // 最初に読み込んだURL（ブリッジ公開範囲の判定に使用）
    private String mBaseUrl;

    /**
     * Used by the bridge's getOperation to load the current operation and turn it into JSON.
     */
    private OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);

    /**
     * onCreateメソッド
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because window features
        // cannot be changed once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_html_webview);

        commonOnCreate();

        Intent intent = getIntent();
        // Reading logs are turned off when an object id was given (any value other than -1) or
        // when the environment disables log sending.
        if (objectId != -1L || ABVEnvironment.getInstance().disableLogSend) { // object指定の場合および
                                                                                // ABookExplorerはログ取らない
            readingLogFlg = false;
        }

        objectLogId = intent.getIntExtra("objectLogId", -1);

        boolean isDownloadable = intent.getBooleanExtra("isDownloadable", false);
        boolean isUpdate = intent.getBooleanExtra("isUpdate", false);

        String url = intent.getStringExtra("LINKURL");
        // Keeps the first URL so that shouldOverrideUrlLoading can compare the origin of later
        // navigations with it.
        mBaseUrl = url;
        // Defaults to -1 when no operationId extra is present; printButtonActivityControl, the
        // print screen and the bridge all use this id.
        mOperationId = intent.getLongExtra("operationId", -1L);

        webView = (WebView) findViewById(R.id.webView2);
        webView.setVisibility(View.VISIBLE);

        // webview設定（拡張ファイル他）
        webView.setVerticalScrollbarOverlay(true); // スクロールバーを枠よりにする

        // WebView contents debugging is a process-wide static switch, turned on here only while
        // debug logging is enabled.
        if (Logger.isDebugEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        // LOAD_NO_CACHE makes each load go to the network instead of reusing the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // file URLs may read other file URLs, but because universal access is turned off below
        // they cannot reach other origins such as http pages.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Lets HTTPS pages load HTTP subresources instead of having them blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // WebView内のリンクのダウンロードに対応.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // The request carries the WebView cookies for this URL and the page's user agent,
                // so the download manager sends the same session as the page; the file name comes
                // from URLUtil.guessFileName using the Content-Disposition value and the MIME
                // type.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setMimeType(mimeType);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setTitle(fileName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file is saved in the shared Downloads folder under the guessed name, and the
                // system notification stays visible after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // The start toast below is shown whether or not a DownloadManager service was
                // found.
                if (dm != null) {
                    dm.enqueue(request);
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.download_start), Toast.LENGTH_LONG)
                        .show();
            }
        });

        // Final so that the close-frame listener below can toggle it.
        final RelativeLayout topbarFrame = (RelativeLayout) findViewById(R.id.frameTopbar);

        // 戻るボタンの制御
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        // 戻るボタンの表示を制御（ページ番号指定なしの場合）
        boolean hasNoPageNumber = intent.getIntExtra("pageNumber", -1) == -1;
        // A missing pageNumber extra reads as -1; only then does the close button get the home
        // icon and the history and sub-menu handlers get attached, otherwise both buttons are
        // hidden at once. Later lines in this method set both to GONE in either case, but the
        // listeners stay attached.
        if (hasNoPageNumber) {
            closeButton.setBackgroundResource(R.drawable.btn_home);
            // 履歴一覧
            historyListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHistoryList(view);
                }
            });

            // サブメニュー表示
            subMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each tap, so its single entry reflects the favorite
                    // state at that moment.
                    mShowedPopupWindow = new ABVPopupListWindow(HTMLWebViewActivity.this);

                    if (isNormalSize()) {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                    } else {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                    }

                    ArrayList<String> reps = new ArrayList<String>();
                    // isExist is read once when the menu opens, and choosing the entry stores its
                    // opposite: a content that is already a favorite (true) is saved as false.
                    final boolean isExist = contentLogic.isExsitContentFavorite(getContentId());
                    if (isExist) {
                        reps.add(getRString(R.string.remove_favorite_content));
                    } else {
                        reps.add(getRString(R.string.add_favorite_content));
                    }

                    mShowedPopupWindow.setRepresentNames(reps);
                    mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    // お気に入りor解除
                                    contentLogic.setFavoriteContent(getContentId(), !isExist);
                                    break;
                                default:
                                    break;
                            }

                            mShowedPopupWindow.dismiss();
                        }
                    });

                    mShowedPopupWindow.showAsDropDown(view);
                }
            });
        } else {
            historyListBtn.setVisibility(View.GONE);
            subMenuBtn.setVisibility(View.GONE);
        }

        // （戻る）ボタン
        btnLinkOriginalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBack();
            }
        });
        // サブメニュー非表示
        subMenuBtn.setVisibility(View.GONE);

        // Toggles the top bar between VISIBLE and GONE and swaps the button image to match: the
        // open icon while the bar is hidden, the close icon while it is shown.
        btnWebClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topbarFrame.getVisibility() == View.VISIBLE) { // Visibleの場合はフレームを非表示にする
                    // フレームの表示を制御
                    topbarFrame.setVisibility(View.GONE);
                    // ボタンの画像を切り替える
                    btnWebClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_open));

                } else {
                    // フレームの表示を制御
                    topbarFrame.setVisibility(View.VISIBLE);
                    // ボタンの画像を切り替える
                    btnWebClose.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_close));
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // プログレスバーの表示制御(共通メソッド)
                commonProgressChanged(progress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // 拡張ファイルアップロード対応
                boolean returnFlg = false;
                // Only the first accept type is examined: one containing image starts the camera
                // with request code 103, one containing video starts recording with 104, matching
                // the codes handled in onActivityResult; any other type leaves returnFlg false and
                // stores no callback.
                if (fileChooserParams.getAcceptTypes()[0].toLowerCase().indexOf("image") != -1) {
                    returnFlg = startCameraIntent(103, "Camera", "image", true);
                } else if (fileChooserParams.getAcceptTypes()[0].toLowerCase().indexOf("video") != -1) {
                    returnFlg = startCameraIntent(104, "Video", "video", true);
                }

                // A callback that is still pending is answered with null before it is replaced, so
                // an earlier chooser request is not left without a reply.
                if (returnFlg) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = filePathCallback;
                }

                Logger.i(TAG, "oepnFile acceptType : %s", fileChooserParams.getAcceptTypes()[0]);

                // true: 独自動作を行う false:通常動作を行う
                return returnFlg;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Runs for every resource, not only top-level pages, so the flags hold the history
            // state from the latest load when onPageFinished reads them.
            @Override
            public void onLoadResource(WebView view, String url) {
                // ボタンの有効無効のチェック
                backCheckFlg = view.canGoBack();
                forwardCheckFlg = view.canGoForward();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Logger.e(TAG, "onReceivedError errorCode=%s, description=%s, failingUrl=%s",
                        errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);

                // 戻るボタンの有効無効チェックを行い、有効な場合はボタンを活性化、イベントリスナをセット
                if (backCheckFlg) {
                    // A new listener is set on each finished page; setOnClickListener replaces the
                    // earlier one, so only one goBack handler is ever attached.
                    btnWebBack.setEnabled(true);
                    btnWebBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.goBack();
                        }
                    });
                } else {
                    btnWebBack.setEnabled(false);
                }

                // 進むボタンの有効無効チェックを行い、有効な場合はボタンを活性化、イベントリスナをセット
                if (forwardCheckFlg) {
                    btnWebForward.setEnabled(true);
                    btnWebForward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.goForward();
                        }
                    });
                } else {
                    btnWebForward.setEnabled(false);
                }

                // finishWebView waits for this flag before it tears the WebView down.
                isPageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; false lets it load
                // normally.
                Logger.v(TAG, "shouldOverrideUrlLoading: %s", url);

                // abookスキームの場合は独自処理を行い、WebViewでは読み込まない
                if (url.startsWith("abook")) {
                    // Every URL starting with abook is consumed here. Only those whose text
                    // contains abookcheck-api are passed to commonShouldOverrideUrlLoading, with a
                    // null second argument; the rest are dropped.
                    Uri url2 = Uri.parse(url);
                    String check = "/" + url;
                    if (check.contains("abookcheck-api")) {
                        commonShouldOverrideUrlLoading(url2, null);
                        return true;
                    }

                    return true;
                }

                // メール起動対応
                if (url.length() > "mailto".length()
                        && "mailto".equals(url.substring(0, "mailto".length()))) {
                    // Applies only to URLs longer than six characters that begin with mailto,
                    // which open a mail composer through ACTION_SENDTO; a bare mailto falls
                    // through.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                // ネイティブ連携を公開している場合、別オリジンのページは外部ブラウザで開く
                if (mXWalkOpenType == 2 && (url.startsWith("http:") || url.startsWith("https:"))
                        && !isSameOrigin(mBaseUrl, url)) {
                    // Same-origin pages and non-web schemes fall through to return false and load
                    // inside the WebView.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                return false;
            }
        });

        if (mXWalkOpenType == 2) {
            // Added before the first loadUrl, because an interface added with
            // addJavascriptInterface is visible to pages only from the next load on.
            webView.addJavascriptInterface(jsInf, "android");
        }

        Logger.d(TAG, "loadUrl: " + url);

        /* コンテンツの URL ロード */
        webView.loadUrl(url);

        reloadButton = (ImageButton) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "ReloadUrl");
                if (latitude != null && longitude != null) {
                    webView.loadUrl(url + (url.contains("?") ? "&" : "?")
                            + "reload=true&latitude=" + String.valueOf(latitude)
                            + "&longitude=" + String.valueOf(longitude));
                } else {
                    webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "reload=true");
                }
            }
        });

        printButton = (ImageButton) findViewById(R.id.btn_print);
        printButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.d(TAG, "Print");

                showPrintTargetSelect();
            }
        });

        downloadButton = (ImageButton) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.d(TAG, "Click download");

                try {
                    // 連続選択防止
                    downloadButton.setEnabled(false);
                    // After a successful start the button stays disabled; only an exception from
                    // download re-enables it, and onDownloadingContentZip hides it once a
                    // notification arrives.
                    ContentDownloader.getInstance().download(contentId);
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.download_start, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    Logger.e(TAG, "Download failed.", e);
                    // 連続選択防止
                    downloadButton.setEnabled(true);
                    handleErrorMessageToast(e);
                }
            }
        });

        if (isDownloadable) { // ダウンロード可の場合
            downloadButton.setVisibility(View.VISIBLE);
            if (isUpdate) { // 更新可の場合
                downloadButton.setBackgroundResource(R.drawable.btn_update);
            } else {
                downloadButton.setBackgroundResource(R.drawable.btn_download);
            }
        }

        mBtnRemoteStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paused flag is changed before configureRemote so the visibility switch sees
                // the new state; the pause button below does the same with true.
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

        // Runs after mOperationId has been read from the intent, since it looks up the operation
        // by that id.
        printButtonActivityControl();

        // History is hidden here whatever the pageNumber branch above decided.
        historyListBtn.setVisibility(View.GONE);

        // リストの場合はトップバーを表示しない
        if ("list".equals(mContentDto.contentType)) {
            topbarFrame.setVisibility(View.GONE);
        }

        // Non-linked content gets its remote buttons from configureRemote. Linked content of the
        // listed types hides reload, download and every meeting control and shows the link-back
        // button; any other content type keeps the layout set so far.
        if (!isLinkedContent) {
            // リンクコンテンツでない場合はリモート状態を反映する
            btnLinkOriginalBack.setVisibility(View.GONE);
            configureRemote();
        } else {
			// Media and the other non-page types also lose the web back and forward buttons, which
			// the url and html branch below keeps.
			if ("movie".equals(mContentDto.contentType)
					|| "music".equals(mContentDto.contentType)
					|| "panoImage".equals(mContentDto.contentType)
					|| "panoMovie".equals(mContentDto.contentType)
					|| "objectvr".equals(mContentDto.contentType)
					|| "other".equals(mContentDto.contentType)) {

				// リンクコンテンツの場合
				// 戻るボタン表示切り分け
				closeButton.setBackgroundResource(R.drawable.btn_first_back);
				btnLinkOriginalBack.setVisibility(View.VISIBLE);
				// 進むボタン、戻るボタンは非表示
				btnWebBack.setVisibility(View.GONE);
				btnWebForward.setVisibility(View.GONE);
				// リロード、ダウンロード、リモート系非表示
				reloadButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				mBtnRemoteStart.setVisibility(View.GONE);
				exitMeetingBtn.setVisibility(View.GONE);
				promoteBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.GONE);
				// 履歴、メニューは非表示
				historyListBtn.setVisibility(View.GONE);
				subMenuBtn.setVisibility(View.GONE);

            } else if ("url".equals(mContentDto.contentType)
                    || "html".equals(mContentDto.contentType)) {
                // URL・HTMLのリンクコンテンツの場合は進む・戻るボタンを残す
                closeButton.setBackgroundResource(R.drawable.btn_first_back);
                btnLinkOriginalBack.setVisibility(View.VISIBLE);
                // リロード、ダウンロード、リモート系非表示
                reloadButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
                // 履歴、メニューは非表示
                historyListBtn.setVisibility(View.GONE);
                subMenuBtn.setVisibility(View.GONE);
            }
        }

        // Checked last so it overrides any exit-button visibility that configureRemote set above.
        if (meetingManager.isCollaboration()) {
            // コラボレーション中は退出ボタンを非表示
            exitMeetingBtn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // finishWebView only schedules the teardown, which happens later on the handler thread
        // after super.onDestroy has returned.
        Logger.d(TAG, "onDestroy");

        // WEBVIEWを削除する
        finishWebView();

        super.onDestroy();
    }

    /**
     * Runs the wait on a background executor so the caller is not blocked. Each of the 100
     * iterations sleeps 100 ms only while isPageFinished is false, so the wait lasts at most about
     * 10 seconds, and once the flag is set the remaining iterations pass without sleeping. The
     * teardown itself is posted to handler, so the WebView is touched only on that thread. If this
     * runs twice, the later posted run finds webView null and does nothing.
     */
    public void finishWebView() {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // ページ読み込み完了を最大100回待つ
                for (int i = 0; i < 100; i++) {
                    if (!isPageFinished) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // 別スレッドからのwebViewへのクエリ等が発生しないようにUIスレッドにて実行
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is removed from its parent and its children cleared before
                        // destroy, and the field is set to null so the null checks elsewhere skip
                        // it from then on.
                        if (webView != null) {
                            // WebViewを閉じる時
                            ViewGroup tParent = (ViewGroup) webView.getParent();
                            if (tParent != null) {
                                tParent.removeView(webView);
                            }
                            webView.removeAllViews();
                            webView.destroy();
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
        // Also calls finishWebView, so teardown may be scheduled both here and from onDestroy; the
        // null check in the posted run keeps the second one from acting.
        super.onDetachedFromWindow();

        // WEBVIEWのメモリリーク処理
        finishWebView();
    }

    /**
     * onKeyUpメソッド
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * onKeyDownメソッド
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onResumeメソッド
     */
    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();

        // オブジェクトの再開ログを送信する
        if (objectLogId != -1) {
            // A resume log is sent only for object views opened with an objectLogId; onStop sends
            // the matching end log.
            ContentLogUtil.getInstance().resumeObjectLog(getContentId(), objectLogId);
        }
    }

    /**
     * onStopメソッド
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Loading is stopped on every stop, before the object end log is sent.
        webView.stopLoading();
        if (objectLogId != -1) {
            // オブジェクトの終了ログを送信する
            ContentLogUtil.getInstance().endObjectLog(getContentId(), objectLogId);
        }
    }

    /**
     * リモートボタンの状態を設定する
     */
    @Override
    public void configureRemote() {
        // Remote controls apply only to a whole-content view (objectId -1) on a subscribed device:
        // while paused only the start button shows, otherwise pause, exit and promote show and the
        // sub-menu is hidden. Close and history become INVISIBLE rather than GONE, so they keep
        // their layout space.
        if (objectId == -1L && meetingManager.isSubscribed()) {
            closeButton.setVisibility(View.INVISIBLE);
            historyListBtn.setVisibility(View.INVISIBLE);
            if (meetingManager.isPaused()) {
                mBtnRemoteStart.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
            } else {
                subMenuBtn.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                exitMeetingBtn.setVisibility(View.VISIBLE);
                promoteBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // リモート操作対象外の端末
            closeButton.setVisibility(View.VISIBLE);
            historyListBtn.setVisibility(View.GONE);
            subMenuBtn.setVisibility(View.GONE);
            mBtnRemoteStart.setVisibility(View.GONE);
            // Exit is only ever made visible in this branch, never hidden, so its earlier state is
            // kept when sending is not possible.
            if (meetingManager.isSendable()) {
                exitMeetingBtn.setVisibility(View.VISIBLE);
            }
            pauseBtn.setVisibility(View.GONE);
            promoteBtn.setVisibility(View.GONE);
        }

        // 指示者、接続状態の場合はコンテンツを押下することで表示するカウントをY/N切り替える
        if (meetingManager.isConnected() && meetingManager.isOwner()) {
            // Attached only for a connected owner. onTouch receives every motion event, so down,
            // move and up each flip showCount; returning false lets the WebView still handle the
            // touch for scrolling and clicks.
            webView.setOnTouchListener(new View.OnTouchListener() {
                // 表示/非表示
                boolean showCount = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.d(TAG, "onTouch showCount=" + showCount);
                    showCount = !showCount;
                    View view = findViewById(android.R.id.content);
                    // 共同学習の参加数を表示する
                    setMeetingParticipantCount(showCount, view);

                    v.performClick();
                    return false;
                }
            });
        }
        commonConfigureRemote();
    }

    /**
     * コンテンツのダウンロードイベントを受け取った場合の処理
     */
    @Override
    public void onDownloadingContentZip(final ContentZipDownloadNotification notification) {

        // ダウンロード状態をトースト表示
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each of the three statuses gets its own toast and other statuses get none; the
                // work runs on the UI thread because it touches views.
                if (notification.getDownloadStatus() == DownloadStatusType.Downloading) {
                    Logger.d(TAG, "onDownloadingContentZip .....................Downloading......................>");
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.reader_downloading, Toast.LENGTH_SHORT);
                } else if (notification.getDownloadStatus() == DownloadStatusType.Initializing) {
                    Logger.d(TAG, "onDownloadingContentZip ..........................Initializing.................>");
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.initializing, Toast.LENGTH_SHORT);
                } else if (notification.getDownloadStatus() == DownloadStatusType.Succeeded) {
                    Logger.d(TAG, "onDownloadingContentZip .........................Succeeded..................>");
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.download_success, Toast.LENGTH_SHORT);
                }
                // Hidden after any notification, whatever its status.
                downloadButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * JSのsetLocation関数の有無を確認する
     */
    private void callExistsSetLocation() {
        // Asks the page, on the UI thread, whether a global setLocation function exists; the page
        // answers with the string true or false through JsInf.existSetLocation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:android.existSetLocation(typeof setLocation == 'function')");
                }
            }
        });
    }

    /**
     * プリントボタンの表示/非表示処理
     */
    private void printButtonActivityControl() {
        // Print is offered only when the operation exists, its quickReport value is 1 and the
        // service option's isUnableIOReport is true; a missing operation hides it.
        OperationDto operationDto = mOperationDao.getOperation(mOperationId);
        if (operationDto != null
                && operationDto.quickReport == 1
                && ABVDataCache.getInstance().serviceOption.isUnableIOReport()) {
            printButton.setVisibility(View.VISIBLE);
        } else {
            printButton.setVisibility(View.GONE);
        }
    }

    /**
     * プリント対象選択画面を表示する
     */
    private void showPrintTargetSelect() {
        // 未接続の場合はダイアログ表示
        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
            showDisConnectNetworkDialog();
            return;
        }
        Intent intent = new Intent();

        // Opens in OnlineHTMLWebViewActivity the quickReportRevision API page, built from
        // acmsAddress and the cached URL path with ?isNative=1 appended, together with the same
        // operation id; SINGLE_TOP reuses that activity if it is already on top.
        intent.setClass(this, OnlineHTMLWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("LINKURL", AcmsApis.getApiUrl(
                ABVEnvironment.getInstance().acmsAddress,
                ABVDataCache.getInstance().getUrlPath(),
                "quickReportRevision")
                + "?isNative=1");
        intent.putExtra("operationId", mOperationId);
        startActivity(intent, NaviConsts.Right);
    }

    private void showDisConnectNetworkDialog() {
        // Posted to handler so it can be called from any thread; the dialog's only button
        // dismisses it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ABookAlertDialog messageDialog = AlertDialogUtil.createAlertDialog(HTMLWebViewActivity.this, R.string.app_name);
                messageDialog.setMessage(HTMLWebViewActivity.this.getString(R.string.msg_network_offline));
                messageDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.show();
            }
        });
    }

    @Override
    protected void webViewLoadUrl(String url) {
        // Skips calls that arrive after finishWebView has destroyed the WebView and set the field
        // to null.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is a return from another screen: result code 0 with a non-empty
        // baseActivityName closes this viewer and moves to the chat room, first calling
        // callUnloadAuth when open type is 3. Every other request code is handled as a
        // file-chooser return.
        if (requestCode == 200) {
            if (resultCode == 0 && !StringUtil.isNullOrEmpty(baseActivityName)) {
                // 共同学習による別画面からの遷移
                if (mXWalkOpenType == 3) {
                    callUnloadAuth();
                }
                // 不必要な画面を終了
                finishActivity();
                goChatRoom(data, baseActivityName, HTMLWebViewActivity.class.getName());
            }
        } else {
            // 拡張ファイルアップロード対応
            Uri result = null;
            Uri results[] = null;
            // No intent or a result other than RESULT_OK leaves both result and results null,
            // which a video chooser then receives as a cancel.
            if (data == null || resultCode != Activity.RESULT_OK) {
                // キャンセルの場合はnull
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    result = Uri.parse(dataString);
                    results = new Uri[]{result};
                }
            }
            // For the camera (103) a null result falls back to imageUri, and the Uri is passed
            // through attachmentImageProcessing; a null outcome or an exception answers the
            // callback with null. Without a pending callback the method returns before
            // mUploadMessage is cleared.
            if (requestCode == 103) {
                if (mUploadMessage == null) {
                    return;
                }

                try {
                    // 値が返ってきてない場合はデフォルトのimageUriの画像を設定する
                    if (result == null) {
                        result = imageUri;
                    }

                    result = attachmentImageProcessing(result);
                    if (result != null) {
                        mUploadMessage.onReceiveValue(new Uri[]{result});
                    } else {
                        // 画像ファイルの処理に失敗した場合nullでコールバックを返す
                        mUploadMessage.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    // 処理中に例外が発生した場合はnullでコールバックを返す
                    mUploadMessage.onReceiveValue(null);
                    // エラーメッセージ表示
                    ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                }
            } else if (requestCode == 104) {
                if (mUploadMessage == null) {
                    return;
                }
                mUploadMessage.onReceiveValue(results);
            } else if (requestCode == 105 && data != null && results != null) {
                // 画像呼び出し元に確認ダイアログ表示
                confirmEntrySceneDialog(results[0]);
            }

            // 共通処理
            mUploadMessage = null;
        }
    }

    /**
     * Page scripts call these methods on a WebView background thread, not the UI thread, which is
     * why existSendLog posts its WebView call through runOnUiThread.
     */
    private class JsInf {
        /**
         * setLocation関数の有無を受け取る
         */
        @JavascriptInterface
        public void existSetLocation(String isSet) {
            Logger.d(TAG, "existSetLocation=%s", isSet);
            // Only the exact string true marks the page as ready; any other value, including null,
            // schedules callExistsSetLocation after 1000 ms, so the check repeats once a second
            // until the page defines setLocation.
            if (isSet != null && isSet.equals("true")) {
                isPageFinished = true;
            } else {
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
            // When the page reports a sendLog function it is invoked on the UI thread; otherwise
            // the viewer is finished right away.
            if (exist != null && exist.equals("true")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception here, including one from a webView already set to null
                            // by teardown, is only logged.
                            webView.loadUrl("javascript:sendLog()");
                        } catch (Exception e) {
                            Logger.e(TAG, "javascript:sendLog error. " + e.toString());
                        }
                    }
                });
            } else {
                // sendLog関数がない場合は終了する
                finishActivity();
            }
        }

        @JavascriptInterface
        public void getAttachedDataUrl(String returnTag, String operationCode) {
            commonAttachedDataUrl(returnTag, operationCode);
        }

        @JavascriptInterface
        public void openEditPage() {
            commonOpenEditPage();
        }

        @JavascriptInterface
        public String getOperation() {
            // Returns the JSON for a one-element list holding the operation for mOperationId;
            // createOperationListJson is called with null as its second argument.
            ArrayList<OperationDto> operationArray = new ArrayList<OperationDto>();
            OperationDto operation = mOperationLogic.getOperation(mOperationId);
            operationArray.add(operation);
            String strJson = mOperationLogic.createOperationListJson(operationArray, null);
            return strJson;
        }
    }
}
