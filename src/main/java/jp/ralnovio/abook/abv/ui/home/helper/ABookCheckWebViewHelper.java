/*
 * Carries out report actions requested from a content view: saving task reports locally or for
 * upload, deleting reports or whole processes, moving hotspots, and sending pending report data to
 * the server. doABookCheckParam dispatches on the action name. Report writes go through
 * insertOrUpdateTaskReport, which persists through OperationLogic, mirrors .mov/.mp4 attachments
 * into the content's attached directory and copies the report directory into a per-send directory;
 * sendTaskData then uploads in the background. Completion goes through the shared mFinishCallback:
 * false for success or offline, true for a failed save or send. Smaller helpers decode base64
 * images, read EXIF rotation and write rotated JPEGs.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class ABookCheckWebViewHelper extends ABookHelper {

    private static final String TAG = ABookCheckWebViewHelper.class.getSimpleName();

    /**
     * Lazily created single instance returned by getInstance; every caller gets this object and
     * therefore shares mFinishCallback.
     */
    private static ABookCheckWebViewHelper panoCheckViewHelper;

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances.
     */
    public static synchronized ABookCheckWebViewHelper getInstance() {

        if (panoCheckViewHelper == null)
            panoCheckViewHelper = new ABookCheckWebViewHelper();

        return panoCheckViewHelper;

    }

    /**
     * Logic object used for every database and file operation on operations, tasks and reports in
     * this helper.
     */
    private OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);

    /**
     * Set on each doABookCheckParam call and read later by background runnables, so pending work
     * reports to whichever callback was set most recently. Its argument is true only when a save
     * or send failed.
     */
    private Callback mFinishCallback;

    /**
     * Dispatches one report action. Only the cancel, change, insert, update, local-save, delete
     * and deleteProcess branches lead to finishCallback; moveHotspot and unknown actions return
     * without calling it. reportType 1 selects routine reports, keyed by taskReportId and
     * reportStartDate, and reportType 3 selects reports tied to a process key and phase number.
     */
    public void doABookCheckParam(final ABVContentViewActivity activity, final String action, final String taskKey, final int enableReportHistory, final Map<String, String> param, final long operationId, final String contentPath, final long contentId, final int reportType, Callback finishCallback, final int taskReportLevel) throws IOException {

        this.mFinishCallback = finishCallback;
        // If searchOzdActivityStack reports a match, the activity from selectedOzdAtivityContext
        // is used for dialogs, toasts and progress instead of the passed activity.
        ABVContentViewActivity context = null;
        if (ActivityHandlingHelper.getInstance().searchOzdActivityStack())
            context = (ABVContentViewActivity) ActivityHandlingHelper.getInstance().selectedOzdAtivityContext();
        else
            context = activity;

        String processKey = null;
        Integer phaseNo = 0;
        // Only reportType 3 reads processKey and phaseNo. Otherwise processKey stays null and
        // phaseNo 0, which makes the copy helpers use the plain report-level directories. A
        // non-numeric phaseNo throws NumberFormatException.
        if (reportType == 3) {
            if (param.containsKey("processKey")) {
                processKey = param.get("processKey");
            }

            if (param.containsKey("phaseNo")) {
                phaseNo = Integer.valueOf(param.get("phaseNo"));
            }
        }

        final String final_processKey = processKey;
        final Integer final_phaseNo = phaseNo;

        switch (action) {
            // Both actions discard the temporary task directory for this content and task and
            // finish with false, leaving stored reports untouched.
            case "cancelTaskReport":
            case "changeTaskReport":
                FileUtil.delete(ABVEnvironment.getInstance().getTempTaskDirPath(contentId, taskKey));
                this.mFinishCallback.callback(false);

                break;

            // Saving, copying and sending run on CommonExecutor, so this branch returns before the
            // report is stored; completion arrives through the callback, normally from
            // sendTaskData.
            case "insertTaskReport":
            case "updateTaskReport":

                final ABVContentViewActivity final_context = context;

                CommonExecutor.execute(new Runnable() {

                    public void run() {

                        try {

                            insertOrUpdateTaskReport(taskKey, enableReportHistory, operationId, contentId, param, contentPath, reportType, taskReportLevel, false);

                            copyTaskAttachedMovie(operationId, contentId, taskKey, taskReportLevel, final_processKey , final_phaseNo);

                            sendTaskData(final_context, operationId, taskKey, taskReportLevel, reportType, contentPath);
                        } catch (Exception e) {

                            // Any exception thrown by the save, copy or send calls ends up here:
                            // the user sees a generic error dialog, the callback gets true and the
                            // progress popup is closed. Exceptions raised inside sendTaskData's
                            // own background runnable are handled there instead.
                            final_context.showSimpleAlertDialog(R.string.error, R.string.ERROR);
                            Logger.e(TAG, e);
                            mFinishCallback.callback(true);
                            final_context.closeProgressPopup();
                            Logger.e(TAG, "doABookCheckParam error", e);
                        }
                    }
                });


                break;

            // Stores the report with localSave true on the calling thread: no send entry or send
            // copy is created and nothing is uploaded. The user gets a toast and the callback gets
            // false.
            case "localSaveTaskReport":
                insertOrUpdateTaskReport(taskKey, enableReportHistory, operationId, contentId, param, contentPath, reportType, taskReportLevel, true);

                copyTaskAttachedMovie(operationId, contentId, taskKey, taskReportLevel, final_processKey , final_phaseNo);

                ABVToastUtil.showMakeText(context, R.string.msg_temp_save_result, Toast.LENGTH_SHORT);

                this.mFinishCallback.callback(false);

                break;


            case "deleteTaskReport":

                String reportStartDate = "";
                int taskReportId = 0;

                if (reportType == 1) {
                    taskReportId = Integer.valueOf(param.get("taskReportId"));
                    // The incoming start date uses a T separator; replacing it with a space gives
                    // the yyyy-MM-dd HH:mm:ss form that copyRoutineTaskReportAttachedMovie parses.
                    // Routine deletes need both keys in param, or these lines throw.
                    reportStartDate = param.get("reportStartDate").replace("T", " ");

                    mOperationLogic.deleteRoutineTaskReport(operationId, contentId, taskKey, taskReportId, reportStartDate);
                    mOperationLogic.createJsonForOperationContent(operationId, contentPath, true);
                    copyRoutineTaskReportAttachedMovie(operationId, contentId, taskKey, taskReportId, reportStartDate);

                } else {
                    mOperationLogic.deleteTaskReport(operationId, contentId, taskKey, taskReportLevel);
                    mOperationLogic.createJsonForOperationContent(operationId, contentPath, false);
                    copyTaskAttachedMovie(operationId, contentId, taskKey, taskReportLevel, final_processKey , final_phaseNo);

                }


                if (enableReportHistory == 0) {
                    // Read before updateTaskReportSend changes the send table, and used afterwards
                    // to delete that send directory in the background. For non-routine reports
                    // taskReportId stays 0 and reportStartDate empty.
                    int lastSendId = mOperationLogic.getLastTaskReportSendId(taskKey);
                    mOperationLogic.updateTaskReportSend(taskKey, taskReportId, reportStartDate, null, true);

                    deleteReportTaskSendFiles(operationId, taskKey, lastSendId, taskReportLevel);

                } else if (enableReportHistory == 1) {
                    // With history enabled a new send entry with null report data is added
                    // instead; values other than 0 and 1 record no send entry at all.
                    mOperationLogic.insertTaskReportSend(taskKey, taskReportId, reportStartDate, null, true, false);
                }

                // Offline this only calls back with false; online the upload runs in the
                // background and calls back when done.
                sendTaskData(context, operationId, taskKey, taskReportLevel, reportType, contentPath);

                break;

            // Updates the hotspot position from param and regenerates the hotspot JSON, on the
            // calling thread and without calling the callback.
            case "moveHotspot":
                mOperationLogic.updateTaskHotspot(taskKey, param);
                mOperationLogic.createHopSpotJson(operationId, contentPath);
                break;

            // Deletes all reports of the process locally before notifying the server.
            // final_processKey is null unless reportType is 3. sendDeleteProcess calls the
            // callback whether or not the server call succeeds.
            case "deleteProcess":
                mOperationLogic.deleteProcessAllReport(operationId, contentId, final_processKey, contentPath);
                sendDeleteProcess(context, operationId, final_processKey);
                break;

            default:
                break;

        }

    }


    /**
     * Notifies the server that a process was deleted. Offline it finishes at once. Otherwise the
     * request runs on CommonExecutor and any failure is only logged. The callback always receives
     * false, so the local deletion stands either way.
     */
    private void sendDeleteProcess(final ABVContentViewActivity activity, final long operationId, final String inProcessKey) {

        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {

            mFinishCallback.callback(false);
            return;

        }

        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mOperationLogic.sendDeleteProcess(operationId, inProcessKey);
                } catch (AcmsException ex) {
                    Logger.e(TAG, "sendDeleteProcess ex = %s", ex.getLocalizedMessage());
                } catch (Exception e) {
                    Logger.e(TAG, "sendDeleteProcess e = %s", e.getLocalizedMessage());
                } finally {
                    mFinishCallback.callback(false);
                }

            }
        });

    }


    /**
     * Uploads the pending send data for one task report and, for reportType 3, refreshes process
     * data. Progress view and dialog updates are posted to the UI thread, which lets the insert
     * branch call this from a background thread. The callback receives true only when the send
     * threw.
     */
    private void sendTaskData(final ABVContentViewActivity context, final long operationId, final String taskKey, final int reportLevel, final int reportType, final String contentPath) {


        // Called before the network check, so this flag is set even when the device is offline and
        // no upload is attempted.
        mOperationLogic.updateSyncOperation(operationId, true);

        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {

            mFinishCallback.callback(false);
            return;

        }

            // Passed to sendTaskReportSendData, which reports progress increments. Each Integer is
            // added to the current value of the horizontal progress dialog; for example, 40 then
            // 30 moves it from 0 to 70.
            Callback progress = new Callback() {
                public Object callback(Object sentObj) {
                    // The sent object must be an Integer; anything else throws ClassCastException
                    // on the thread that reports progress.
                    final int progress = (Integer) sentObj;

                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            context.progressDialogHorizontal
                                    .setProgress(context.progressDialogHorizontal.getProgress() + progress);


                        }

                    });
                    return null;
                }


            };


            // Shows the synchronizing progress view, with its text chosen by the user's
            // resourcePatternType preference (default 0).
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    context.showProgressView(PatternStringUtil.patternToString(context, R.string.synchronizing, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)));

                }

            });

        CommonExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // set only after a send error has been fully handled
                        boolean isError = false;
                        try {
                            mOperationLogic.sendTaskReportSendData(operationId, taskKey, reportLevel, progress);

                            // Only process-based reports reload process data and regenerate the
                            // phase status JSON after a successful send. An exception from either
                            // call is treated like a send failure.
                            if (reportType == 3) {

                                mOperationLogic.getProcessData(operationId);
                                mOperationLogic.createPhaseStatusJson(operationId, contentPath);

                            };
                        } catch (AcmsException e) {
                            // Codes P003 to P006 get specific alert texts, three of them picked
                            // through resourcePatternType. Any other code falls back to a toast
                            // derived from the exception.
                            switch (e.getCode()) {
                                case P_E_ACMS_P003:

                                    context.showSimpleAlertDialog(R.string.app_name, PatternStringUtil.patternToInt(context, R.string.P003, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)));
                                    break;

                                case P_E_ACMS_P004:

                                    context.showSimpleAlertDialog(R.string.app_name, PatternStringUtil.patternToInt(context, R.string.P004, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)));
                                    break;

                                case P_E_ACMS_P005:

                                    context.showSimpleAlertDialog(PatternStringUtil.patternToInt(context, R.string.app_name, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)), PatternStringUtil.patternToInt(context, R.string.P005, PreferenceUtil.getUserPref(context, "resourcePatternType", 0)));
                                    break;

                                case P_E_ACMS_P006:
                                    context.showSimpleAlertDialog(R.string.app_name, R.string.P006);
                                    break;

                                default:
                                    context.handleErrorMessageToast(ErrorMessage.getErrorCode(e));
                                    break;
                            }
                            Logger.e(TAG, "sendTaskData", e);
                            isError = true;
                        } catch (Exception e) {
                            Logger.e(TAG, e);
                            // Failures that are not AcmsException show the S_E_ACMS_0001 toast.
                            context.handleErrorMessageToast(ABVExceptionCode.S_E_ACMS_0001);
                            isError = true;
                        } finally {
                            // Runs on every path, so the callback is called and the progress popup
                            // closed exactly once per send, after any dialog has been requested.
                            mFinishCallback.callback(isError);

                            context.closeProgressPopup();
                        }

                    }
                }
        );

    }


    /**
     * Moves a task's hotspot to the PDF coordinates in taskParam and rebuilds the hotspot JSON. An
     * IOException is only printed, so the caller cannot tell whether the JSON was written.
     */
    public void doABookCheckParamPdf(long operationId, OperationTaskDto taskParam, String contentPath) {

        try {
            mOperationLogic.updateTaskHotspot(taskParam.taskKey, taskParam.pdfX, taskParam.pdfY, 0);
            mOperationLogic.createHopSpotJson(operationId, contentPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes the bytes of a base64 image to imgFilePath, replacing any existing file and creating
     * parent directories first. If the input has no comma, the whole string counts as the header
     * and is removed, so an empty file is written.
     */
    public void decodeToImage(String base64Img, String imgFilePath) throws IOException {

        FileUtil.delete(imgFilePath);
        FileUtil.createParentDirectory(imgFilePath);

        // strip the data URI header in front of the first comma
        String imgFileName = base64Img.split(",")[0];
        base64Img = base64Img.replace(imgFileName, "");
        // Malformed base64 throws IllegalArgumentException here, before the output file is opened.
        byte[] data = Base64.decode(base64Img, Base64.DEFAULT);
        FileOutputStream fos = new FileOutputStream(imgFilePath);

        fos.write(data);
        fos.close();
    }

    /**
     * Rotates the image at imgPath by rotate degrees and saves it as a quality-100 JPEG in
     * tempImageCameraDirPath, named from the current time, returning that file. Returns null if
     * the image cannot be decoded.
     */
    public File rotateBitmapToImageFile(int rotate, String imgPath, String tempImageCameraDirPath) throws IOException {

        FileUtil.createNewDirectory(tempImageCameraDirPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options without allocating pixels;
        // those sizes later select the whole source area for createBitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        Bitmap originalBtimap = BitmapFactory.decodeFile(imgPath, new BitmapFactory.Options());

        if (originalBtimap == null)
            return null;

        Logger.d(TAG, "originalBtimap.getWidth() = " + originalBtimap.getWidth() + "originalBtimap.getHeight() = " + originalBtimap.getHeight());

        Matrix m = new Matrix();
        // Rotates about the centre. createBitmap then sizes the result to the rotated bounds, so
        // 90 or 270 degrees swaps the dimensions: 4000x3000 becomes 3000x4000.
        m.setRotate(rotate, (float) originalBtimap.getWidth() / 2, (float) originalBtimap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBtimap, 0, 0, options.outWidth, options.outHeight, m, true);

        File file = null;
        FileOutputStream fos;

        try {
            Date now = new Date();

            // The name has one-second resolution, so two calls within the same second write to the
            // same file name and the later one replaces the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            final String strDate = sdf.format(now);

            file = new File(tempImageCameraDirPath + "/" + strDate + ".jpg");
            fos = new FileOutputStream(file);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
            // Rethrown after logging, so callers see the write failure.
            throw e;
        }
        return file;
    }

    /**
     * Persists one report from param and, unless localSave is set, records a send entry and copies
     * the report files for upload. param must hold attachedChangeFlag and taskReport, the latter a
     * JSON object string. reportType 3 also needs a numeric phaseNo, and reportType 1 needs
     * taskReportId and reportStartDate.
     */
    private void insertOrUpdateTaskReport(String taskKey, int enableReportHistory, long operationId, long contentId, Map<String, String> param, String contentPath, int reportType, int reportLevel, boolean localSave) throws IOException {

        // Only the exact string 1 means the attachments changed; a missing key throws
        // NullPointerException.
        boolean attachedFileChangeFlag = param.get("attachedChangeFlag").equals("1");
        String taskReport = param.get("taskReport");

        JSONObject jsonReport = new JSONObject(taskReport);
        Integer phaseNo = 0;
        String processKey = null;

        if (reportType == 3) {

            phaseNo = Integer.valueOf(param.get("phaseNo"));
            processKey = param.get("processKey");

        }

        String reportStartDate = "";
        int taskReportId = 0;

        // Routine reports update an existing row looked up by id and start date. That row must
        // exist, because its jsonData is overwritten with the new text.
        if (reportType == 1) {
            taskReportId = Integer.valueOf(param.get("taskReportId"));
            reportStartDate = param.get("reportStartDate").replace("T", " ");

            TaskReportDto r = mOperationLogic.getRoutineTaskReportUtc(taskKey, taskReportId, reportStartDate);
            r.jsonData = taskReport;

            mOperationLogic.updateRoutineTaskReport(operationId, contentId, r, attachedFileChangeFlag, !localSave, localSave);
            // true is passed here and in the routine delete branch; the non-routine paths pass
            // false.
            mOperationLogic.createJsonForOperationContent(operationId, contentPath, true);
            copyRoutineTaskReportAttachedMovie(operationId, contentId, taskKey, taskReportId, reportStartDate);

        } else {

            String hotspotId = null;
            // The hotspot id and the task sub-object are optional; when absent, both reach
            // registTaskData as null.
            if (param.containsKey("hotspot")) {
                hotspotId = param.get("hotspot");
            }

            JSONObject jsonTaskData = null;
            if (jsonReport.has("task")) {
                jsonTaskData = jsonReport.getJSONObject("task");
            }
            mOperationLogic.registTaskData(taskKey, operationId, hotspotId, jsonTaskData, processKey, phaseNo);

            TaskReportDto taskReportDto = mOperationLogic.getTaskReport(taskKey, reportLevel);


            // If a report already exists at this level it is updated; otherwise a new one is
            // inserted.
            if (taskReportDto != null) {
                mOperationLogic.updateTaskReport(taskReportDto.taskKey, operationId, contentId, reportLevel, 1, jsonReport, null, attachedFileChangeFlag, !localSave, localSave, processKey, phaseNo);
            } else {
                mOperationLogic.insertTaskReport(taskKey, operationId, contentId, reportLevel, 1, jsonReport, null, attachedFileChangeFlag, !localSave, localSave, processKey, phaseNo);
            }

            mOperationLogic.createJsonForOperationContent(operationId, contentPath, false);
            copyTaskAttachedMovie(operationId, contentId, taskKey, reportLevel, processKey, phaseNo);
        }

        if (!localSave) {
            int reportSendId;

            // With history disabled the send entry is updated; any other value inserts a new one.
            // Either way the returned id names the send directory that copyReportTaskSendFiles
            // fills.
            if (enableReportHistory == 0) {

                reportSendId = mOperationLogic.updateTaskReportSend(taskKey, taskReportId, reportStartDate, jsonReport, false);

            } else {

                reportSendId = mOperationLogic.insertTaskReportSend(taskKey, taskReportId, reportStartDate, jsonReport, false, false);
            }

            boolean routine = false;
            if (reportType == 1)
                routine = true;
            copyReportTaskSendFiles(operationId, taskKey, reportSendId, routine, taskReportId, reportStartDate, reportLevel, processKey, phaseNo);

        }
    }

    /**
     * Refreshes the attached movie copies for every report of every task in the operation. The
     * first IOException ends the whole pass and is only logged, so later tasks keep their previous
     * copies.
     */
    public void allCopyTaskAttachedMovieFileToCache(long operationId, long contentId, OperationDto od) {
        try {

            List<TaskDto> taskList = mOperationLogic.getOperationTask(operationId);

            for (TaskDto t : taskList) {

                List<TaskReportDto> trLst = mOperationLogic.getTaskReportByTaskKey(t.taskKey);

                for (TaskReportDto tr : trLst) {
                    // Routine operations copy by report id and start date, others by report level
                    // and the task's process key and phase.
                    if (od.reportType == 1) {
                        copyRoutineTaskReportAttachedMovie(operationId, contentId, tr.taskKey, tr.taskReportId, tr.reportStartDate);
                    } else {
                        copyTaskAttachedMovie(operationId, contentId, t.taskKey, tr.taskReportLevel, t.processKey, t.phaseNo);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "fileCopyToCacheAttachedDir error. ", e);
        }

    }

    /**
     * Mirrors the .mov/.mp4 files of one routine report into the content's attached directory.
     * date may be a String in yyyy-MM-dd HH:mm:ss form or a Date; any other type, including null,
     * returns without doing anything.
     */
    public void copyRoutineTaskReportAttachedMovie(long operationId, long contentId, String itemKey, int taskReportId, Object date) throws IOException {

        String strDate = "";

        if (date instanceof String) {
            strDate = DateTimeUtil.toString_yyyyMMddHHmmss_none(DateTimeUtil.toDate((String) date, "yyyy-MM-dd HH:mm:ss"));
        } else if (date instanceof Date) {
            strDate = DateTimeUtil.toString_yyyyMMddHHmmss_none((Date) date);
        } else {
            return;
        }

        String routineTaskPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(operationId, itemKey, taskReportId, strDate);
        File sourceTaskDirFile = new File(routineTaskPath);

        // If the source directory does not exist, the attached directory is left as it is.
        if (sourceTaskDirFile.exists()) {

            String routineTaskDirPath = ABVEnvironment.getInstance().getAttachedRoutineTaskReportDirPath(contentId, itemKey, taskReportId, strDate);

            // The target is deleted and recreated, so movies removed from the report also
            // disappear from the copy.
            FileUtil.delete(routineTaskDirPath);
            FileUtil.createNewDirectory(routineTaskDirPath);

            for (String fileName : sourceTaskDirFile.list()) {

                // Matches on the lowercased ending, so CLIP.MOV counts, as does any name ending in
                // mov or mp4 even without a dot.
                if (StringUtil.endsWithAny(fileName.toLowerCase(), "mov", "mp4")) {
                    FileUtil.copy(routineTaskPath + "/" + fileName, routineTaskDirPath + "/" + fileName, true);
                }
            }
        }
    }

    /**
     * Same mirroring for level-based reports. Process-based source and target paths are used only
     * when processKey is non-null and phaseNo is non-zero. phaseNo must not be null, because it is
     * unboxed for that test.
     */
    public void copyTaskAttachedMovie(long operationId, long contentId, String taskKey, int reportLevel, String processKey, Integer phaseNo) throws IOException {

        String taskReportDirPath = ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(operationId, taskKey, reportLevel);

        if (processKey != null && phaseNo != 0) {
            taskReportDirPath = ABVEnvironment.getInstance().getOperationDirectionOrContinuousReportDirPath(operationId, taskKey, reportLevel, processKey, phaseNo);
        }

        File sourceTaskDirFile = new File(taskReportDirPath);

        if (sourceTaskDirFile.exists()) {

            String attachedReportDirPath = ABVEnvironment.getInstance().getAttachedDirectionOrReportDirPath(contentId, taskKey, reportLevel);

            if (processKey != null && phaseNo != 0) {
                attachedReportDirPath = ABVEnvironment.getInstance().getAttachedDirectionOrReportDirPath(contentId, taskKey, reportLevel, processKey, phaseNo);
            }

            FileUtil.delete(attachedReportDirPath);

            FileUtil.createNewDirectory(attachedReportDirPath);

            for (String fileName : sourceTaskDirFile.list()) {

                if (StringUtil.endsWithAny(fileName.toLowerCase(), "mov", "mp4")) {

                    FileUtil.copy(taskReportDirPath + "/" + fileName, attachedReportDirPath + "/" + fileName, true);
                }

            }
        }
    }


    /**
     * Copies a report's directory into the send directory named by taskReportSendId, leaving a
     * copy of the files as they were at this call. Routine reports need reportStartDate in
     * yyyy-MM-dd HH:mm:ss form. Level reports switch to process-based paths under the same
     * processKey and phaseNo rule as copyTaskAttachedMovie.
     */
    public void copyReportTaskSendFiles(long operationId, String taskKey, int taskReportSendId, boolean isRoutine, int taskReportId, String reportStartDate, int reportLevel, String processKey, Integer phaseNo) throws IOException {

        String operationTaskReportDirPath = "";

        if (isRoutine) {

            String strDate = DateTimeUtil.toString_yyyyMMddHHmmss_none(DateTimeUtil.toDate(reportStartDate, "yyyy-MM-dd HH:mm:ss"));
            operationTaskReportDirPath = ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(operationId, taskKey, taskReportId, strDate);

        } else {
            operationTaskReportDirPath = ABVEnvironment.getInstance().getOperationTaskReportLevelDirPath(operationId, taskKey, reportLevel);

            if (processKey != null && phaseNo != 0) {
                operationTaskReportDirPath = ABVEnvironment.getInstance().getOperationDirectionOrContinuousReportDirPath(operationId, taskKey, reportLevel, processKey, phaseNo);
            }
        }

        File sourceTaskDirFile = new File(operationTaskReportDirPath);

        if (sourceTaskDirFile.exists()) {

            String TaskReportSendDirPath = ABVEnvironment.getInstance().getOperationTaskReportSendDirFilePath(operationId, taskKey, taskReportSendId);

            // insertOrUpdateTaskReport sets processKey and phaseNo only for reportType 3, so
            // routine reports keep the plain send path.
            if (processKey != null && phaseNo != 0) {
                TaskReportSendDirPath = ABVEnvironment.getInstance().getOperationContinuousTaskReportSendDirFilePath(operationId, taskKey, taskReportSendId, processKey, phaseNo);
            }

            // The send directory is cleared first, so a reused send id does not keep files from an
            // earlier copy.
            FileUtil.delete(TaskReportSendDirPath);
            FileUtil.createNewDirectory(TaskReportSendDirPath);

            for (String fileName : sourceTaskDirFile.list()) {

                // Every entry except one named reportSend is copied into the recreated target.
                if (!fileName.equals("reportSend")) {
                    FileUtil.copy(operationTaskReportDirPath + "/" + fileName, TaskReportSendDirPath + "/" + fileName, true);
                }
            }
        }
    }

    /**
     * Deletes one send directory on an AsyncTask and returns immediately. Failures are logged
     * inside the task and never reach the caller. Only the plain send path is used, not the
     * process-based one that copyReportTaskSendFiles may fill.
     */
    public void deleteReportTaskSendFiles(final long operationId, final String taskKey, final int taskReportSendId, final int reportLevel) throws IOException {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    FileUtil.delete(ABVEnvironment.getInstance().getOperationTaskReportSendDirFilePath(operationId, taskKey, taskReportSendId));
                } catch (Exception e) {
                    Logger.e(String.format("%s.deleteReportTaskSendFiles(%d, %s)", TAG, operationId, taskKey), e);
                }
                return null;
            }

        }.execute();


    }

    /**
     * Returns the string in column 0 of the cursor's first row, or null when the cursor is null or
     * empty. A non-null cursor is always closed here, so callers must not reuse it.
     */
    public String contentSchemeUriToFilePath(Cursor cursor) {

        String realPath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = 0;
                realPath = cursor.getString(column_index);
            }
            cursor.close();
        }

        return realPath;
    }

    /**
     * Maps the EXIF orientation tag of a photo to 90, 180 or 270 degrees, and to 0 for a missing
     * tag, normal orientation or any mirrored value. A tag that is not an integer throws
     * NumberFormatException. An unreadable file rethrows the IOException after printing it.
     */
    public int rotateBitmapOrientation(String photoFilePath) throws IOException {
        ExifInterface ei;

        try {
            ei = new ExifInterface(photoFilePath);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;

        }
        String orientationAttr = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orientation = orientationAttr != null ? Integer.parseInt(orientationAttr) : ExifInterface.ORIENTATION_NORMAL;

        int rotate = 0;

        // The result fits the rotate argument of rotateBitmapToImageFile.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }
        return rotate;
    }
}
