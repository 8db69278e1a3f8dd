package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.fxcrt.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PDFLinkJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageInfoJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PDFPageView;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionButton;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ContentViewActivity extends ABVContentViewActivity {

    private long availableImageBytePerPage;
    private ContentDto mContentDto;
    private ContentJSON mContentJSON;
    private RelativeLayout mContentWrapLayout;
    private List<MarkingView> mMarkingViewList;
    private PDFLinkJSON mPDFLinkJSON;
    private PageInfoJSON mPageInfoJSON;
    private PageScrollView mPageScrollView;
    private int intervalAddOrRemovePage = 200;
    private boolean playTapSoundFlg = false;
    private boolean moveBtnFlg = false;
    private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<>();

    /** 全ページ数 */
    private int mAllPageCount = 1;
    /** コンテンツ本体ファイルのサイズ */
    private Size mBaseFileSize;
    /** 編集画面とビューアのサイズ差吸収 */
    private static class PDFAuthoringSize {
        private static final float EDIT_VIEW_PORT_WIDTH = 768;
        private static final float EDIT_VIEW_PORT_HEIGHT = 1004;
        private static final float EDIT_VIEW_LAND_WIDTH = 1024;
        private static final float EDIT_VIEW_LAND_HEIGHT = 748;

        public float width;
        public float height;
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

            // Fits the page inside the edit screen while keeping its shape. Example: an 800x600
            // page counts as landscape and gets min(1024/800, 748/600) = 1.246667, giving
            // 997.33x748. A square page uses the portrait screen.
            float resizeScale = Math.min(editScreenWidth / pdfSize.width, editScreenHeight / pdfSize.height);
            width = pdfSize.width * resizeScale;
            height = pdfSize.height * resizeScale;
        }
    }

    /** ページのレイアウトを作成して追加 */
    private void addPageView(int pageNumber, boolean addOperationTaskToFront) {
        if (pageNumber < 0 || mAllPageCount <= pageNumber) {
            return;
        }

        Logger.v("ContentViewActivity", "[addPageView]start:page=%s", pageNumber);

        // 画像サイズが利用可能なメモリ量に収まるか判定
        boolean isAsyncLoadingPageFlg;
        // Async loading is chosen only when the page's decoded image bytes plus two full-screen
        // ARGB_8888 buffers fit the per-page budget. Example: a 1080x1920 display adds
        // 1080*1920*4*2 = 16,588,800 bytes to the image total.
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
        mPageActionList.add(new PageActionList(pageNumber));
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
        // The page number is used as the view id. removePage finds this container by that id, so
        // it must stay equal to pageNumber.
        pageLayout.setId(pageNumber);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mDisplaySize.width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pages sit side by side in one wide container. Page n starts at n display widths from the
        // left, so scrolling to showPage * width brings exactly that page into view.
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
            // When the PDF page size cannot be read, the page stops here. The container was
            // already added empty, and no action layer or layout entry is registered for the page.
            if(pdfPageSize == null){
                return;
            }

            PDFPageView pageView1 = new PDFPageView(this, mFoxitPdfCore, mPdfImageProvider, pdfPageSize, pageNumber, mDisplaySize, pageLayout,contentId, isOperationPdf);
            ((PDFPageView) pageView1).setPage();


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
        // Link and action coordinates are authored on a fixed edit screen. authoringScale maps
        // that screen to this display by fitting the page inside both sides.
        PDFAuthoringSize authoringSize = new PDFAuthoringSize(pdfPageSize);
        float authoringScale = Math.min(mDisplaySize.width / authoringSize.width, mDisplaySize.height / authoringSize.height);
        zoomRelativeLayout.setAuthoringScale(authoringScale);


        zoomRelativeLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
        if(mPageInfoJSON != null){
            PageInfoJSON.PageInfoJSONData pageInfoJSONData = mPageInfoJSON.getPageData(pageNumber);
            zoomRelativeLayout.setAuthoringPageSize(pageInfoJSONData.pageWidth , pageInfoJSONData.pageHeight);
        }else{
            zoomRelativeLayout.setAuthoringPageSize(mBaseFileSize.width,mBaseFileSize.height);

        }
        addPDFLinkActionInfo(zoomRelativeLayout, pageNumber);
        addActionInfo(zoomRelativeLayout, pageNumber,isAsyncLoadingPageFlg);

        if (isOperationPdf()) {
            createOperationTaskLayout(zoomRelativeLayout, pageNumber,addOperationTaskToFront);
        }

        // 書き込みレイヤーの追加
        addMarkingView(zoomRelativeLayout, pageNumber);

        // 検索ワードの色付け
        addSearchResult(zoomRelativeLayout, pageNumber);


        // For PDF content the action layer starts hidden. It is still added so its links, markings
        // and search hits are ready when it is shown.
        if (mContentJSON.isPdf()) {
            zoomRelativeLayout.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams zoomRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplaySize.width,
                mDisplaySize.height);
        zoomRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageLayout.addView(zoomRelativeLayout, zoomRelativeLayoutParams);

        // Records the action layer of each loaded page. removePage deletes the entry, so this map
        // only holds pages currently attached.
        mShowPageLayout.put(pageNumber, zoomRelativeLayout);

        Logger.v("ContentViewActivity","[addPageView]end:page=%s",pageNumber);
    }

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
                // An entry without mediaInfo or fileName is skipped and adds nothing to the size
                // estimate.
                String fileName = object.getJSONObject("mediaInfo").getString("fileName");
                imageFiles.add(mContentDir + "/" + fileName);
            } catch (JSONException e) {
                //ignored;
            }
        }
        // Sizes are measured as decoded ARGB_8888 bitmaps, which is 4 bytes per pixel, not as file
        // size on disk.
        return BitmapUtil.getTotalBitmapSize(imageFiles, Bitmap.Config.ARGB_8888);
    }

    private void scrollToPage(int direct) {
        Logger.v("ContentViewActivity", "[scrollToPage]:direct=%s isScrollable=%s", direct, mPageScrollView.isScrollable());
        // Nothing happens while the scroll view is locked, for example during zoom, so video and
        // toolbar state are left as they were.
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
        // The sign of the difference picks the direction: a negative value goes to the previous
        // page, and zero or a positive value goes to the next page.
        int direct = (int) (scrollX - movedX);
        scrollToPage(direct);
    }

    private void moveTo(int page) { // 左と右に何ページめくるべきか
        Logger.d("ContentViewActivity", "mCurrentPageNumber" + mCurrentPageNumber);
        final int previousPage = mCurrentPageNumber;
        final int showPage = mCurrentPageNumber + page;
        // A move past either end does nothing: the page number, logs, meeting messages and loaded
        // pages all stay as they were.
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

            // Before announcing the new page to other meeting participants, marking on the
            // previous page is closed with an END action.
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
                    // Runs after the scroll has begun, so the page two steps behind the new
                    // current page is dropped. Example: moving from page 5 to 6 (page = 1) removes
                    // page 4 and keeps 5, 6 and 7 loaded. Page is the same +1 or -1 captured when
                    // the move was posted.
                    removePage(previousPage - page);
                }
            }, intervalAddOrRemovePage); // ページ削除は遅れて実行する

            // 次ページの内容を補充
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Loads the page one step beyond the new current page in the direction of
                    // travel, for example page 7 when moving to 6. Out-of-range numbers are
                    // ignored by addPageView, so the first and last pages need no special case.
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

            // This runs after mCurrentPageNumber has been updated above, so the shown number
            // already matches the target page.
            setCurrentPageNumber();

            playPageBGMSound(showPage);

            playTapSoundFlg = false; // ページ移動した時は、音をfalseにする
            // This applies only to moves started by a button. The toolbar is shown and then hidden
            // again, and the flag is cleared so the next swipe skips this step.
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

    private ABVMediaPlayer contentBGMPlayer;// コンテンツBGM
    /** コンテンツBGMフラグ */
    private boolean contentsBgmFlg = false;// コンテンツBGMフラグ
    /** 	コンテンツ BGM ファイル・パス */
    private String contentsBgmFilePath = null;

    /** 指定ページの内容を破棄する */
    private void removePage(int pageNumber) {
        Logger.i("ContentViewActivity","removePage: " + pageNumber);
        if (pageNumber < 0 || mAllPageCount <= pageNumber) {
            return;
        }

        int index = getPageContentArrayIndex(pageNumber);
        // A page may have no action list, for example after a failed load, so a negative index
        // skips the video stop.
        if (0 <= index) {
            // Videos are stopped before the list is cleared, so nothing keeps playing from a page
            // that has been removed.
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

        // Only the first marking view for the page is removed. This assumes one marking view per
        // page.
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
                    // PDF page resources are released explicitly before removeAllViews. The
                    // hierarchy listener also releases them when the view is removed.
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

    private String mSearchWord;
    private Bitmap baseBitmap = null;

    private void addSearchResult(ZoomRelativeLayout zoomRelativeLayout, int pageNumber) {
        if (mSearchWord != null && 0 < mSearchWord.length()) {
            Logger.v("ContentViewActivity", "[addSearchResult]:page=%s mSearchWord=%s", pageNumber, mSearchWord);
            List<RectF> result = mFoxitPdfCore.searchPage(pageNumber, mSearchWord);
            if (result != null) {
                for (int index_result = 0, size = result.size(); index_result < size; index_result++) {
                    setSearchResult(zoomRelativeLayout, result.get(index_result));
                }
            }
        }
    }

    private void setSearchResult(ZoomRelativeLayout zoomRelativeLayout, RectF textRect) {
        Logger.v("ContentViewActivity", "[setSearchResult]:=%s", textRect);

        float pdfScale = zoomRelativeLayout.getPDFPageScale();

        int width = (int) (textRect.width() * pdfScale);
        int height = (int) (textRect.height() * pdfScale);
        int left = (int)(textRect.getLeft() *pdfScale);
        // PDF coordinates grow upward from the bottom, while view coordinates grow downward from
        // the top. The top edge is therefore flipped against the display height.
        int top = mDisplaySize.height - (int)(textRect.getTop() * pdfScale);

        // A single 10x10 tile of translucent magenta is built once and scaled for each hit. Every
        // highlight shares this same colour.
        if (baseBitmap == null) {
            baseBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(baseBitmap);
            Paint paint = new Paint();
            paint.setColor(0x80FF00FF);
            canvas.drawRect(0, 0, 10, 10, paint);
        }

        // A hit narrower or shorter than one pixel after scaling gives a width or height of 0, and
        // createScaledBitmap rejects a size of 0.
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
        Logger.d("ContentViewActivity", "[addPDFLinkActionInfo]:page=" + pageNumber);
        if(mPDFLinkJSON == null)return;
        // Link data is keyed by 1-based page numbers, while pageNumber here is 0-based.
        JSONArray pdfLinkInfo = mPDFLinkJSON.getPageObject(pageNumber + 1);
        if (pdfLinkInfo == null) {
            return;
        }

        ZoomRelativeLayout.ViewMargin contentMargin = zoomRelativeLayout.getContentPageMargin();
        for (int i = 0; i < pdfLinkInfo.length(); i++) {
            try {
                ActionButton action = new ActionButton(getApplicationContext());
                if (AbstractLogic.getLogic(ContractLogic.class).getPdfLinkDisp()) {
                    // 管理者PDFリンク可視判定
                    action.setBackgroundColor(Color.parseColor("#304ABFD3"));
                } else {
                    action.setBackgroundColor(Color.TRANSPARENT);
                }
                JSONObject object = pdfLinkInfo.getJSONObject(i);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( zoomRelativeLayout
                        .getResizedForDisplayScale(object.getInt("linkLocationWidth")),
                        zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationHeight")));
                layoutParams.setMargins(contentMargin.left + zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationX")),
                        contentMargin.top + zoomRelativeLayout.getResizedForDisplayScale(object.getInt("linkLocationY")), 0, 0);
                action.setLayoutParams(layoutParams);
                zoomRelativeLayout.addView(action);

                // The stored destination page is 1-based and is converted to the viewer's 0-based
                // index.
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
                    // This is a mailto link only when something follows the prefix. A bare
                    // "mailto:" is opened as a normal URI.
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
                                showWebView(destURI, "0", pageNumber, 0, -1);

                                if (meetingManager.isSendable()) {
                                    JSONObject json = new JSONObject();
                                    json.put("url", destURI);
                                    // Tells the other meeting participants whether the link uses
                                    // https, based only on the URI prefix.
                                    json.put("browser",destURI.startsWith("https"));
                                    meetingManager.sendWs("linkUrlAction", getContentId(),
                                            pageNumber, null, json);
                                }
                            }
                        });
                    }

                }
            } catch (JSONException e) {
                Logger.e("ContentViewActivity", "addPDFLinkActionInfo error. pageNumber=" + pageNumber + " i=" + i, e);
                handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + i));
            } catch (Exception e) {
                Logger.e("ContentViewActivity", "error", e);
                ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
            }
        }
    }

    private ArrayList<PageActionList> mPageActionList;// 画面に表示するアクションリスト

    private FoxitPdfCore mFoxitPdfCore = null;
    private PdfImageProvider mPdfImageProvider = null;

    private UnAuthorizedContentListener unAuthorizedContentListener = new UnAuthorizedContentListener(){
        @Override
        public void unAuthorizedContentNotification(String title) {
            showUnAuthorizedContentWarningDialog(title);
        }
    };
}
