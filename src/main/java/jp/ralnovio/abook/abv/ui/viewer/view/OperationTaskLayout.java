/*
 * Hosts a side or full-screen WebView panel that shows task lists and task report forms for an
 * operation, and places task markers on a zoomable page layout. The constructor sets up the
 * WebView, exposes JsInf to page scripts, and routes file chooser requests and abook-scheme links
 * back to the owning ContentViewActivity. Each task gets one of three marker kinds: a blinking
 * icon when it has no code, a pin when the activity's pin flag is set, otherwise a code label.
 * Each marker carries its taskKey so later calls can find it among currentLayout's children.
 * currentTaskDto and currentLayout are shared state: showTaskForm or setTaskFormPosition set the
 * current task, and the blink, status and alignment methods read both, so currentLayout must be
 * assigned before they run.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskDao;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.adf.util.StringUtil;

import org.chromium.base.ThreadUtils;
import org.json.adf.JSONObject;

public class OperationTaskLayout extends RelativeLayout {

    private static final String TAG = "OperationTaskLayout";

    /**
     * Panel width in dp for the non-full-screen layout, multiplied by display density; e.g. 400 at
     * density 2.0 gives an 800-pixel panel.
     */
    public static final int HALF_WIDTH = 400;

    /**
     * Fallback size in dp for code labels; the height sets the label's layout height, and the
     * width is used only until the label has been measured.
     */
    private static final int CODE_WIDTH = 46;
    private static final int CODE_HEIGHT = 26;
    /**
     * Size in dp of the blinking icon for tasks without a code; the icon is centred on its page
     * point.
     */
    private static final int ICON_WIDTH = 32;
    private static final int ICON_HEIGHT = 32;

    /**
     * Code label backgrounds set by setIconStatus: blue when the task is finished, orange
     * otherwise.
     */
    public static final int COLOR_ORANGE = Color.rgb(0xff, 0x77, 0x00);
    public static final int COLOR_BLUE = Color.rgb(0x1b, 0x1b, 0xd2);

    /**
     * Status value that marks a task or process as finished, compared against taskStatus and
     * processStatus.
     */
    private static final int FINISHED_STATUS = 999;

    /**
     * Page script templates run through loadUrl; %s takes a task key and %d a one-based page
     * number.
     */
    private static final String SCRIPT_BEFORE_SHOW_TASK_REPORT = "javascript:CHK.beforeShowReportForm('%s')";

    public static final String SCRIPT_SHOW_TASK_LIST = "javascript:CHK_P.updateTaskListForApp(%d)";

    private static final String SCRIPT_SHOW_TASK_REPORT = "javascript:CHK.showReportForm('%s')";

    /**
     * Key given to a task that has not been saved yet; showTaskForm sends an empty argument to the
     * page in its place, and setIconStatus removes any marker carrying it.
     */
    private static final String TEMP_TASK_KEY = "00000000-0000-0000-0000-000000000000";

    /**
     * Owning activity; the constructor casts the context, so this layout must be created from a
     * ContentViewActivity.
     */
    private ContentViewActivity mContext;

    private EnqueteWebView mWebView = null;

    /**
     * Task the form is showing; read when forwarding abookcheck-api links and when deciding which
     * marker blinks.
     */
    public OperationTaskDto currentTaskDto;
    /**
     * Page layout that holds the markers; the loops over its children and the alignment checks
     * read it without a null check, so it must be set first.
     */
    public ZoomRelativeLayout currentLayout;
    /**
     * Static, so every instance shares the same DAO.
     */
    private static TaskDao mTaskDao = AbstractDao.getDao(TaskDao.class);

    private JsInf jsInf = new JsInf();
    private OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);

    public OperationTaskLayout(Context context, long operationId, String url, boolean fullScreen) {

        super(context);

        mContext = (ContentViewActivity) context;

        mWebView = new EnqueteWebView(context);
        mWebView.setVerticalScrollbarOverlay(true);

        if (Logger.isDebugEnabled()) {
            EnqueteWebView.setWebContentsDebuggingEnabled(true);
        }
        // Page scripts reach JsInf through the global name android.
        mWebView.addJavascriptInterface(jsInf, "android");

        WebSettings settings = mWebView.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        // Pages are not served from the cache, and pages loaded from file URLs may read other
        // files.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);

        mWebView.setAlpha(255);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.loadUrl(url);

        // Full screen fills the parent; otherwise the WebView is HALF_WIDTH dp wide and pinned to
        // the top right.
        RelativeLayout.LayoutParams params;
        if (fullScreen) {
            params = createParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = (int) (HALF_WIDTH * dm.density);
            params = createParam(width,LayoutParams.MATCH_PARENT);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mWebView,params);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Load progress is passed to the activity for its shared progress display.
                ContentViewActivity activity = (ContentViewActivity) context;
                activity.commonProgressChanged(progress);
            }
            //Camera 또는 Video 선택 시
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> mUploadMessage, WebChromeClient.FileChooserParams fileChooserParams)
            {
                boolean flag = false;

                // Only the first accept type decides: an image type opens the camera, a video type
                // opens video capture, and anything else starts nothing and returns false.
                String acceptType = fileChooserParams.getAcceptTypes()[0].toLowerCase();
                if (acceptType.indexOf("image") != -1) {
                    //Camera
                    flag = ((ABVActivity) context).startCameraIntent(103, "Camera", "image", true);

                } else if (acceptType.indexOf("video") != -1) {
                    //Video
                    flag = ((ABVActivity) context).startCameraIntent(104, "Video", "video", true);
                }

                // The callback is kept only when capture started; a previous callback still
                // waiting first gets null, so its chooser completes before the new one replaces
                // it.
                if (flag) {
                    //기존에 담긴 값이 존재하면 null을 담음
                    if(mContext.mUploadMessage != null){
                        mContext.mUploadMessage.onReceiveValue(null);
                    }
                    mContext.mUploadMessage = mUploadMessage;
                }
                Logger.i(TAG, "oepnFile acceptType : %s", fileChooserParams.getAcceptTypes()[0]);
                return flag;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.v(TAG, "shouldOverrideUrlLoading: %s", url);
                // abook links never load in the WebView; only those containing abookcheck-api are
                // handed to the activity along with the current task.
                if (url.startsWith("abook")) {
                    Uri uri = Uri.parse(url);
                    if (url.contains("abookcheck-api")) {
                        ContentViewActivity activity = (ContentViewActivity) context;
                        activity.commonShouldOverrideUrlLoading(uri, currentTaskDto);
                    }
                    return true;
                }
                // ネイティブ連携を公開しているため、外部サイトは外部ブラウザで開く
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Any other scheme, such as a file URL, loads inside the WebView.
                return false;
            }
        });
    }

    /**
     * Creates one marker for dto on parent, places it at the page point converted to view
     * coordinates, and attaches a touch listener that either drags the marker or opens the task
     * form.
     */
    public void addOperationTaskIcon(final ZoomRelativeLayout parent,final OperationTaskDto dto) {

        final PointF fPoint;
        final RelativeLayout.LayoutParams params;

        final float density = mContext.getResources().getDisplayMetrics().density;
        final int postWidth;
        final int postHeight;

        View view = null;

        // No task code: a 32 dp icon that blinks from the start and is centred on the point; e.g.
        // at density 2.0 a 64-pixel icon at x=300 gets translationX 268.
        if (dto.taskCode == null || dto.taskCode.isEmpty()) {

            Logger.d(TAG, String.format("[ActionOperationTaskIcon] : taskCode=%s, dto.pdfX:%f, dto.pdfY=%f", dto.taskCode, dto.pdfX, dto.pdfY));
            //taskCode 없는경우 아이콘추가
            ActionOperationTaskIcon taskIcon = new ActionOperationTaskIcon(mContext);
            view = taskIcon;
            taskIcon.startBlinkAnimation();
            taskIcon.taskKey = dto.taskKey;

            fPoint = parent.convertToViewPoint(dto.pdfX, dto.pdfY);
            postWidth = (int) (ICON_WIDTH * density);
            postHeight = (int) (ICON_HEIGHT * density);
            params = new RelativeLayout.LayoutParams(postWidth, postHeight);
            taskIcon.setTranslationX(fPoint.x - postWidth / 2);
            taskIcon.setTranslationY(fPoint.y - postHeight / 2);
            parent.addView(view, params);

        } else {

            // Pins are anchored at their bottom centre: translationY is the point minus the full
            // height, so the tip sits on the point. The pin is added hidden and shown once its
            // blink state is set.
            if (mContext.mShowPinFlg) {
                ActionOperationTaskPin taskPin = new ActionOperationTaskPin(mContext,dto);
                view = taskPin;
                taskPin.taskKey = dto.taskKey;
                fPoint = parent.convertToViewPoint(dto.pdfX, dto.pdfY);
                postWidth = mContext.getResources().getDimensionPixelSize(R.dimen.operation_pin_icon_width);
                postHeight = mContext.getResources().getDimensionPixelSize(R.dimen.operation_pin_icon_height);
                params = new RelativeLayout.LayoutParams(postWidth, postHeight);
                taskPin.setVisibility(View.INVISIBLE);
                parent.addView(view, params);

                taskPin.setTranslationX(fPoint.x - (postWidth / 2));
                taskPin.setTranslationY(fPoint.y - postHeight);

                // Blinks only if this is the current task and the activity reports a task open.
                if (currentTaskDto != null && currentTaskDto.taskKey.equals(taskPin.taskKey) && mContext.getOpenedProjestTask()) {
                    taskPin.startBlinkAnimation();
                } else {
                    taskPin.stopAnimation();
                }
                taskPin.setVisibility(View.VISIBLE);
            } else {
                // Code labels wrap their text, so the real width is known only after layout; the
                // label stays invisible until the posted runnable has centred it.
                ActionOperationTaskCode taskCode = new ActionOperationTaskCode(mContext,dto);
                view = taskCode;
                taskCode.taskKey = dto.taskKey;
                fPoint = parent.convertToViewPoint(dto.pdfX, dto.pdfY);
                postWidth = (int) (CODE_WIDTH * density);
                postHeight = (int) (CODE_HEIGHT * density);
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, postHeight);
                taskCode.setLayoutParams(params);
                taskCode.setVisibility(View.INVISIBLE);
                parent.addView(view, params);
                taskCode.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, String.format("[ActionOperationTaskCode] : taskCode=%s, CODE_WIDTH=%d, fX=%d, fY=%d", dto.taskCode, CODE_WIDTH, (int) fPoint.x, (int) fPoint.y));
                        // Falls back to CODE_WIDTH dp while the label is unmeasured; e.g. 46 dp at
                        // density 1.5 gives 69 px and an offset of 34 by integer division.
                        int w = taskCode.getWidth() <= 0 ? postWidth : taskCode.getWidth();
                        taskCode.setTranslationX(fPoint.x - w / 2);
                        taskCode.setTranslationY(fPoint.y - postHeight / 2);
                        if (currentTaskDto != null && currentTaskDto.taskKey.equals(taskCode.taskKey) && mContext.getOpenedProjestTask()) {
                            taskCode.startBlinkAnimation();
                        } else {
                            taskCode.stopAnimation();
                        }
                        taskCode.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // The listener returns true for every event, so the marker consumes all touches.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //Code 이동 모드이며, 할일보고 활성화 상태 체크
                if (mContext.mMoveTaskFlg && mContext.isReportEdit()) {
                    // On press in move mode the marker starts a drag with itself as local state
                    // and becomes the activity's current task.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ClipData dragData = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(dragData, shadowBuilder, v, 0);
                        mContext.setCurrentOperationTask(dto);
                    }
                } else {
                    // Otherwise a release opens the task layout only when no task is already open,
                    // passing the marker's x position.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!mContext.getOpenedProjestTask()) {
                            mContext.showOperationTaskLayout(parent, dto, v.getX());

                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * For each task, copies process key and status from the stored task when one exists, sets
     * isFinished, then adds its marker. Without a process key the task's own status decides; with
     * one, processStatus must equal FINISHED_STATUS.
     */
    public void addAllOperationTaskIcon(ZoomRelativeLayout parent,List<OperationTaskDto> dto) {

        for (OperationTaskDto taskDto : dto) {

            TaskDto taskInfo = mTaskDao.getTaskByTaskKey(taskDto.taskKey);
            if (taskInfo != null) {
                taskDto.processKey = taskInfo.processKey;
                taskDto.processStatus = taskInfo.processStatus;
            }
            if (StringUtil.isNullOrEmpty(taskDto.processKey)) {
                taskDto.isFinished = isTaskFinished(taskDto.taskKey);
            } else {
                if (taskDto.processStatus == FINISHED_STATUS) {
                    taskDto.isFinished = true;
                } else {
                    taskDto.isFinished = false;
                }
            }
            addOperationTaskIcon(parent, taskDto);
        }
    }

    /**
     * Returns false when no stored task has this key; otherwise true only when its taskStatus is
     * FINISHED_STATUS.
     */
    public boolean isTaskFinished(String taskKey) {
        TaskDto taskdto = mTaskDao.getTaskByTaskKey(taskKey);
        if (taskdto == null) return false;
        taskdto = mTaskDao.getTaskByTaskKey(taskKey);
        return taskdto.taskStatus == FINISHED_STATUS;
    }

    /**
     * Looks up the given key with the same task query as isTaskFinished and applies the same
     * status check.
     */
    public boolean isProcessFinished(String processKey) {
        TaskDto taskDto = mTaskDao.getTaskByTaskKey(processKey);
        if (taskDto == null) return false;
        taskDto = mTaskDao.getTaskByTaskKey(processKey);
        return taskDto.taskStatus == FINISHED_STATUS;
    }

    /**
     * Sizes the panel and asks the page to refresh its task list; the page index is zero-based
     * here and sent one-based, so page 0 becomes updateTaskListForApp(1).
     */
    public void showTaskList(int pageNum, boolean fullScreen) {

        final String script = String.format(SCRIPT_SHOW_TASK_LIST, pageNum + 1);
        RelativeLayout.LayoutParams params;
        if (fullScreen) {
            params = createParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int distanceFromLeft = dm.widthPixels - (int) (HALF_WIDTH * dm.density) * 2;
            params = createParam((int) (HALF_WIDTH * dm.density), LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        setLayoutParams(params);
        // The script is loaded on the UI thread through ThreadUtils.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }

    /**
     * Makes taskDto current and tells the page to prepare the report form for it. For an unsaved
     * task the marker is created first and the panel is placed opposite the touch point, with
     * isEdit passed as the full-screen flag.
     */
    public void showTaskForm(ZoomRelativeLayout activeLayout, int pageNum, OperationTaskDto taskDto,boolean isEdit, float touch_x) {

        //임시 taskKey 일때, icon 만들고 현재 좌표 셋팅
        if(taskDto.taskKey.equals(getTempTaskKey())){
            addOperationTaskIcon(activeLayout, taskDto);
            setTaskFormPosition(touch_x, isEdit);
        }

        currentTaskDto = taskDto;
        // The temporary key is not sent to the page; an empty argument goes in its place.
        final String key = taskDto.taskKey.equals(getTempTaskKey()) ? "" : taskDto.taskKey;
        final String script = String.format(SCRIPT_BEFORE_SHOW_TASK_REPORT, key);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }

    /**
     * Shows the panel and tells the activity only on a change from not visible, so repeated calls
     * notify it once.
     */
    public void showOperationTaskLayout() {
        if (getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
            mContext.setOperationTaskViewStatus(true);
        }
    }

    public void taskWebViewLoadUrl(String string) {
        mWebView.loadUrl(string);
    }

    private RelativeLayout.LayoutParams createParam(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * Methods called from page scripts; the WebView runs them on its own background thread, not
     * the UI thread.
     */
    private class JsInf {

        @JavascriptInterface
        public void openEditPage() {
            ContentViewActivity activity = mContext;
            activity.commonOpenEditPage();
        }

        @JavascriptInterface
        public String getOperation(){
            ArrayList list = new ArrayList<>();
            list.add(mOperationLogic.getOperation(mContext.mOperationId));
            return mOperationLogic.createOperationListJson(list, null);
        }

        @JavascriptInterface
        public void getAttachedDataUrl(String fileName, String citations) {
            ContentViewActivity activity = mContext;
            activity.commonAttachedDataUrl(fileName,citations);
        }
    }

    /**
     * Places the panel for a saved task: loads it by key, makes a new current task from its code
     * and hotspot point, and picks the side. Outside full screen nothing changes when the key is
     * empty or unknown.
     */
    public void setTaskFormPosition(String taskKey, boolean fullScreen) {
        if (fullScreen) {
            setLayoutParams(createParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams params = createParam((int) (HALF_WIDTH * dm.density), LayoutParams.MATCH_PARENT);
            if (!StringUtil.isNullOrEmpty(taskKey)) {
                TaskDto taskDto = mTaskDao.getTaskByTaskKey(taskKey);
                if (taskDto != null) {
                    OperationTaskDto dto = new OperationTaskDto();
                    dto.taskKey = taskDto.taskKey;
                    dto.taskCode = taskDto.taskCode;

                    // Hotspot info is a JSON object with integer x and y, copied into the new
                    // dto's page point.
                    if (!StringUtil.isNullOrEmpty(taskDto.taskHotSpotInfo)) {
                        JSONObject json = new JSONObject(taskDto.taskHotSpotInfo);
                        dto.pdfX = json.getInt("x");
                        dto.pdfY = json.getInt("y");
                    }
                    currentTaskDto = dto;
                    // A y of 0 puts the panel on the left; otherwise it goes opposite the hotspot,
                    // e.g. a point on the left half of the page puts the panel on the right.
                    if (dto.pdfY == 0) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        params.addRule(currentLayout.isLeftSideOfPdf((int) currentTaskDto.pdfX) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Places the panel opposite the touch: on a 1920-pixel screen a touch at x=500 is left of 960,
     * so the panel aligns right.
     */
    public void setTaskFormPosition(float touch_x, boolean fullScreen) {
        RelativeLayout.LayoutParams params;
        if(fullScreen){
            params = createParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = (int) (HALF_WIDTH * dm.density);
            int screenWidth = dm.widthPixels;
            params = createParam(width,LayoutParams.MATCH_PARENT);
            if(touch_x < (screenWidth/2)){
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        setLayoutParams(params);
    }

    /**
     * Returns the alignment rule for the panel, defaulting to ALIGN_PARENT_RIGHT when there is no
     * current task, its key is empty, or a saved task has no hotspot info. An unsaved task uses
     * its own pdfX; a saved one reads x from the stored hotspot JSON.
     */
    public int getAlignOfTaskLayer(){

        int align = RelativeLayout.ALIGN_PARENT_RIGHT;
        if(currentTaskDto != null) {
            if (StringUtil.isNullOrEmpty(currentTaskDto.taskKey)) {
                return align;
            }
            if (currentTaskDto.taskKey.equals(getTempTaskKey())) {
                align = currentLayout.isLeftSideOfPdf((int) currentTaskDto.pdfX) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
            } else {
                TaskDto dto = mTaskDao.getTaskByTaskKey(currentTaskDto.taskKey);
                if (dto != null && !StringUtil.isNullOrEmpty(dto.taskHotSpotInfo)) {
                    JSONObject json = new JSONObject(dto.taskHotSpotInfo);
                    int left = json.getInt("x");
                    align = currentLayout.isLeftSideOfPdf(left) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
                }
            }
        }
        return align;
    }

    /**
     * For an unsaved current task the marker is added again; for a saved one its marker blinks
     * only while the activity reports a task open.
     */
    public void setTaskCodeBlinkAnimation(){

        if(currentTaskDto == null || StringUtil.isNullOrEmpty(currentTaskDto.taskKey)) {
            return;
        }

        if (currentTaskDto.taskKey.equals(getTempTaskKey())) {
            addOperationTaskIcon(currentLayout, currentTaskDto);
        } else if (mContext.getOpenedProjestTask()){
            setTaskCodeBlinkAnimation(currentTaskDto.taskKey,true);
        }
    }

    /**
     * Starts or stops blinking on the first code label or pin in currentLayout with this key, then
     * stops searching; icons are skipped, and nothing happens if none matches.
     */
    public void setTaskCodeBlinkAnimation(String taskKey,boolean status) {

        ActionOperationTaskCode code;
        ActionOperationTaskPin pin;
        for (int i = 0; i < currentLayout.getChildCount(); i++) {
            View view = currentLayout.getChildAt(i);
            if (view instanceof ActionOperationTaskCode) {
                code = (ActionOperationTaskCode) view;
                if (code.taskKey.equals(taskKey)) {
                    if (status) {
                        code.startBlinkAnimation();
                    } else {
                        code.stopAnimation();
                    }
                    return;
                }
            } else if(view instanceof ActionOperationTaskPin){
                pin = (ActionOperationTaskPin) view;
                if(pin.taskKey.equals(taskKey)){
                    if (status) {
                        pin.startBlinkAnimation();
                    } else {
                        pin.stopAnimation();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Settles the first marker in currentLayout whose key is the temporary key or taskKey. It
     * stops the blinking, updates the look from the stored status of taskKey, and removes the
     * marker when saved or temporary. Only that one marker is handled.
     */
    public void setIconStatus(String taskKey, boolean isSave) {

        ActionOperationTaskIcon taskIcon;
        ActionOperationTaskCode taskCode;
        ActionOperationTaskPin taskpin;
        for (int i = 0; i < currentLayout.getChildCount(); i++) {
            View view = currentLayout.getChildAt(i);
            if (view instanceof ActionOperationTaskIcon) {
                taskIcon = (ActionOperationTaskIcon) view;
                // Icons only stop blinking and may be removed; they have no finished look.
                if (taskIcon.taskKey.equals(getTempTaskKey()) || taskIcon.taskKey.equals(taskKey)) {
                    taskIcon.stopAnimation();
                    if(isSave || taskIcon.taskKey.equals(getTempTaskKey())) {
                        currentLayout.removeView(view);
                    }
                    return;
                }
            } else if (view instanceof ActionOperationTaskCode) {
                taskCode = (ActionOperationTaskCode) view;
                if (taskCode.taskKey.equals(getTempTaskKey()) || taskCode.taskKey.equals(taskKey)) {
                    taskCode.stopAnimation();
                    // The colour follows taskKey's stored status rather than the marker's own key,
                    // so a temporary label takes the status of the task being saved.
                    if (isTaskFinished(taskKey)) {
                        taskCode.setBackgroundColor(COLOR_BLUE);
                    } else {
                        taskCode.setBackgroundColor(COLOR_ORANGE);
                    }
                    if(isSave || taskCode.taskKey.equals(getTempTaskKey())) {
                        currentLayout.removeView(view);
                    }
                    return;
                }
            }else if (view instanceof ActionOperationTaskPin) {
                taskpin = (ActionOperationTaskPin) view;
                if (taskpin.taskKey.equals(getTempTaskKey()) || taskpin.taskKey.equals(taskKey)) {
                    taskpin.stopAnimation();

                    if (isTaskFinished(taskKey)) {
                        taskpin.setImageResource(R.drawable.ic_pin_finish);
                    } else {
                        taskpin.setImageResource(R.drawable.ic_pin_unfinish);
                    }
                    if(isSave || taskpin.taskKey.equals(getTempTaskKey())) {
                        currentLayout.removeView(view);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Hides every code label and pin when isShow is true and shows them when false; icons are left
     * as they are.
     */
    public void toggleAllTaskCode(boolean isShow) {
        for (int i = 0; i < currentLayout.getChildCount(); i++) {
            View view = currentLayout.getChildAt(i);
            if (view instanceof ActionOperationTaskCode) {
                if (isShow) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else if (view instanceof ActionOperationTaskPin) {
                if (isShow) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Key that marks an unsaved task throughout this class.
     */
    public static String getTempTaskKey() {
        return TEMP_TASK_KEY;
    }
}
