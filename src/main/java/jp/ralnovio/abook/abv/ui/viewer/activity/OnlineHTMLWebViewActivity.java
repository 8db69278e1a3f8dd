/*
 * Shows a web page from the LINKURL intent extra inside a trimmed-down viewer screen. The page is
 * opened with a POST whose body comes from OnlineHTMLWebViewLogic, plus the operation id when
 * there is one. The activity reuses the parent's toolbar fields (close, web back/forward and
 * topbar toggle) and hides the other buttons. The back key and the close button both finish only
 * this activity. onDestroy tears the WebView down, and webViewLoadUrl does nothing once that has
 * happened.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OnlineHTMLWebViewLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;

/**
 * <pre>
 * オンラインHTMLビュアークラス(簡易帳票の検索・出力画面など)
 * LINKURLのページをセッションID付きのPOSTで開く。コンテンツではないため閲覧ログは取らない。
 * </pre>
 */
public class OnlineHTMLWebViewActivity extends ParentWebViewActivity {
    private static final String TAG = "OnlineHTMLWebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private OnlineHTMLWebViewLogic mOnlineHTMLWebViewLogic = AbstractLogic.getLogic(OnlineHTMLWebViewLogic.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        // 呼び出し元のコンテンツ画面をリモート操作の対象のまま残す
        ABVContentViewActivity contentViewActivity = ActivityHandlingHelper.getInstance().getContentViewActivity();
        super.onCreate(savedInstanceState);
        ActivityHandlingHelper.getInstance().setContentViewActivity(contentViewActivity);
        readingLogFlg = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_html_webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("LINKURL");

        // 閉じる・ページの戻る/進む以外のボタンは使わない
        int[] unusedIds = { R.id.btn_link_original_back, R.id.btn_operation_home, R.id.btn_reload, R.id.btn_download,
                R.id.btn_print, R.id.btn_add_scene, R.id.btn_show_task_list, R.id.btn_history_list, R.id.btn_sub_menu,
                R.id.btn_remote_start, R.id.btn_remote_pause, R.id.btn_promote, R.id.btn_exitMeeting };
        // Every id listed must exist in ac_html_webview, or findViewById returns null and
        // setVisibility throws.
        for (int id : unusedIds) {
            findViewById(id).setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.refresh_prog);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        btnWebBack = (ImageButton) findViewById(R.id.btnWebBack);
        btnWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page history is reached only through these buttons; the hardware back key closes
                // the screen instead.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        btnWebForward = (ImageButton) findViewById(R.id.btnWebForward);
        btnWebForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        final RelativeLayout topbarFrame = (RelativeLayout) findViewById(R.id.frameTopbar);
        btnWebClose = (ImageButton) findViewById(R.id.btnWebClose);
        btnWebClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the top bar. The button then shows the open image while the bar is
                // hidden and the close image while it is shown.
                boolean visible = topbarFrame.getVisibility() == View.VISIBLE;
                topbarFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
                btnWebClose.setBackgroundResource(visible ? R.drawable.btn_webview_open : R.drawable.btn_webview_close);
            }
        });

        webView = (WebView) findViewById(R.id.webView2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load, including back and forward, fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100, so the bar stays visible until a load reports 100.
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshed after each finished page, so the back and forward buttons match the
                // WebView's history.
                btnWebBack.setEnabled(view.canGoBack());
                btnWebForward.setEnabled(view.canGoForward());
                isPageFinished = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged; the view keeps whatever the WebView shows for the failed
                // load.
                Logger.e(TAG, "onReceivedError errorCode=%s, description=%s, failingUrl=%s", errorCode, description, failingUrl);
            }
        });

        // 作業から開いた場合は作業IDを渡す
        Map<String, String> params = new HashMap<String, String>();
        // -1 and null both mean the screen was not opened from an operation, so no operationId is
        // posted. An id of 12 posts operationId=12.
        if (mOperationId != null && mOperationId != -1) {
            params.put("operationId", String.valueOf(mOperationId));
        }
        Logger.d(TAG, "postUrl: " + url);
        // A null LINKURL extra reaches postUrl unchanged.
        webView.postUrl(url, mOnlineHTMLWebViewLogic.getPostData(params));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key so it closes the screen rather than stepping back in the page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void finishActivity() {
        // コンテンツ画面ではないので自分だけを閉じる
        finish();
    }

    @Override
    public void configureRemote() {
    }

    @Override
    protected void webViewLoadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before destroy, and the field is nulled so webViewLoadUrl cannot
        // touch the destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
