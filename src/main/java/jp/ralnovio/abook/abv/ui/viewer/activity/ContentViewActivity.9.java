package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.ClipboardUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVEditText;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.adapter.ContentBookmarkAdapter;
import jp.ralnovio.abook.abv.ui.viewer.adapter.ContentSearchPageAdapter;
import jp.ralnovio.abook.abv.ui.viewer.adapter.PDFIndexDialog;
import jp.ralnovio.abook.abv.ui.viewer.adapter.PDFIndexInfoJSON;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.action.TapMediaPlayer;
import jp.ralnovio.adf.util.StringUtil;

/**
 * Viewer screen for one content item: plays tap, page and content sound, opens video, web,
 * preview, balloon, bookmark, index, text and search views, and records the last viewed page on
 * pause.
 */
public class ContentViewActivity extends ABVContentViewActivity {

    private ContentPageDao contentPageDao = AbstractDao.getDao(ContentPageDao.class);

    private String preSoundFilePath;
    private ABVMediaPlayer pageBGMPlayer;
    private ABVMediaPlayer contentBGMPlayer;
    private TapMediaPlayer tapPlayer;
    private SparseArray<String> pageBGMPathList;

    /**
     * Set before handing off to another screen; the next playTapSound or playPageBGMSound call
     * clears it and returns without playing, so returning from that screen does not restart sound.
     */
    private boolean preViewFlg; //他Activityから戻ってきたときの音の再生を行なわないためのフラグ
    private boolean isVideoMax = false;
    private FullVideoView fullVideoView;

    private ContentDto mContentDto;
    private ContentJSON mContentJSON;
    private PDFIndexInfoJSON mPDFIndexInfoJSON;

    private Dialog mSearchDialog;
    private String mSearchWord;
    private boolean isLandscapeView;

    public ValueCallback<Uri[]> mUploadMessage;

    /**
     * Guards against opening a second web or preview screen while one is open; onActivityResult
     * clears it for request codes 100, 200 and 300.
     */
    private boolean isAnotherViewOpenFlg = false;

    /**
     * True while a tap sound started here has not completed; with preSoundFilePath it decides
     * whether a repeat tap toggles pause and resume or starts a new sound.
     */
    private boolean playTapSoundFlg = false;

    private FoxitPdfCore mFoxitPdfCore = null;
    private PdfImageProvider mPdfImageProvider = null;

    /**
     * A tap on the same path while its sound is still active toggles pause and resume; any other
     * tap stops current sound and starts a fresh player for the new path.
     */
    private void playTapSound(String path, PageObjectJSON objJson) {
        // preSoundFilePath is null until the first sound starts, but short-circuit evaluation
        // keeps equals from being called then, because playTapSoundFlg is still false.
        if (!playTapSoundFlg || !(preSoundFilePath.equals(path))) {
            stopSound();
        }

        // The flag is checked after stopSound, so a pending return from another screen still
        // silences the old sound but plays nothing new.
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
                // A new player is created for each new path; the previous one is only stopped
                // through stopSound above.
                tapPlayer = new TapMediaPlayer(contentId);
                Logger.d("ContentViewActivity", "MediaPlayer Content BGM");
                tapPlayer.setDataSource(path);
                preSoundFilePath = path;
                // Looping follows the "repeatablePlay" preference, falling back to the
                // R.bool.repeat_default resource.
                tapPlayer.setLooping(PreferenceUtil.get(this, "repeatablePlay", getResources().getBoolean(R.bool.repeat_default)));
                tapPlayer.setOnCompletionListener(new TapMediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(TapMediaPlayer mp) {
                        // With looping on this may never be called, so the flag stays true and the
                        // next tap on the same path pauses instead of restarting.
                        playTapSoundFlg = false;
                    }
                });

                // The object log is written before prepare, so a tap is logged even when prepare
                // then throws IOException.
                tapPlayer.tapPlayerObjectLogId = ContentLogUtil.getInstance().insertContentObjectLog(
                        contentId,
                        readingLogId,
                        objJson
                        );

                tapPlayer.prepare();
                tapPlayer.start();

                // Set only after start returns; on IOException the flag stays false and the next
                // tap on the same path builds a new player.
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
     * Plays the page's own BGM if one is mapped to pageNumber; otherwise releases page or tap
     * sound and resumes the content-wide BGM.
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
            // The else-if means a tap player is released only when no page player exists; if both
            // are set, the tap player keeps running.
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

            // Content BGM is only resumed here, never created; it must already exist and be
            // paused.
            if (contentBGMPlayer != null && !contentBGMPlayer.isPlaying()) {
                Logger.v("ContentViewActivity", "[playPageBGMSound]:contentBGMPlayer start");
                contentBGMPlayer.start();
            }
        }
    }

    private void showVideoView(String fileName, int pageNumber, Long objectId, int objectLogId) {
        // The video view is not opened while a web or preview screen is open; unlike showWebView,
        // this method never sets the flag itself.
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
            // Registered by objectId so popup tracking can find this video view by its object.
            objectIdPopupMap.put(objectId, fullVideoView);
        }
    }

    private void showWebView(String url, String protocolType, int pageNum, long objectId, int objectLogId) {
        if (url == null) {
            return;
        }
        if (!isAnotherViewOpenFlg) {
            isAnotherViewOpenFlg = true;
            preViewFlg = true;
            boolean isExternal = true;
            // A null or "0" protocolType opens the URL in an in-app web screen with request code
            // 200; any other value hands it to an external app via ACTION_VIEW.
            if (protocolType == null || protocolType.equals("0")) {
                isExternal = false;
                // URLs containing "smart360" in any letter case go to the XWalk-based web screen
                // instead of the plain one.
                if (url.toLowerCase().contains("smart360")) {
                    ActivityHandlingHelper.getInstance().startHTMLXWalkWebActivity(this, null, url, getContentId(), 200, pageNum, objectId, objectLogId, readingLogId);
                }
                else {
                    ActivityHandlingHelper.getInstance().startHTMLWebActivity(this, null, url, getContentId(), 200, pageNum, objectId, objectLogId, readingLogId);
                }
            }

            if (isExternal) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The empty-string check here never fires, because a null URL has already returned
                // and any empty URL is passed through unchanged.
                intent.setData(Uri.parse(StringUtil.isNullOrEmpty(url) ? "http://" : url));
                startActivity(intent);
                // An external app returns no result to this screen, so the guard flag is cleared
                // right away instead of in onActivityResult.
                isAnotherViewOpenFlg = false;
            }
        }
    }

    private void showPreview(List<String> fileNameList, Long objectId, int objectLogId) {
        // An empty list opens nothing, and the guard flag stays unchanged.
        if (!isAnotherViewOpenFlg && !fileNameList.isEmpty()) {
            isAnotherViewOpenFlg = true;
            Intent intent = new Intent(this, PreviewActivity.class);
            for (int i = 0; i < fileNameList.size(); i++) {
                // Extras are numbered from 1, e.g. three files give FILEPATH1 to FILEPATH3, and
                // imageSize is 3.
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
        // a base activity name set closes this viewer and opens the chat room. It returns before
        // the switch below, so isAnotherViewOpenFlg is not cleared on this path and mUploadMessage
        // is kept.
        if (requestCode == 200) {
            if (resultCode == 0 && !StringUtil.isNullOrEmpty(baseActivityName)) {
                finishActivity();
                goChatRoom(data, baseActivityName, ContentViewActivity.class.getName());
            }
            return;
        }

        Uri result = null;
        Uri[] multiResult = null;
        // Only a successful result that carries a data URI yields a file; otherwise result and
        // multiResult stay null.
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            String dataString = data.getDataString();
            if (dataString != null) {
                result = Uri.parse(dataString);
                multiResult = new Uri[] { result };
            }
        }
        switch (requestCode) {
            case 100:
            // Kept for completeness; request 200 already returned above, so this case is never
            // reached with 200.
            case 200:
            case 300:
                isAnotherViewOpenFlg = false;
                break;
            case 103:
                // Returning early leaves mUploadMessage unchanged, so the reset at the end of the
                // method does not happen on this path.
                if (mUploadMessage == null) {
                    return;
                }
                try {
                    if (result == null) {
                        // A camera capture may return no data URI, so the URI prepared earlier in
                        // imageUri is used instead.
                        result = imageUri;
                    }

                    Uri uriFile = attachmentImageProcessing(result);
                    if (uriFile != null) {
                        mUploadMessage.onReceiveValue(new Uri[] { uriFile });
                    }
                    else {
                        // The callback is always answered, with null when there is no file, so the
                        // web page's file chooser is released.
                        mUploadMessage.onReceiveValue(null);
                    }
                }
                catch (Exception e) {
                    Logger.e("ContentViewActivity", e);
                    mUploadMessage.onReceiveValue(null);
                    ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                }
                break;
            case 104:
                if (mUploadMessage == null) {
                    return;
                }
                mUploadMessage.onReceiveValue(multiResult);
                break;
            default:
                break;
        }
        // Cleared after each handled result so a later result cannot answer the same file chooser
        // twice.
        mUploadMessage = null;
    }

    private void showBalloon(String html, int pageidx, final Long objectId) {
        // At most one popup per object; a repeat request while it is open is ignored.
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

        // Only the cancel button closes the balloon, which keeps objectIdPopupMap and the remote
        // close message consistent.
        balloonDialog.setCanceledOnTouchOutside(false);
        balloonDialog.setView(linearLayout);

        balloonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In a meeting, closing the balloon is also sent to the other participants.
                if (meetingManager.isSendable()) {
                    meetingManager.sendWs("closePopup", getContentId(), pageidx, objectId, null);
                }
                dialog.dismiss();
                objectIdPopupMap.remove(objectId);
            }
        });

        balloonDialog.show();
        // Registered after show, which is what makes the duplicate check at the top of this method
        // work.
        objectIdPopupMap.put(objectId, balloonDialog);
    }

    private void sendEmail(String subject, String dst) {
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
        int bookmarkCount = 0;
        try {
            // IOException from the adapter leaves bookmarkCount at 0, so the no-bookmark error
            // dialog is shown as well.
            final ContentBookmarkAdapter adapter = new ContentBookmarkAdapter(this, getContentId(), mContentJSON.isPdf());
            bookmarkCount = adapter.getCount();

            if (bookmarkCount > 0) {
                final ABookAlertDialog bookmakDialog = AlertDialogUtil.createAlertDialog(this, R.string.bookmark);
                bookmakDialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int pageNum = adapter.getItem(position).pageNum;
                        // Tapping the current page's bookmark only closes the dialog and does not
                        // reload the page.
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
        if (mPDFIndexInfoJSON != null && mPDFIndexInfoJSON.getJsonArray() != null) {
            PDFIndexDialog mPDFIndexDialog = new PDFIndexDialog(this, mPDFIndexInfoJSON.getJsonArray());
            mPDFIndexDialog.showDialog();
        }
        else {
            errorMessageDialog(this, R.string.index, ErrorCode.L112);
        }
    }

    private void showTextDialog(final int pageIndex) {
        final LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        final WebView webView = new WebView(this);
        // The page text is stored by 1-based page number, while pageIndex is 0-based.
        final String pageText = contentPageDao.getContentPageText(getContentId(), pageIndex + 1);
        if (pageText != null) {
            // Both CRLF and LF line breaks become HTML breaks; CRLF is matched first so it yields
            // one break, not two.
            final String dataString = pageText.replaceAll("(\r\n|\n)", "<br />");
            webView.loadDataWithBaseURL("string12345", dataString, "text/html", "UTF-8", null);
            Logger.d("ContentViewActivity", "page Text : " + dataString);
        }

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        // The shorter screen side sets the size in both orientations, e.g. a 1080-wide portrait
        // screen gives width 864 and minimum height 324.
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
        // The listener is attached after show; it clears the web view only when the dialog is
        // cancelled, not when a button dismisses it.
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
        Logger.v("ContentViewActivity", "showSearchListDialog: searchKeyword=%s", searchWord);

        // The dialog is built once and reused, so its text box and result list carry over between
        // searches.
        if (mSearchDialog == null) {
            mSearchDialog = createSearchDialog(searchWord);
        }

        // A blank word skips the search but still shows the dialog, which leaves any earlier
        // results in place.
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
                            // Search results hold 1-based page numbers; the page jump expects a
                            // 0-based index.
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

            // Covers both no matches and an IOException from the adapter, and in either case
            // clears any earlier result list.
            if (pageSearchCount == 0) {
                errorMessageDialog(this, R.string.search, ErrorCode.L115);
                resultList.setAdapter(null);
            }

        }
        if (!mSearchDialog.isShowing()) {
            mSearchDialog.show();
        }
        // The toolbar is hidden each time the search dialog is shown.
        setToolbarVisable(false);
    }

    private Dialog createSearchDialog(String searchWord) {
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
                // Closing with an empty box after an earlier search clears the results and reloads
                // the current page, which drops the previous search state.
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
        super.onPause();

        // The last viewed page is saved on every pause, including when moving to the app's own web
        // or preview screens.
        contentDao.updateLastViewedPage(getContentId(), mCurrentPageNumber);

        // When another screen of this app was opened, only video stops, so the sound keeps playing
        // there; otherwise sound stops as well.
        if (preViewFlg) {
            stopVideo();
        }
        else {
            stopVideo();
            stopSound();
        }
    }
}
