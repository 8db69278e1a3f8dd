package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.LocationJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppColor;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionButton;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;

public class ContentViewActivity extends ABVContentViewActivity {

    private MmainLayout mMainLayout;

    private ContentJSON mContentJSON;

    private boolean preViewFlg;

    private boolean isEnquete = false;
    public static HashMap<Long,EnqueteLayout> enqueteMap = new HashMap<Long,EnqueteLayout>();

    private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<Long, View>();

    private boolean isEnqueteOpening = false;
    private EnqueteLayout enqueteLayout;

    private void addActionInfo(ZoomRelativeLayout contentPageView, int pageNumber, boolean imageMemory) {
        Logger.d("ContentViewActivity", "[addActionInfo]:page=" + pageNumber);
        JSONArray objectList = mContentJSON.getPageObject(pageNumber);

        if (objectList != null) {
            List<PageObjectJSON> triggerList= new ArrayList<PageObjectJSON>();
            for (int i = 0; i < objectList.length(); i++) {
                // A JSONException here skips only object i. The loop carries on with the next
                // object, and the toast reports "page:index" (for example "3:5").
                try {
                    final PageObjectJSON pageObject = new PageObjectJSON(objectList.getJSONObject(i));
                    pageObject.setPageNumber(pageNumber);
                    // Media types not listed here (10, or anything above 13) are ignored without a
                    // log line.
                    switch (pageObject.getMediaType()) {
                        case 1:
                            Logger.v("ContentViewActivity", "BUTTON_TYPE");
                            // Plain buttons are hidden only when their action type is a disabled
                            // survey, exam or quiz. Types 11 to 13 below are instead gated on the
                            // media type.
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
                            // HTML objects are not gated by any service option.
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
                // Each trigger is wrapped on its own, so one failing trigger is logged and
                // reported while the rest are still attached.
                try {
                    addTigger(contentPageView, triggerList.get(j));
                } catch (Exception e) {
                    Logger.e("ContentViewActivity", "addActionInfo error. pageNumber=" + pageNumber + " j=" + j, e);
                    handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageNumber + ":" + j));
                }
            }
        }

        // This runs even when the page has no object list, so memos still appear on empty pages.
        contentPageView.addMemo();
    }

    /**
     * Maps action types 12, 14 and 15 to the matching service option. Every other action type is
     * always shown.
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
     * The index i is captured only to build the "page:index" error text when the click handler
     * fails.
     */
    private void addButton(final ZoomRelativeLayout contentPageView, final PageObjectJSON pageObject, final boolean imageMemory,final int i) {
        Logger.d("ContentViewActivity", "[addButton]:type=" + pageObject.getActionInfo().getActionType());

        ZoomRelativeLayout.ViewMargin margin = contentPageView.getContentPageMargin();
        Logger.d("ContentViewActivity","addButton.margin=%s",margin);

        // The button is created and registered before it is added to the page, so an image load
        // failure still leaves a transparent, clickable button.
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
            // Survey, exam and quiz buttons get a text label on top of the shared background. The
            // survey label comes from resources, while EXAM and QUIZ are fixed strings.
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
     * Builds an ActionButton positioned in display coordinates. noScalingBitmap chooses between
     * loading the full image as ARGB_4444 and resizing it to the location size as ARGB_8888.
     */
    private ActionButton makeActionButton(PageObjectJSON pageObjectData, ZoomRelativeLayout.ViewMargin margin, boolean noScalingBitmap, ZoomRelativeLayout contentPageView) {
        LocationJSON locationData = pageObjectData.getLocation();

        final ActionButton imgBtn = new ActionButton(getApplicationContext());
        // Buttons with action type 6 are left out of the object id map. A later button with the
        // same object id replaces the earlier entry.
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
            // With no HTML image path, the stock HTML icon is used instead.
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
            // Without a media file name, the button has no image but is still sized and placed.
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

        // Left and top equal the page margin plus the scaled position. For example, margin.left 10
        // with a scaled x of 120 gives a left margin of 130. Right and bottom are 0 because only
        // the top-left corner is anchored.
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

        final ActionInfoJSON actionInfo = pageObject.getActionInfo();
        final int pageNumber = pageObject.getPageNumber();

        // Video (1) and tap-sound (2) actions do nothing at all while collaboration is connected.
        // Nothing is sent and nothing is logged.
        if (actionInfo.getActionType() == 1 ||
                actionInfo.getActionType() == 2) {

            // 共有中は、閲覧のみの許可
            if (isCollaborationConnected()) {
                return ;
            }
        }

        if (meetingManager.isSendable()) {
            // Email (6) and content-jump (10) actions are not broadcast to the meeting. Every
            // other action is sent with its page and object id.
            if (actionInfo.getActionType() != 6 && actionInfo.getActionType() != 10) {
                meetingManager.sendWs("action", getContentId(), pageNumber, actionInfo.getObjectId(), null);
            }
        }

        int contentObjectLogId = -1;
        // Tap sounds are not logged, so for them the id stays -1. Every later case that uses the
        // id gets a real log id.
        if (actionInfo.getActionType() != 2) {
            contentObjectLogId = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);
        }

        switch (actionInfo.getActionType()) {
            case 2:
                playTapSound(mContentDir + "/" + actionInfo.getMusicFileName(), pageObject);
                break;
            case 1:
                // Running sound and video are stopped first, so only one medium plays at a time.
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
                // During a meeting or collaboration, jumping to another content is blocked with a
                // dialog. The text depends on isCollaboration.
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

                    // Common content may only jump to other common content. Otherwise, related
                    // content may only jump within the same operation. The break leaves the action
                    // switch without jumping.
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
                        // The target page is narrowed to int. A jump starts only when checkContent
                        // accepts the content and page, and the return list is recorded first so
                        // the viewer can come back.
                        if (ActivityHandlingHelper.getInstance().checkContent(jumpContentId, (int) actionInfo.getPageNo())) {
                            getABVUIDataCache().setReturnContentIdList(jumpContentId, (int) actionInfo.getPageNo());
                            // 与えられたContentIDより表示させるActivityを選択
                            if (isLinkedContent) {
                                // Linked content opens at the page given by the action. Otherwise
                                // the new content is started with the current page number.
                                ActivityHandlingHelper.getInstance().startContentActivityForLinkedConent(mOperationId, jumpContentId, (int) actionInfo.getPageNo());
                            } else {
                                ActivityHandlingHelper.getInstance().startContentActivity(jumpContentId, pageNumber);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("ContentViewActivity", "startContentActivity failed.", e);
                        ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                    }
                }
                break;
            case 11:

                // The flag is set before the HTML activity starts. The request code passed is 200.
                preViewFlg=true;
            {
            String htmleFilePath = contentLogic.getHtmleFilePath(getContentId(),actionInfo.getHtml(), true);
            ActivityHandlingHelper.getInstance().startHTMLWebActivity(this, null, htmleFilePath, getContentId(), 200, pageNumber, actionInfo.getObjectId(), contentObjectLogId,readingLogId);
        }
            break;

        default:
            // Only action types 12, 14 and 15 are handled in this branch. Other unknown types do
            // nothing.
            switch (actionInfo.getActionType()) {
                case 12:
                case 14:
                case 15:

                // アンケート表示中の場合はReturn
                if(isEnquete) return;

                if(!actionInfo.getEnquete().equals(""))
                {
                    long contentID = actionInfo.getObjectId();
                    long enqueteID = actionInfo.getEnqueteId();
                    int isLimit   = actionInfo.getReplyLimit();//1:回答回数制限
                    // Only a reply limit of 1 triggers the answered-already check.
                    boolean isNotSelected = (isLimit==1) ? true : false;

                    if (isNotSelected) {
                        try {
                            EnqueteLogic enqueteLogic = AbstractLogic.getLogic(EnqueteLogic.class);
                            isNotSelected = enqueteLogic.getLimitEnquete(getContentId(), contentID);
                            if (actionInfo.getSaveAs() == 1)
                            {
                                // When saveAs is 1, an existing answer for the survey id also
                                // counts as reaching the limit.
                                isNotSelected = enqueteLogic.getCheckEnqueteId(getContentId(), enqueteID) || isNotSelected;
                            }

                            if(isNotSelected)
                            {
                                String type    = null;
                                String message = null;

                                // The dialog title and message match the action type. Survey is
                                // 12, exam is 14 and quiz is 15.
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

                                // At the limit, the dialog is shown and the survey is not opened.
                                return;
                            }
                        } catch (Exception e) {
                            Logger.e("Enquete service fail", e);
                            ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
                        }
                    }

                    // enqueteMap is static, so a saved layout keyed by survey id outlives this
                    // activity. With saveAs 1, that cached layout is shown again instead of
                    // building a new one.
                    if (actionInfo.getSaveAs() == 1 && enqueteMap.containsKey(actionInfo.getEnqueteId())) {

                        setToolbarVisable(false);
                        isEnqueteOpening = true;
                        enqueteLayout = enqueteMap.get(actionInfo.getEnqueteId());

                        // The toolbar is hidden and isEnquete is set, so further survey buttons
                        // return early until it is cleared.
                        mMainLayout.addView(enqueteLayout);
                        isEnquete = true;
                    } else {
                        try {
                            showEnqueteLayout(null, actionInfo);
                        } catch (JSONException e) {
                            Logger.e("showEnqueteLayout failed. pageNumber=" + pageNumber, e);
                            // This message is formatted with the page number alone, unlike the
                            // "page:index" text used elsewhere.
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
}
