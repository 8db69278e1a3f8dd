/*
 * Base for web-based content viewers that binds header and toolbar buttons, sets their visibility
 * from status, operation type and open type, shows load progress and handles the back key and
 * finishing. commonOnCreate must run first, because commonConfigureRemote reads the buttons and
 * mContentDto that it sets. confirmEntrySceneDialog uploads a processed image as a scene on a
 * background executor. It then passes the returned resource ID to the page's JavaScript while a
 * horizontal progress dialog ticks upward. doParameter reads link, log and page-move URIs from
 * content, writes reading logs and hands the updated page state back through a Callback.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentObjectLogLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.activity.ABookSettingActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.home.helper.ContentViewHelper;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;

public class ParentWebViewActivity extends ABVContentViewActivity {

    /**
     * Bound in commonOnCreate; commonConfigureRemote hides most of these whenever mXWalkOpenType
     * is not -1.
     */
    protected ImageButton btnWebClose, closeButton, historyListBtn;
    protected ImageButton promoteBtn, pauseBtn, mBtnRemoteStart;
    protected ImageButton btnWebBack, btnWebForward, btnLinkOriginalBack;
    private LinearLayout historyLayout;
    /**
     * Loaded by contentId in commonOnCreate; commonConfigureRemote reads its contentType, so it is
     * null until commonOnCreate has run.
     */
    protected ContentDto mContentDto;
    private ImageButton addSceneButton;
    /**
     * Load indicator toggled by setVisbilityProgress from commonProgressChanged.
     */
    private ProgressBar m_progress;
    private static final String TAG = "ParentWebViewActivity";

    /**
     * Needs the layout set and contentId assigned, since every view and the content record are
     * looked up here. Linked content gets no add-scene listener and no check toolbar.
     */
    protected void commonOnCreate(){
        mContentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);
        historyLayout = (LinearLayout)findViewById(R.id.historyLayout);
        addSceneButton = (ImageButton)findViewById(R.id.btn_add_scene);
        taskListButton = (ImageButton) findViewById(R.id.btn_show_task_list);

        // Web native button
        btnWebClose = (ImageButton)findViewById(R.id.btnWebClose);
        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        historyListBtn = (ImageButton)findViewById(R.id.btn_history_list);
        subMenuBtn = (ImageButton)findViewById(R.id.btn_sub_menu);
        exitMeetingBtn = (ImageButton)findViewById(R.id.btn_exitMeeting);
        mBtnRemoteStart = (ImageButton)findViewById(R.id.btn_remote_start);
        pauseBtn = (ImageButton)findViewById(R.id.btn_remote_pause);
        promoteBtn = (ImageButton)findViewById(R.id.btn_promote);

        btnWebBack=(ImageButton)findViewById(R.id.btnWebBack);
        btnWebForward=(ImageButton)findViewById(R.id.btnWebForward);
        m_progress=(ProgressBar)findViewById(R.id.refresh_prog);
        btnLinkOriginalBack = (ImageButton)findViewById(R.id.btn_link_original_back);

        if (!isLinkedContent) {
            final ParentWebViewActivity context = this;

            addSceneButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkNetworkConnected()) {
                                // Disabled at once to block repeated taps; the delayed runnable
                                // below re-enables it after 500 ms whether or not permission was
                                // granted.
                                addSceneButton.setEnabled(false);

                                ABookPermissionHelper permissionHelper = new ABookPermissionHelper(
                                        context,0,null);
                                // The image picker opens only when the permissions are granted;
                                // otherwise a warning is logged and the tap has no other effect.
                                if (permissionHelper.checkMultiPermissions(true)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("BaseContentRegister", false);
                                    //PHONEサイズの場合DeviceImageListActivityでなくそれをLallExtendsDialogにしたクラス名でインテントする
                                    String className =  DeviceImageListActivity.class.getName();

                                    // On non-normal screen sizes the suffix is appended, so
                                    // DeviceImageListActivity becomes
                                    // DeviceImageListActivityDialog; a class of that exact name
                                    // must exist in the package or startActivity throws.
                                    if(!isNormalSize()) {
                                        className += "Dialog";
                                    }

                                    intent.setClassName(getPackageName(), className);

                                    startActivity(intent);
                                } else {
                                    Logger.w(TAG, "ReadExternalStorage checkMultiPermissions false");
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addSceneButton.setEnabled(true);
                                    }
                                }, 500);
                            }
                        }
                    }
            );

            createCheckToolbar();
        }
    }

    /**
     * The bar is made visible on every callback and hidden once the value reaches 100. For
     * example, 45 leaves it shown, while 100 shows and then at once hides it.
     */
    protected void commonProgressChanged(int uiProgress){
        setVisbilityProgress(true);

        if(uiProgress >= 100){
            setVisbilityProgress(false);
        }
    }

    @Override
    protected void commonConfigureHeader(){
        // Status 1 hides the home and task-list buttons. Otherwise home is shown and the task list
        // is shown only for a nonzero operation type. A zero type does not hide it here, so it
        // keeps its earlier visibility, and progressDialog is reset to 0.
        if(mStatusCode == 1){
            operationHomeButton.setVisibility(View.GONE);
            taskListButton.setVisibility(View.GONE);
        }else{
            operationHomeButton.setVisibility(View.VISIBLE);
            if(mOperationType!=0){
                taskListButton.setVisibility(View.VISIBLE);
            }
            progressDialog.setProgress(0);
        }
    }

    @Override
    protected void commonConfigureRemote(){

        // Views are looked up again here, so this method does not rely on the references set in
        // commonOnCreate for these four.
        historyLayout = (LinearLayout)findViewById(R.id.historyLayout);

        // Panorama image and movie content hide the history area.
        if("panoImage".equals(mContentDto.contentType) || "panoMovie".equals(mContentDto.contentType)){
            historyLayout.setVisibility(View.GONE);
        }

        addSceneButton = (ImageButton)findViewById(R.id.btn_add_scene);
        taskListButton = (ImageButton) findViewById(R.id.btn_show_task_list);

        operationHomeButton = (ImageButton) findViewById(R.id.btn_operation_home);
        // With -1 the operation buttons are hidden and the web navigation buttons keep their
        // state. Any other value shows home and hides all navigation, meeting and remote controls.
        if(mXWalkOpenType == -1){
            operationHomeButton.setVisibility(View.GONE);
            addSceneButton.setVisibility(View.GONE);
            taskListButton.setVisibility(View.GONE);
        } else {
            operationHomeButton.setVisibility(View.VISIBLE);
            btnWebBack.setVisibility(View.GONE);
            btnWebForward.setVisibility(View.GONE);
            subMenuBtn.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            btnLinkOriginalBack.setVisibility(View.GONE);
            historyListBtn.setVisibility(View.GONE);

            btnWebClose.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
            exitMeetingBtn.setVisibility(View.GONE);
            mBtnRemoteStart.setVisibility(View.GONE);

            pauseBtn.setVisibility(View.GONE);
            promoteBtn.setVisibility(View.GONE);
        }

        // Refines the result above per open type. Type 2 shows the title and shows the task list
        // only for a nonzero operation type. Type 3 shows add-scene and hides the task list. Other
        // values keep the settings made above.
        switch(mXWalkOpenType){
            case 2:
                if(mOperationType == 0){
                    taskListButton.setVisibility(View.GONE);
                } else {
                    taskListButton.setVisibility(View.VISIBLE);
                }
                operationNameTitle.setVisibility(View.VISIBLE);
                break;
            case 3:
                addSceneButton.setVisibility(View.VISIBLE);
                taskListButton.setVisibility(View.GONE);
                operationNameTitle.setVisibility(View.VISIBLE);
                break;
            case -1:
                //上記に登録
                break;
            default:
                break;
        }
    }

    protected void setVisbilityProgress(boolean fg){
        if(fg){
            m_progress.setVisibility(View.VISIBLE);
        }else{
            m_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For back, super.onKeyUp is never called, so the default back handling there is skipped
        // and only the branches below act.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Open type 3 asks whether to save the panorama edit instead of leaving.
            if(mXWalkOpenType == 3) {
                showConfirmSavePanoEdit();
            }else{
                // An ID of 0 or more is stored as syncTargetOperationId before leaving.
                if(mOperationId != null && mOperationId > -1){
                    putUserPref("syncTargetOperationId", mOperationId.longValue());
                }

                // Linked content goes back; non-linked content finishes only when the ID is -1. A
                // null or non-negative ID on non-linked content leaves the activity open.
                if(this.isLinkedContent){
                    this.goToBack();
                }else if(mOperationId != null && mOperationId == -1){
                    finishActivity();
                }
            }
            return false;
        }else{
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void finishActivity(){
        // Returns RESULT_OK with an empty intent. When objectId is -1, every content view activity
        // of the matching kind (linked or not) is also closed.
        Intent intent = new Intent();

        setResult(RESULT_OK, intent);

        finish();

        if(objectId == -1){
            if(isLinkedContent){
                ActivityHandlingHelper.getInstance().finishAllLinkContentViewActivity();
            }else{
                ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Open type 2 removes this content's temp directory and attached movies before the base
        // teardown.
        if(mXWalkOpenType == 2){
            FileUtil.delete(ABVEnvironment.getInstance().getTempDirPath(contentId));
            FileUtil.delete(ABVEnvironment.getInstance().getAttachedMoviesFilePath(contentId));
        }
        super.onDestroy();
    }

    /**
     * An error in image processing or in building the dialog lands in the outer catch, which
     * closes the popup and shows toast E107. On OK, the upload runs on CommonExecutor, and every
     * view change is posted back through runOnUiThread or handler.
     */
    protected void confirmEntrySceneDialog(final Uri responseUri) {
        try {
            final Uri attachUri = attachmentImageProcessing(responseUri);

            ABookAlertDialog dialogBuilder = AlertDialogUtil.createAlertDialog(this, PatternStringUtil.patternToInt(getApplicationContext(), R.string.pano_edit, getUserPref("resourcePatternType", 0)));
            dialogBuilder.setMessage(PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_confirm_entry_scene, getUserPref("resourcePatternType", 0)));

            dialogBuilder.setNegativeButton(R.string.cancel, null);

            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgressView(PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_common_processing, getUserPref("resourcePatternType", 0)));
                    CommonExecutor.execute(new Runnable() {
                        public void run() {
                            // The upload is skipped when the processed attachment has no path. In
                            // that case the processing popup shown above is closed.
                            if (attachUri != null && attachUri.getPath() != null) {
                                File file = new File(attachUri.getPath());

                                try {
                                    // Returns the new resource ID; a null ID is treated as
                                    // failure, logged, and the popup is closed.
                                    Integer resourceId = AbstractLogic.getLogic(OperationLogic.class).sendScene(file, contentId);
                                    if (resourceId != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Sets the start value of 20 that the ticker below
                                                // climbs from.
                                                progressDialogHorizontal.setProgress(20);
                                            }
                                        });
                                        final Integer resourceIdF = resourceId;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The ID is formatted into the call, so 57 yields
                                                // javascript:CHK_E.checkResourceEntry('57').
                                                webViewLoadUrl(String.format(("javascript:CHK_E.checkResourceEntry('%s')"), resourceIdF));
                                            }
                                        });

                                        // Self-reposting ticker that slows as it nears 100. It
                                        // adds 4 each second while below 60 (20 to 60 in ten
                                        // ticks), then 2 each second from 60 through 80 (to 82),
                                        // then 1 every two seconds up to 100. Reading 0 ends the
                                        // loop without closing anything. Reading 100 resets to 0
                                        // and closes the popup.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int progress = progressDialogHorizontal.getProgress();
                                                //INFO 念のため呼ばれた時点で0、100ならすべてを終了とさせる
                                                if (progress == 0) {
                                                    ;
                                                } else if (progress == 100) {
                                                    progressDialogHorizontal.setProgress(0);
                                                    closeProgressPopup();
                                                } else {
                                                    if (progress < 100 && progress > 80) {
                                                        progressDialogHorizontal.setProgress(progress + 1);
                                                        handler.postDelayed(this, 2000);
                                                    } else if (progress <= 80 && progress >= 60) {
                                                        progressDialogHorizontal.setProgress(progress + 2);
                                                        handler.postDelayed(this, 1000);
                                                    } else if (progress < 60) {
                                                        progressDialogHorizontal.setProgress(progress + 4);
                                                        handler.postDelayed(this, 1000);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        Logger.e(TAG, "resourceId == null");
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeProgressPopup();
                                            }
                                        });
                                    }
                                } catch (AcmsException e) {
                                    Logger.e(TAG, e);
                                    // For P007 the error goes to the page's EDC.handleError as a
                                    // 400 instead of a native dialog; other AcmsException codes
                                    // show the failure dialog.
                                    if (e.getCode() == ABVExceptionCode.P_E_ACMS_P007) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeProgressPopup();
                                                webViewLoadUrl(String.format("javascript:EDC.handleError({ 'status' : 400 }, '', {'message' : 'C018'})"));
                                            }
                                        });
                                    } else  {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeProgressPopup();
                                                showFailedSceneApiDialog();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressPopup();
                                            showFailedSceneApiDialog();
                                        }
                                    });
                                } finally {
                                    // The local file is deleted only when its path contains the
                                    // package name. The field is cleared in every outcome, so the
                                    // next upload starts with none.
                                    if (mLocalFile != null && mLocalFile.getPath().contains(getPackageName())) {
                                        FileUtil.delete(mLocalFile);
                                    }
                                    mLocalFile = null;
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressPopup();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            dialogBuilder.show();
        } catch(Exception e) {
            Logger.e(TAG, e);
            closeProgressPopup();
            ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
        }
    }

    /**
     * Builds a view, so it must run on the UI thread; each caller above posts it through handler.
     */
    private void showFailedSceneApiDialog(){
        ABookAlertDialog dialogBuilder = AlertDialogUtil.createAlertDialog(ParentWebViewActivity.this, PatternStringUtil.patternToInt(getApplicationContext(), R.string.pano_edit, getUserPref("resourcePatternType", 0)));
        dialogBuilder.setMessage(PatternStringUtil.patternToInt(getApplicationContext(),R.string.msg_sence_regist_api_failed, getUserPref("resourcePatternType", 0)));
        dialogBuilder.setPositiveButton(PatternStringUtil.patternToInt(getApplicationContext(),R.string.ok, getUserPref("resourcePatternType", 0)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    public static boolean isSameOrigin(String baseUrl, String url) {
        if (baseUrl == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        String baseScheme = base.getScheme();
        String baseHost = base.getHost();
        return baseScheme != null && baseScheme.equalsIgnoreCase(target.getScheme())
                && baseHost != null && baseHost.equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * mOperationId is unboxed to long here, so it must be non-null when this is called.
     */
    public long getOperationId(){
        return mOperationId;
    }

    public String doParameter(Map<String, String> params, Context context, long logContentId, Integer lastPageNo, Integer readingLogId, Date lastPageStartDate, Callback callback){

        String uri = params.get("uri");
        // A missing or non-numeric contentId makes Long.valueOf throw before any branch runs.
        Long contentId = Long.valueOf(params.get("contentId"));

        Date newTime = lastPageStartDate;

        Integer pageNo;

        if(params.containsKey("pageNo")){
            // pageNo arrives one-based and is stored zero-based, so "3" becomes 2; when absent it
            // is 0.
            pageNo = Integer.valueOf(params.get("pageNo")) - 1;
        }else{
            pageNo = 0;
        }

        if(uri.startsWith("/abookcontentlink")) {
            int result = ContentViewHelper.getInstance().linkDownloadChecked(contentId, pageNo);
            Logger.d(TAG, "linkDownloadChecked result=%s", result);

            // Result 0 returns the refresh message to the caller, writes no log and never calls
            // the callback.
            if (result == 0) {
                return context.getString(R.string.msg_require_content_refresh);
            }

            ContentLogUtil.getInstance().endContentPageReadLog(logContentId, lastPageNo, readingLogId);

            // Result 2 finishes an HTML viewer and opens the target at the requested page. pageNo
            // reverts to lastPageNo, so the callback keeps the old page. Other results open the
            // target at the current viewer's page, or at page 0 if there is none, only when
            // checkContent allows it, and return null without calling the callback.
            if(result == 2){
                Activity activity = ActivityHandlingHelper.getInstance().getContentViewActivity();
                if(activity instanceof HTMLWebViewActivity){
                    activity.finish();
                }

                ActivityHandlingHelper.getInstance().startContentActivity(contentId, pageNo);
                pageNo = lastPageNo;
            }else {
                int currentPageNo = 0;
                ABVContentViewActivity currentActivity = ActivityHandlingHelper.getInstance().getContentViewActivity();
                if (currentActivity != null) {
                    currentPageNo = currentActivity.getCurrentPageNumber();
                }

                if (ActivityHandlingHelper.getInstance().checkContent(contentId, currentPageNo)) {
                    ActivityHandlingHelper.getInstance().startContentActivity(contentId, currentPageNo);
                }

                return null;
            }
        }else if(uri.startsWith("/abookdetaillog")){

            // A reading log is started only when none exists; the object log then records all
            // params against it, and the reported page stays lastPageNo.
            if (readingLogId == null) {
                readingLogId = ContentLogUtil.getInstance().startContentReadLog(context, logContentId, PreferenceUtil.getUserPref(context, "permissionAccessLocation", false));
            }

            AbstractLogic.getLogic(ContentObjectLogLogic.class).insertContentObjectLog(logContentId, readingLogId, pageNo, params);

            pageNo = lastPageNo;
        }else if(uri.startsWith("/abookmovepage")) {
            // With no reading log, both the log and a page log start at the requested page. With
            // readingEndDate present, only that page's log is ended. Otherwise the last page's log
            // ends and a new one starts at the requested page.
            if(readingLogId == null) {
                readingLogId = ContentLogUtil.getInstance().startContentReadLog(context, logContentId, PreferenceUtil.getUserPref(context, "permissionAccessLocation", false));
                ContentLogUtil.getInstance().startContentPageReadLog(logContentId, readingLogId, pageNo);
            }else{
                if(params.get("readingEndDate") != null){
                    ContentLogUtil.getInstance().endContentPageReadLog(logContentId, pageNo, readingLogId);
                }else{
                    ContentLogUtil.getInstance().endContentPageReadLog(logContentId, lastPageNo, readingLogId);
                    ContentLogUtil.getInstance().startContentPageReadLog(logContentId, readingLogId, pageNo);
                }
            }

            // Split on commas; the first two pieces go to DateTimeUtil.toDate with the pattern, so
            // a value without a comma throws ArrayIndexOutOfBoundsException.
            String[] startDate = params.get("readingStartDate").split(",");
            Date firstPageStartDate = DateTimeUtil.toDate(startDate[0], startDate[1], "yyyy-MM-dd HH:mm:ss");
            // A newer or first start date replaces lastPageStartDate and keeps the requested page.
            // An older or equal one reverts pageNo to lastPageNo, so the page state does not move
            // back.
            if(lastPageStartDate == null || lastPageStartDate.before(firstPageStartDate)){
                newTime = firstPageStartDate;
            }else{
                pageNo = lastPageNo;
            }
        }else{
            // Any other URI reports the last page unchanged.
            pageNo = lastPageNo;
        }

        // Only non-null values are put in, so the callback sees a key only when it has a value.
        // The null return means no message for the caller.
        Map<String, Object> dicBack = new HashMap<String, Object>();

        if(newTime != null){
            dicBack.put("lastPageStartDate", newTime);
        }

        if(pageNo != null) {
            dicBack.put("lastPageNo", pageNo);
        }

        if(readingLogId != null){
            dicBack.put("readingLogId", readingLogId);
        }

        callback.callback(dicBack);

        return null;
    }

    /**
     * Public entry that lets outside code run JavaScript in this viewer's web view.
     */
    public void callViewLoadUrl(String jsStr){
        webViewLoadUrl(jsStr);
    }

    /**
     * Opens settings with CLEAR_TOP, first recording this activity as the one before settings,
     * then finishes this viewer.
     */
    public void showSetting(){
        Intent intent = new Intent();

        Context context = this.getApplicationContext();
        // ユーザ設定画面の呼び出し
        intent.setClassName(context.getPackageName(), ABookSettingActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityHandlingHelper.getInstance().setPreviousOfSettingActivity(this);
        startActivity(intent);

        this.finish();
    }
}
