/*
 * Shows a survey or exam page in a WebView and records the answers that the page submits. onCreate
 * reads the launch extras, sets up the WebView and toolbar, and loads the URL. A custom
 * WebViewClient then injects JavaScript after each load and intercepts "abook-api" links to store
 * each answer through EnqueteLogic, sending it to the server unless the exam settings say not to.
 * configureRemote chooses which toolbar buttons show, based on the meeting state held by
 * meetingManager. At teardown, finishWebView waits on a background thread for up to about ten
 * seconds, then destroys the WebView on the UI thread through handler.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.sql.Timestamp;
import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * Relies on members inherited from ABVContentViewActivity, among them objectId, contentId,
 * isLinkedContent, readingLogFlg, meetingManager, handler, subMenuBtn, exitMeetingBtn and
 * contentLogic.
 */
public class EnqueteWebViewActivity extends ABVContentViewActivity {
    private static final String TAG = "EnqueteWebViewActivity";

    /**
     * Base for the width given to the page's text inputs in callFixWidth: 340 * 0.7 = 238.0, which
     * the int cast turns into 238 px.
     */
    public static final int HALF_WIDTH = 340;

    private ProgressBar m_progress;
    private ImageButton reloadButton;
    private ImageButton downloadButton;
    private ImageButton mBtnRemoteStart;

    private ImageButton pauseBtn;
    private ImageButton promoteBtn;

    //checkConnectivityを省略するためのフラグ。HTML側からのレスポンスを得られたらtrueにする。
    //checkConnectivityは「このURLは存在するか？」という意味で、サーバーだけではなくHTML側の対応が必要
    //off>on>データを元に画像ダウンロード
    //on>off>メイン画像ダウンロード
    //on>off>地図タイルダウンロード
    private boolean mPageFinishedFlg;

    //ベースのwebViewオブジェクト
    private WebView webView;

    /**
     * Appended to the reload URL only when both this and mLongitude are non-null; otherwise the
     * reload adds only "&reload=true".
     */
    private Double mLatitude;
    private Double mLongitude;
    /**
     * Compared with "exam" to switch on exam-only behaviour; it is read from the contentType extra
     * and equals is called on it, so the extra must be present.
     */
    private String mContentType;
    private long mContentId;
    /**
     * Key removed from ContentViewActivity.enqueteMap when an answer arrives, and copied into
     * every EnqueteDto stored here.
     */
    private long abEnqueteId;
    /**
     * Set to 0 in onCreate and sent unchanged with every reply.
     */
    private long abObjectId;
    /**
     * For an exam, a value of 1 stores an empty reply marked as answered on every page load after
     * the first one.
     */
    private int replyLimit;
    /**
     * For an exam, 0 makes the page run showMsgs instead of showEnd after an answer is stored.
     */
    private int showResult;
    /**
     * For an exam, 0 stops answers from going to the server (they are stored locally as replied)
     * and runs changeButton after every page load.
     */
    private int sendResult;

    private Button closeButton;
    private ImageButton btnFontSmall;
    private ImageButton btnFontBig;
    private Button btnLinkOriginalBack;

    private Button historyListBtn;

    /**
     * False until the first onPageFinished has injected the one-time setup scripts; after that,
     * later loads take the reply-limit branch.
     */
    private boolean pageStart;
    /**
     * -1 means there is no object log; any other id is resumed in onResume and ended in onStop.
     */
    private int objectLogId;

    /**
     * Handler for the page's existence probes; its methods set mPageFinishedFlg, retry the probe
     * or finish the activity.
     */
    private JsInf jsInf = new JsInf();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        //ActionBar非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_enquete_webview);

        Intent intent = getIntent();
        // Reading logs are turned off when the viewer is opened for an object (objectId is not -1)
        // or when log sending is disabled for the whole app.
        if(objectId != -1 || ABVEnvironment.getInstance().disableLogSend){
            readingLogFlg = false;
        };

        objectLogId = intent.getIntExtra("objectLogId", -1);
        boolean isDownloadable = intent.getBooleanExtra("isDownloadable", false);
        boolean isUpdate = intent.getBooleanExtra("isUpdate", false);

        // The survey URL, loaded once below and reused by the reload button; the reload appends
        // parameters with "&", so the URL is expected to already carry a query string.
        String url = intent.getStringExtra("LINKURL");

        m_progress = (ProgressBar) findViewById( R.id.refresh_prog );

        mContentType = intent.getStringExtra("contentType");
        mContentId = intent.getLongExtra("contentId", -1);
        abEnqueteId = intent.getLongExtra("abEnqueteId", -1);
        abObjectId = 0;
        replyLimit = intent.getIntExtra("replyLimit", -1);
        showResult = intent.getIntExtra("showResult", -1);
        sendResult = intent.getIntExtra("sendResult", -1);

        webView = (WebView) findViewById(R.id.webView3);
        webView.setVerticalScrollbarOverlay(true);

        //WebViewの設定
        {
            // JavaScript must be on because the activity drives the page with javascript: URLs;
            // LOAD_NO_CACHE makes every load, reloads included, fetch from the network.
            WebSettings settings = webView.getSettings();
            settings.setSupportMultipleWindows(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            settings.setPluginState(WebSettings.PluginState.ON);

            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setAllowFileAccess(true);
        }

        // Declared final because the tab toggle listener below captures it to show or hide the top
        // bar.
        final RelativeLayout topBarLayout = (RelativeLayout) findViewById(R.id.frameTopbar);
        closeButton = (Button) findViewById(R.id.closeBtn);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit path as the back key: sets RESULT_OK and may close the other content
                // viewers.
                finishActivity();
            }
        });

        btnLinkOriginalBack = (Button) findViewById(R.id.btn_link_original_back);

        btnLinkOriginalBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToBack();
            }
        });
        // A pageNumber extra other than -1 marks the viewer as opened from a spread, which keeps
        // the default close button.
        int pageNumber = intent.getIntExtra("pageNumber", -1);
        boolean isSpread = pageNumber != -1;

        subMenuBtn = (ImageButton) findViewById(R.id.btn_sub_menu);
        historyListBtn = (Button) findViewById(R.id.btn_history_list);

        // Without a spread, the close button gets the home icon and the history and sub-menu
        // buttons are hidden, although their listeners are still attached here.
        if(!isSpread){
            // 1開き以外は、ホームに戻るボタンのみ。
            closeButton.setBackgroundResource(R.drawable.btn_home);
            historyListBtn.setVisibility(View.GONE);
            subMenuBtn.setVisibility(View.GONE);

            // 遷移履歴一覧ボタンの挙動
            historyListBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 遷移履歴一覧を表示
                    showHistoryList(v);
                }
            });

            // サブメニューボタンの挙動
            subMenuBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mShowedPopupWindow = new ABVPopupListWindow(EnqueteWebViewActivity.this);

                    // デバイスサイズに応じてサブメニューの大きさを変更する
                    if (isNormalSize()) {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                    } else {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                    }

                    // 表示する項目を設定
                    ArrayList<String> itemList = new ArrayList<String>();
                    // Captured as final, so the click toggles against the favourite state at the
                    // moment the popup opened, not at the moment of the click.
                    final boolean isExist = contentLogic.isExsitContentFavorite(getContentId());
                    if (isExist) {
                        itemList.add(getRString(R.string.remove_favorite_content));
                    } else {
                        itemList.add(getRString(R.string.add_favorite_content));
                    }

                    mShowedPopupWindow.setRepresentNames(itemList);

                    // 説明に沿ってお気に入り追加もしくは削除を行う
                    mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View view, int position, long id) {

                            // The list holds a single item, so position 0 is the only action; any
                            // click still dismisses the popup.
                            if (position == 0) {
                                // お気に入り追加もしくは削除

                                contentLogic.setFavoriteContent(getContentId(), !isExist);
                            }
                            mShowedPopupWindow.dismiss();
                        }
                    });

                    mShowedPopupWindow.showAsDropDown(v);
                }
            });

        }else {
            historyListBtn.setVisibility(View.GONE);
        }

        // サブメニューボタンは非表示とする
        subMenuBtn.setVisibility(View.GONE);

        //タブ開閉ボタン
        final ImageButton btnWebView = (ImageButton) findViewById(R.id.btnWebClose);
        btnWebView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the top bar between VISIBLE and GONE and swaps the tab icon to
                // match.
                if (topBarLayout.getVisibility() == View.VISIBLE) {
                    topBarLayout.setVisibility(View.GONE);
                    btnWebView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_open));
                } else {
                    topBarLayout.setVisibility(View.VISIBLE);
                    btnWebView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_webview_close));
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar on every progress callback and hides it once progress reaches 100,
                // so a finished load leaves it hidden.
                setVisbilityProgress(true);
                if (progress >= 100) {
                    setVisbilityProgress(false);
                }
            }
        });

        //追加機能を定義したオブジェクトを組み込む
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView webView, String url) {
                                         Logger.d(TAG, "abQuestionNo : " + 0);

                                         // The first finished load runs the setup scripts in the
                                         // else branch; every later load, for example after an
                                         // answer, takes this branch.
                                         if(pageStart){
                                             // For an exam limited to one reply, stores an empty
                                             // answer marked as replied, using the same fields as
                                             // the abook-api path but with no server call.
                                             if(mContentType.equals("exam") && replyLimit == 1){
                                                 EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);
                                                 EnqueteDto enquete = new EnqueteDto();
                                                 enquete.abObjectId = abObjectId;
                                                 enquete.abEnqueteId = abEnqueteId;
                                                 enquete.contentId = mContentId;
                                                 enquete.param = "";
                                                 enquete.replyDateStr = DateTimeUtil.getCurrentTimestamp();
                                                 enquete.replyFlg = true;

                                                 enqueteLogic.insertEnquete(enquete);
                                             }

                                         }else{
                                                 // Tells the page that results are submitted over the
                                                 // web; this runs only on the first load.
                                                 webView.loadUrl("javascript:setResultSendType(true)");//ＷＥＢ回答

                                             // API level 15 is Android 4.0.3–4.0.4, the only level
                                             // for which the page is told to use its setAndroid403
                                             // handling.
                                             if(Build.VERSION.SDK_INT==15 ){//Android4.0(Ice Cream Sandwich) 15

                                                 webView.loadUrl("javascript:setAndroid403(true)");
                                             }
                                             if(!"0".equals("0")){
                                                 webView.loadUrl("javascript:initDisplay('0')");
                                             }



                                             // Set after the setup scripts so that they run once
                                             // for the life of this activity.
                                             pageStart = true;
                                         }

                                         // Runs after every load so that text fields get the fixed
                                         // width again on each new page.
                                         callFixWidth();


                                         // For an exam whose results are not sent, the page's
                                         // changeButton runs after every load, not only the first.
                                         if(mContentType.equals("exam")){

                                             if(sendResult == 0){
                                                 callChangeButton();
                                             }
                                         }
                                     }

                                     @Override
                                     public void onScaleChanged(WebView view, float oldScale,
                                                                float newScale) {
                                         super.onScaleChanged(view, oldScale, newScale);
                                         // Zooming can change field sizes, so the fixed widths are
                                         // applied again after every scale change.
                                         callFixWidth();
                                     }

                                     // Joins three javascript: statements into one URL that use
                                     // jQuery to set the width of text inputs, textareas and :text
                                     // fields to htmlInputWidth px, skipping any with class
                                     // notResize; the page must load jQuery for this to work.
                                     protected void callFixWidth() {


                                         // 340 * 0.7 gives 238.0, which truncates to 238, so each
                                         // statement sets "238px".
                                         int htmlInputWidth = (int) (HALF_WIDTH * 0.7);
                                         Logger.d(TAG, "htmlInputWidth : " + htmlInputWidth);
                                         StringBuffer sb = new StringBuffer()	;
                                         sb.append("javascript:jQuery(\":input:text\").not(\".notResize\").css(\"width\",").append("\"").append(htmlInputWidth).append("px\").css(\"vertical-align\",\"middle\");");
                                         sb.append("javascript:jQuery(\"textarea\").not(\".notResize\").css(\"width\",").append("\"").append(htmlInputWidth).append("px\").css(\"font-size\",\"16px\");");
                                         sb.append("javascript:jQuery(\":text\").not(\".notResize\").css(\"width\",").append("\"").append(htmlInputWidth).append("px\");");

                                         String uri = sb.toString();
                                         webView.loadUrl(uri);
                                     }

                                     // Asks the page to run its changeButton function; called only
                                     // for exams whose sendResult is 0.
                                     protected void callChangeButton() {
                                         Logger.d(TAG, "changeButton : " );
                                         webView.loadUrl("javascript:changeButton()");
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String strurl) {
                                         // Defaults to showing the end screen; an exam with
                                         // showResult 0, or a refused offline exam answer, turns
                                         // it off.
                                         boolean showEndFlag = true;
                                         if(mContentType.equals("exam")){
                                             if(showResult == 0){
                                                 showEndFlag = false;
                                             }
                                         }

                                         // False only for an exam with sendResult 0, in which case
                                         // the server call is skipped.
                                         boolean executeFlag = true;
                                         if(mContentType.equals("exam")){
                                             if(sendResult == 0){
                                                 executeFlag = false;
                                             }
                                         }
                                         if(strurl.startsWith("abook-api")){

                                             // Clears any pending entry for this survey in the
                                             // viewer's shared static map before the answer is
                                             // recorded.
                                             if (ContentViewActivity.enqueteMap.containsKey(abEnqueteId)) {
                                                 ContentViewActivity.enqueteMap.remove(abEnqueteId);
                                             }
                                             Uri uri = Uri.parse(strurl);
                                             String param = uri.getQuery();
                                             Timestamp current = DateTimeUtil.getCurrentTimestamp();
                                             //param, current, abEnqueueId, mContentId, abObjectIdをinsert

                                             EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);
                                             EnqueteDto enquete = new EnqueteDto();

                                             enquete.abObjectId = abObjectId;
                                             enquete.abEnqueteId = abEnqueteId;
                                             enquete.contentId = mContentId;
                                             enquete.param = param;
                                             enquete.replyDateStr = current;

                                             // Only a refused offline exam answer sets this to
                                             // false; then nothing is stored and no end or message
                                             // script runs.
                                             boolean flg = true;
                                             if(executeFlag){
                                                 try{
                                                    // The server result becomes replyFlg, so the stored
                                                    // row shows whether the send succeeded.
                                                    enquete.replyFlg  = enqueteLogic.enqueteReply(mContentId, abObjectId, current, param);
                                                 }catch(NetworkDisconnectedException e){
                                                     enquete.replyFlg = false;
                                                     Logger.e(TAG, "enqueteReply error", e);
                                                     if(mContentType.equals("exam")){

                                                         // When the service option forbids sending exams
                                                         // offline, the answer is dropped, the exam message
                                                         // toast is shown and the page gets neither showEnd
                                                         // nor showMsgs.
                                                         if(!ABVDataCache.getInstance().serviceOption.isTransmitExamAtOffline()){//オフライン回答不許可の場合
                                                             flg = false;
                                                             showEndFlag = false;
                                                             ABVToastUtil.showMakeText(getApplicationContext(), R.string.exam_message, Toast.LENGTH_LONG);
                                                         }
                                                     }
                                                 }catch(Exception e){
                                                     enquete.replyFlg = false;
                                                     Logger.e(TAG, "enqueteReply error", e);
                                                     ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_LONG);
                                                 }
                                             }else{
                                                 // When sending is turned off, the answer counts as
                                                 // replied without a server call.
                                                 enquete.replyFlg  = true;
                                             }
                                             if(flg){
                                                 enqueteLogic.insertEnquete(enquete);

                                                 // After storing, the page shows its end screen or,
                                                 // when results are hidden, its message view.
                                                 if (showEndFlag){
                                                     webView.loadUrl("javascript:showEnd()");
                                                 }else{
                                                     webView.loadUrl("javascript:showMsgs()");
                                                 }
                                             }
                                         }
                                         return true;
                                     }


                                 }
        );

        //URLをセット、セットするとそのURLに対する結果の受け取りの準備が始まる
        Logger.d(TAG, "loadUrl: " + url);

        // Loaded only after both clients are set, so the first load goes through onPageFinished
        // and runs the setup scripts.
        webView.loadUrl(url);

        //「小」クリック
        btnFontSmall = (ImageButton) findViewById(R.id.font_small);
        btnFontSmall.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSmall();
            }
        });
        // Returning false lets the click listener still receive the tap.
        btnFontSmall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        //「大」クリック
        btnFontBig = (ImageButton) findViewById(R.id.font_big);
        btnFontBig.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontBig();
            }
        });
        // Returning false lets the click listener still receive the tap.
        btnFontBig.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        // 再読込
        reloadButton = (ImageButton) findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "ReloadUrl");
                // Coordinates are added only when both are known, e.g.
                // "&reload=true&mLatitude=35.0&mLongitude=139.0".
                if (mLatitude != null && mLongitude != null) {
                    webView.loadUrl(url + "&reload=true"
                            + "&mLatitude="+String.valueOf(mLatitude)+"&mLongitude="+String.valueOf(mLongitude));
                } else {
                    webView.loadUrl(url + "&reload=true");
                }
            }
        });

        downloadButton = (ImageButton) findViewById(R.id.btn_download);
        // The button is disabled before the download starts to block repeat taps, and enabled
        // again only if starting the download throws.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "Click download");
                try {
                    // ダウンロードボタンを無効にする。
                    downloadButton.setEnabled(false);
                    ContentDownloader.getInstance().download(mContentId);
                    ABVToastUtil.showMakeText(getApplicationContext(), R.string.download_start, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    Logger.e(TAG, "Download failed.", e);
                    // ダウンロードボタンを無効にしていたのでエラーなら有効にする。
                    downloadButton.setEnabled(true);
                    handleErrorMessageToast(e);
                }
            }
        });

        // Shown only for downloadable content; the update icon replaces the download icon when
        // isUpdate is set.
        if (isDownloadable) {
            downloadButton.setVisibility(View.VISIBLE);
            if (isUpdate) {
                downloadButton.setBackgroundResource(R.drawable.btn_update);
            } else {
                downloadButton.setBackgroundResource(R.drawable.btn_download);
            }
        }

        mBtnRemoteStart = (ImageButton) findViewById(R.id.btn_remote_start);
        // Unpauses the meeting, then recomputes the toolbar so the pause, exit and promote buttons
        // appear.
        mBtnRemoteStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingManager.setPaused(false);
                configureRemote();
            }
        });

        exitMeetingBtn = (ImageButton) findViewById(R.id.btn_exitMeeting);
        exitMeetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "exit onClick");
                showMeetingExitDialog();
            }
        });

        promoteBtn = (ImageButton) findViewById(R.id.btn_promote);
        promoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "promote onClick");
                sendPromoteRequest();
            }
        });

        // Pauses the meeting and recomputes the toolbar so only the start button stays among the
        // remote controls.
        pauseBtn = (ImageButton) findViewById(R.id.btn_remote_pause);
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "remoteOnOff onClick");
                meetingManager.setPaused(true);
                configureRemote();
            }
        });
        // Linked content is looked up by the inherited contentId, not mContentId; configureRemote
        // runs only when the content is not linked.
        if(isLinkedContent){

            ContentDto linkedContent = AbstractDao.getDao(ContentDao.class).getContent(contentId);
            // When the linked content is itself a survey or exam, the toolbar becomes
            // back-to-first plus back-to-original, and every other control is hidden.
            if("enquete".equals(linkedContent.contentType) || "exam".equals(linkedContent.contentType)){

                closeButton.setBackgroundResource(R.drawable.btn_first_back);
                btnLinkOriginalBack.setVisibility(View.VISIBLE);

                subMenuBtn.setVisibility(View.GONE);
                historyListBtn.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
            }
        }else{
            configureRemote();
        }
    }

    /**
     * 指定されたコンテンツの新着マークを削除する<br/>
     */
    private void removeNewFlag() {
        // Reads the stored row and writes it back only when newFlg is set, so an already-read item
        // causes no update.
        ContentDto sqlContent = AbstractDao.getDao(ContentDao.class).getContent(mContentId);
        if(sqlContent.newFlg){
            sqlContent.newFlg = false;
            contentDao.updateContent(sqlContent, false);
        }
    }

    /**
     * Called from the chrome client on each progress step; true shows the spinner and false
     * removes it from the layout.
     */
    public void setVisbilityProgress(boolean flag) {
        if (flag) {
            m_progress.setVisibility(View.VISIBLE);
        } else {
            m_progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Also called from onDetachedFromWindow; the null check inside lets the later call find
        // the WebView already destroyed and do nothing.
        finishWebView();
        super.onDestroy();
    }

    public void finishWebView() {
        //現状は時間差でwebviewをデストロイ。
        CommonExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Polls up to 100 times at 100 ms intervals, about 10 seconds, and stops early
                // once mPageFinishedFlg turns true.
                for (int i = 0; i < 100; i++) {
                    if (mPageFinishedFlg) {
                        break;
                    }
                    try {
                        // An interrupt is ignored and the loop goes on to its next pass.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                // WebView calls must run on the UI thread, so the teardown is posted to handler
                // rather than run on the executor thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (webView != null) {
                            // The view is removed from its parent before destroy, and the field is
                            // cleared so that later callers see null.
                            ViewGroup viewGroup = (ViewGroup) webView.getParent();
                            if (viewGroup != null) {

                                viewGroup.removeView(webView);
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
        super.onDetachedFromWindow();

        finishWebView();
    }

    /**
     * Its methods are JavaScript bridge entry points that WebView calls off the UI thread, so the
     * WebView is touched only through runOnUiThread or handler.
     */
    private class JsInf {
        @JavascriptInterface
        public void existSetLocation(final String isExist) {
            Logger.d(TAG, "existSetLocation=%s", isExist);
            // The page answers with the text of a JavaScript boolean; only "true" sets the flag
            // that ends finishWebView's wait early, and anything else, null included, retries the
            // probe after one second.
            if (isExist != null && isExist.equals("true")) {
                mPageFinishedFlg = true;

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
        public void existSendLog(final String isExist) {
            Logger.d(TAG, "existSendLog=%s", isExist);
            // If the page defines sendLog, it is run on the UI thread; otherwise the activity
            // finishes at once.
            if (isExist != null && isExist.equals("true")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            webView.loadUrl("javascript:sendLog()");
                        }catch(Exception e){
                            Logger.e(TAG, "javascript:sendLog error. " + e.toString());
                        }
                    }
                });

            } else {
                finishActivity();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and closes the viewer through finishActivity instead of going
        // back in the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finishActivity() {
        // Returns RESULT_OK with an empty intent to the caller before finishing.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();

        // Closes all open content viewers only when this viewer was not opened for an object and
        // is not linked content.
        if(objectId == -1 && !isLinkedContent){
            ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
        }
    }

    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        // Paired with endObjectLog in onStop, so the object log covers only the time the screen is
        // visible.
        if (objectLogId != -1) {
            ContentLogUtil.getInstance().resumeObjectLog(getContentId(), objectLogId);

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops any load in progress when the screen is hidden; the WebView itself is released
        // later, in finishWebView.
        webView.stopLoading();
        if(objectLogId != -1){
            ContentLogUtil.getInstance().endObjectLog(getContentId(), objectLogId);
        }

    }

    @Override
    public void configureRemote() {
        // The first branch covers local viewing: opened for an object, or not subscribed to a
        // meeting; the second covers a subscribed participant.
        if (objectId != -1 ||
                !meetingManager.isSubscribed()) {
            closeButton.setVisibility(View.VISIBLE);
            // The history button is shown only for non-object viewing here, but the last line of
            // this method hides it in every case.
            if(objectId == -1){
                historyListBtn.setVisibility(View.VISIBLE);
            }else{
                historyListBtn.setVisibility(View.GONE);
                subMenuBtn.setVisibility(View.GONE);
            }

            mBtnRemoteStart.setVisibility(View.GONE);
            // The exit button is shown in local mode only when the meeting manager reports that it
            // can send.
            if (meetingManager.isSendable()) {
                exitMeetingBtn.setVisibility(View.VISIBLE);
            }
            pauseBtn.setVisibility(View.GONE);
            promoteBtn.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the layout space while remote control hides the close and history
            // buttons.
            closeButton.setVisibility(View.INVISIBLE);
            historyListBtn.setVisibility(View.INVISIBLE);

            // When paused, only the start button shows; while running, pause, exit and promote
            // show instead.
            if (meetingManager.isPaused()) {
                mBtnRemoteStart.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
            } else {
                // 遠隔操作が開始されたら、サブメニューボタンは非表示
                subMenuBtn.setVisibility(View.GONE);

                mBtnRemoteStart.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                exitMeetingBtn.setVisibility(View.VISIBLE);
                promoteBtn.setVisibility(View.VISIBLE);
            }
        }

        // For a connected meeting owner, each touch flips the participant count display; returning
        // false lets the WebView still handle the touch.
        if (meetingManager.isConnected() && meetingManager.isOwner()) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                // Starts as false each time configureRemote installs a new listener, so the next
                // touch always shows the count.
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

        // Runs after both branches, so the history list button ends up hidden whatever the meeting
        // state.
        historyListBtn.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadingContentZip(
            ContentZipDownloadNotification notification) {
        // The download callback may arrive off the UI thread, so the toast and the button change
        // are posted to it; every notification hides the download button.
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
                // Asks the page whether a setLocation function exists and passes the boolean to
                // android.existSetLocation, whose retry loop runs once a second until the answer
                // is true.
                webView.loadUrl("javascript:android.existSetLocation(typeof setLocation == 'function')");
            }
        });
    }


    private void callExistsSendLog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Probes for the page's sendLog function; the answer goes to android.existSendLog,
                // which either runs sendLog or finishes the activity.
                webView.loadUrl("javascript:android.existSendLog(typeof sendLog == 'function')");
            }
        });
        //10秒経っても応答がない場合は強制的に終了する
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishes the activity after 10 seconds whether or not the probe was answered,
                // unless the WebView has already been destroyed.
                if(webView != null){//finishによって勝手に落ちる可能性ができるのでnullチェック
                    Logger.w(TAG, "Finish forcibly");
                    finishActivity();
                }
            }
        }, 10000);

    }

    //「小」クリック
    public void setFontSmall() {
        // Runs the page's defaultFontSize and swaps the icons so the small-font button shows as
        // selected.
        webView.loadUrl("javascript:defaultFontSize()");
        btnFontSmall.setBackgroundResource(R.drawable.btn_small_font_on_blue);
        btnFontBig.setBackgroundResource(R.drawable.btn_big_font_off_blue);
    }

    //「大」クリック
    public void setFontBig() {
        // Runs the page's largeFontSize and swaps the icons so the large-font button shows as
        // selected.
        webView.loadUrl("javascript:largeFontSize()");
        btnFontSmall.setBackgroundResource(R.drawable.btn_small_font_off_blue);
        btnFontBig.setBackgroundResource(R.drawable.btn_big_font_on_blue);
    }
}
