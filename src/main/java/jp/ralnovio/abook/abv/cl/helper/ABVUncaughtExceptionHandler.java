/*
 * Records crashes of the app into a report file under the cache directory, and later offers to
 * send that report or a zipped bundle of logs to support. One shared instance is used: init must
 * be called first, because it sets every file path and the errorReportFlg mode from the context's
 * resources. uncaughtException writes a stack trace and a memory and thread snapshot to the report
 * file, then passes the crash on to the previous default handler. On a later run, sendBugReport
 * finds that file and asks the user whether to send it. showLogExportDialog and sendLogFileToAcms
 * build a zip of logcat output, device info, debug info, the database and a directory tree.
 * errorReportFlg picks how reports are sent: 1 uploads through AcmsClient on a background thread,
 * 2 sends an e-mail with the report in the body, and 3 sends an e-mail with a password-protected
 * zip attached.
 */
package jp.ralnovio.abook.abv.cl.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.nw.PCNetworkAdapter;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.DBConnector;
import jp.ralnovio.abook.abv.bl.data.DatabaseExporter;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.cl.util.RawResourceUtil;
import jp.ralnovio.abook.abv.launcher.android.LogFileProvider;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ProgressDialogHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.adf.util.ArrayUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;
import jp.ralnovio.adf.util.TreeUtil;

import net.lingala.zip4j.exception.ZipException;

/**
 * エラー発生時の動作
 */
public class ABVUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private final String TAG = "ABVUncaughtExceptionHandler";
    /**
     * Eagerly created when the class loads. Because of that, the mDefaultHandler field initializer
     * runs before anyone can register this instance, so it holds whatever default handler was
     * installed before it.
     */
    private static ABVUncaughtExceptionHandler instance = new ABVUncaughtExceptionHandler();
    /**
     * Set by init. Used for resources and strings, including from background threads and dialog
     * listeners.
     */
    private Context mContext;
    /**
     * Holds the dialog most recently shown by sendBugReport or showLogExportDialog. The click
     * listeners dismiss through this field, not through their dialog parameter.
     */
    private AlertDialog alertDialog;
    /**
     * Raw logcat dump. It exists only while makeLogFile is building the zip, and is deleted before
     * and after.
     */
    private String mLogPath;
    /**
     * Zip bundle produced by makeLogFile and sent by exportSend or sendLogFileToAcms.
     */
    private String mLogZipPath;
    /**
     * Text file holding the app info and device info, so both reach the zip.
     */
    private String mLogDeviceInfoPath;
    /**
     * Crash report. Its existence alone is what makes sendBugReport ask the user. It is written by
     * uncaughtException and onLowMemory.
     */
    private String logUncaughtErrorPath;
    /**
     * Output of getDebugInfo, written as its own file during log export.
     */
    private String logDebugInfoPath;
    /**
     * Heap dump, written only when the resource flag R.bool.hprof is true.
     */
    private String logHProfPath;
    /**
     * Password-protected zip of the crash report, built only in mode 3 of sendBugReport.
     */
    private String logUncaughtErrorEncPath;
    /**
     * Read from an integer resource in init. Values 1, 2 and 3 select the send channel; any other
     * value makes both switches send nothing.
     */
    private int errorReportFlg;
    /**
     * Filename pattern for app log files. Only the part before "%s" is used, as a path prefix to
     * match files in the log folder.
     */
    private String appLogPath;
    /**
     * ANR trace file, added to the log bundle only when it exists and can be read.
     */
    private String tracePath = "/data/anr/traces.txt";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads the class. Background tasks post their error toasts through it.
     */
    private Handler handler = new Handler();

    //タスク終了時のハンドラ.
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Source of the login ID, session ID and server URL path used for uploads, zip passwords and
     * app info.
     */
    protected ABVDataCache cache = ABVDataCache.getInstance();

    /**
     * Private, so the instance in the static field is the only one.
     */
    private ABVUncaughtExceptionHandler(){}

    /**
     * Returns the single shared instance. init must still be called on it before any other method.
     */
    public static ABVUncaughtExceptionHandler getInstancer(){

        return instance;
    }

    /**
     * Builds every path from the cacheDirectory of ABVEnvironment. For example, a cache directory
     * of "/c" gives "/c/log/ExportLog.log" and "/c/ExportLog.zip". If this is skipped, the paths
     * stay null and the File and PrintWriter constructors below fail.
     */
    public void init(Context context){
        mContext = context;
        mLogPath = ABVEnvironment.getInstance().cacheDirectory + "/log/ExportLog.log";
        mLogZipPath = ABVEnvironment.getInstance().cacheDirectory + "/ExportLog.zip";
        mLogDeviceInfoPath = ABVEnvironment.getInstance().cacheDirectory + "/log/deviceInfo.txt";
        logUncaughtErrorPath = ABVEnvironment.getInstance().cacheDirectory + "/log/UncaughtErrReport.txt";
        logDebugInfoPath = ABVEnvironment.getInstance().cacheDirectory + "/log/debugInfo.txt";
        logHProfPath = ABVEnvironment.getInstance().cacheDirectory + "/log/UncaughtErrReport.hprof";
        logUncaughtErrorEncPath = ABVEnvironment.getInstance().cacheDirectory + "/UncaughtErrReport.zip";
        appLogPath = ABVEnvironment.getInstance().cacheDirectory + "/log/appLogcat_%s.log";
        // Stored once here. Changing the resource needs a new init call to take effect.
        errorReportFlg = mContext.getResources().getInteger(R.integer.error_report_flg);
    }

    /**
     * Runs on the crashing thread. The file steps are wrapped so that a failure while writing the
     * report still reaches the hand-off to mDefaultHandler at the end.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        PrintWriter writer = null;
        try {
            Logger.e(TAG, "uncaughtException", ex);

            // The age check only adds a log line. For example, a report modified 10,000 ms ago
            // gives diff 10000, which is below 15000, so the message is logged; nothing else
            // changes.
            long lastTime = 0;
            long now = 0;
            File file = new File(logUncaughtErrorPath);
            if (file.exists()) {
                lastTime = file.lastModified();
                now = System.currentTimeMillis();
                long diff = now - lastTime;

                // 前回のエラーから15秒以内の場合はログに出力する
                if (diff < 15000) {
                    Logger.e(TAG, "last error is so near that we cancel restart. lastTime=%tT, diff=%dmsec", lastTime, diff);
                }
            }

            // The log folder may not exist yet on the first crash, so it is created before opening
            // the writer.
            FileUtil.createParentDirectory(logUncaughtErrorPath);
            // PrintWriter truncates an existing file, so only the latest crash is kept.
            writer = new PrintWriter(logUncaughtErrorPath);
            ex.printStackTrace(writer);
            // Two blank lines separate the stack trace from the memory and thread snapshot.
            writer.print("\n\n" + getDebugInfo());

            // The optional heap dump throws IOException on failure, which is caught below like the
            // file errors.
            if (mContext.getResources().getBoolean(R.bool.hprof)) {
                Debug.dumpHprofData(logHProfPath);
            }

        } catch (FileNotFoundException e) {
            Logger.e(TAG, "uncaughtException", e);
        } catch (IOException e) {
            Logger.e(TAG, "uncaughtException", e);
        } finally {
            // Closing in finally flushes the buffered trace even when the heap dump throws.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {}
            }
        }

        // Called after the report is closed, so the platform's normal crash handling runs with the
        // file already on disk.
        mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Builds a plain text snapshot: native heap sizes, allocation counters for the current thread,
     * Runtime memory figures, the stack of every live thread, and the downloader's map. It is
     * shared by the crash report, onLowMemory and makeLogFile.
     */
    private String getDebugInfo() {
        @SuppressWarnings("deprecation")
        StringBuffer sb = new StringBuffer()
                .append("getNativeHeapAllocatedSize=" + Debug.getNativeHeapAllocatedSize() + "\n")
                .append("getNativeHeapFreeSize=" + Debug.getNativeHeapFreeSize() + "\n")
                .append("getNativeHeapSize=" + Debug.getNativeHeapSize() + "\n")
                .append("getThreadAllocCount=" + Debug.getThreadAllocCount() + "\n")
                .append("getThreadAllocSize=" + Debug.getThreadAllocSize() + "\n")
                .append("getThreadGcInvocationCount=" + Debug.getThreadGcInvocationCount() + "\n")
                .append("totalMemory=" + Runtime.getRuntime().totalMemory() + "\n")
                .append("freeMemory=" + Runtime.getRuntime().freeMemory() + "\n")
                .append("maxMemory=" + Runtime.getRuntime().maxMemory() + "\n")
                .append("\n[threads]" + "\n");

        // getAllStackTraces captures the live threads at this moment. Each thread's stack is then
        // fetched again below, so the two can differ slightly.
        Set<Thread> set = Thread.getAllStackTraces().keySet();
        Thread[] trds = set.toArray(new Thread[set.size()]);
        for (Thread thread : trds) {
            sb.append("thread id=" + thread.getId() + "\n");
            sb.append("thread name=" + thread.getName() + "\n");
            for (StackTraceElement ste : thread.getStackTrace()) {
                sb.append(ste + "\n");
            }
            sb.append("\n");
        }

        // Appends the current download state from ContentDownloader to help relate crashes to
        // downloads.
        sb.append("DownloaderInfo:"+ ContentDownloader.getInstance().getDownloadMapForDebug() + "\n");

        return sb.toString();
    }

    /**
     * 取得したエラーレポートを設定に沿って送信する
     */
    public void sendBugReport(final Activity act) {
        // Without a report file there is nothing to send, so no dialog is shown.
        final File bugFile = new File(logUncaughtErrorPath);
        if (!bugFile.exists()) {
            return;
        }

        // The preference defaults to true, so reports are offered unless the user switched them
        // off.
        if (!PreferenceUtil.get(act, "errorSendEnable", true)) {//エラー送信が無効の場合
            return; //BugReportを表示しない
        }

        ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(act, R.string.bug_report);
        dialog.setMessage(R.string.BUG_REPORT);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int which) {
                alertDialog.dismiss();

                try {
                    // Each branch handles the report file differently. Case 1 leaves deletion to
                    // sendToAcms after a successful upload. Case 2 reads the file into the mail
                    // body before deleting it. Case 3 zips it with a password, attaches the zip,
                    // and then deletes the plain file.
                    switch (errorReportFlg) {
                        case 1:
                            sendToAcms(act, bugFile);
                            break;
                        case 2:
                            sendMail(act, bugFile, false, false);
                            bugFile.delete();
                            break;
                        case 3:
                            final String loginId = cache.getMemberInfo().loginId;
                            final String password = "ABook+";
                            // The zip password is derived by SecurityUtil from the login ID and a
                            // fixed string. makeLogFile derives it the same way, so both zips open
                            // with the same password.
                            String pw = SecurityUtil.getOutZipPassword(loginId, password);
                            FileUtil.saveZip(logUncaughtErrorEncPath, pw, bugFile.getAbsolutePath());
                            sendMail(act, new File(logUncaughtErrorEncPath), false, true);
                            bugFile.delete();
                            break;
                    }

                } catch (Exception e) {
                    // An exception here comes from mail or zip setup. It happens before the delete
                    // call in that branch, so the report stays and is offered again.
                    Logger.e(TAG, "sendToAcms error.", e);
                    ABVToastUtil.showMakeText(act, mContext.getResources().getString(ErrorCode.E107.resId), Toast.LENGTH_SHORT);
                }
            }
        });

        dialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining discards the report, so it will not be asked about again.
                bugFile.delete();
            }
        });
        // Stored so the positive listener, which dismisses through the field, can reach this
        // dialog.
        alertDialog = dialog;
        alertDialog.show();
    }

    /**
     * ACMSにエラーレポートを送信する。
     */
    private void sendToAcms(final Activity act, final File sendfile) {

        // 送信処理を別スレッドで行う.
        CommonExecutor.execute(new Runnable() {

            // Runs on CommonExecutor, so the caller returns at once. Success or failure is known
            // only inside this task.
            @Override
            public void run() {

                try {
                    String deviceId = null;
                    String androidId = null;

                    // deviceIdType 0 sends the stored ID as deviceId; any other value sends it as
                    // androidId. The other argument stays null.
                    if(ABVEnvironment.getInstance().deviceIdType == 0){
                        deviceId = ABVEnvironment.getInstance().deviceId;
                    }else{
                        androidId = ABVEnvironment.getInstance().deviceId;
                    }

                    // Uploads with the session ID, the file, the version name, a fixed "3" and the
                    // two IDs. The server URL comes from the cache.
                    AcmsMessageJSON response = AcmsClient.getInstance(cache.getUrlPath(), new PCNetworkAdapter())
                            .uploadLogFile(cache.getMemberInfo().sid,
                                    sendfile,
                                    mContext.getString(R.string.version_name),
                                    String.valueOf(3),
                                    androidId,
                                    deviceId);

                    Logger.d(TAG, " status=" + response.httpStatus +
                            " message=" + StringUtil.join(",", response.errorMessage));

                    // Any status other than 200 is turned into an exception, so it goes through
                    // the same catch, and the file is kept, as with network errors.
                    if (response.httpStatus != 200) {
                        throw new AcmsException(ABVExceptionCode.S_E_ACMS_0001, response);
                    }

                    // The file is removed only after a confirmed upload. This applies to both the
                    // crash report and the log zip.
                    sendfile.delete();

                } catch (Exception e) {
                    Logger.e(TAG, "sendToAcms error", e);
                    // This code runs on a background thread, so the toast is posted to the
                    // handler's looper thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ABVToastUtil.showMakeText(act, mContext.getResources().getString(ErrorCode.E107.resId), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent to the configured report address. isSendLog picks the subject
     * and isEncFile picks attach or inline. The callers use (false, false) for a plain crash
     * report, (false, true) for an encrypted crash report, and (true, true) for log export.
     */
    private void sendMail(final Activity activity, final File file, final boolean isSendLog, final boolean isEncFile) throws IOException {

        final String addresses[] = { mContext.getString(R.string.error_report_email) };

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);

        if (isSendLog) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString( R.string.sendlog_email_subject ));
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString( R.string.error_email_subject ));
        }

        StringBuffer stringBuffer = new StringBuffer();
        // Starts with the text meant for an attachment and switches to the no-attachment text when
        // the file goes inline.
        int bodyText = R.string.sendlog_email_text;
        if (!isEncFile) {
            bodyText = R.string.sendlog_email_text_no_attachment;
        }

        // Body order: intro text, app info, a prompt followed by blank parentheses for the user to
        // fill in, then device info.
        stringBuffer.append(mContext.getString(bodyText))
                .append("\n\n")
                .append(getAppInfo(activity))
                .append("\n\n")
                .append(mContext.getString(R.string.complementary))
                .append("\n(                                                                                      )\n\n")
                .append(getDeviceInfo())
                .append("\n\n");

        if (isEncFile) {
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString());
            // The URI carries only the file name under the package's ".logfileprovider" authority,
            // so the file must be reached by name through LogFileProvider.
            Uri uri = Uri.parse("content://" + mContext.getApplicationContext().getPackageName() + ".logfileprovider" + "/" + file.getName());
            // The expiry set next is a static field on LogFileProvider, so each send resets it for
            // every URI that provider serves.
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            //10分後に無効となるuriとする
            LogFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, 10);
        } else {
            intent.setType("text/html");
            // Reads the whole report into memory and appends it after the body, because nothing is
            // attached in this branch.
            String logData = FileUtil.readTextFile(file.getAbsolutePath());
            //ファイルを添付しない場合は、レポート内容をメールBODYに追記する。
            intent.putExtra(Intent.EXTRA_TEXT, stringBuffer.toString() + "\n\n" + logData);
        }

        // Request code 100 comes back to the activity's onActivityResult when the chooser closes.
        activity.startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.chose_mail_soft)), 100);
    }

    /**
     * Three lines: login ID, app name, and version name followed by the git hash in parentheses.
     * It is used in mail bodies and in the device info file.
     */
    private StringBuffer getAppInfo(Activity activity) {
        return new StringBuffer()
                .append("loginId: ")
                .append(cache.getMemberInfo().loginId)
                .append("\n")
                .append(mContext.getString(R.string.app_name_info))
                .append(": ")
                .append(mContext.getString(R.string.app_name))
                .append("\n")
                .append(mContext.getString(R.string.app_version_info))
                .append(": ")
                .append(mContext.getString(R.string.version_name)+ "(" + RawResourceUtil.getGitHash(activity) + ")");
    }

    /**
     * Device details from Build, wrapped in start and end markers so they stand out inside a mail
     * body or text file.
     */
    private StringBuffer getDeviceInfo() {
        StringBuffer sb = new StringBuffer();

        sb.append("===== device info [start] =====");
        sb.append("\nBOARD: " + Build.BOARD);
        sb.append("\nBOOTLOADER: " + Build.BOOTLOADER);
        sb.append("\nBRAND: " + Build.BRAND);

        // API 21 and above report the full ABI list joined by commas. Older devices fall back to
        // the two CPU_ABI fields.
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null) {
            sb.append("\nSUPPORTED_ABIS: " + ArrayUtil.join(Build.SUPPORTED_ABIS, ","));
        } else {
            sb.append("\nCPU_ABI: " + Build.CPU_ABI);
            sb.append("\nCPU_ABI2: " + Build.CPU_ABI2);
        }

        sb.append("\nDEVICE: " + Build.DEVICE);
        sb.append("\nDISPLAY: " + Build.DISPLAY);
        sb.append("\nFINGERPRINT: " + Build.FINGERPRINT);
        sb.append("\nHARDWARE: " + Build.HARDWARE);
        sb.append("\nHOST: " + Build.HOST);
        sb.append("\nID: " + Build.ID);
        sb.append("\nMANUFACTURER: " + Build.MANUFACTURER);
        sb.append("\nMODEL: " + Build.MODEL);
        sb.append("\nPRODUCT: " + Build.PRODUCT);
        sb.append("\nTAGS: " + Build.TAGS);
        sb.append("\nTIME: " + Build.TIME);
        sb.append("\nTYPE: " + Build.TYPE);
        sb.append("\nUNKNOWN: unknown");
        sb.append("\nUSER: " + Build.USER);
        sb.append("\nVERSION.CODENAME: " + Build.VERSION.CODENAME);
        sb.append("\nVERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL);
        sb.append("\nVERSION.RELEASE: " + Build.VERSION.RELEASE);
        sb.append("\nVERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        sb.append("\n===== device info [end] =====\n");

        return sb;
    }

    /**
     * 操作ログ出力確認ダイアログ
     */
    public void showLogExportDialog(final Activity act) {

        // On yes, the progress popup is shown and logExport only queues the work. The database
        // vacuum therefore runs on this thread while the export proceeds in the background, and
        // the background task closes the popup.
        ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(act, R.string.export_log_title);
        dialog.setMessage(R.string.export_log_message);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int which) {
                try {
                    ProgressDialogHelper.showProgressPopup(act, true);

                    logExport(act);

                    AbstractDao.getDao(AbstractDao.class).vacuum();

                } catch (Exception e) {
                    // A failure to start the export or to vacuum shows the E107 toast and closes
                    // the popup here. The return skips the dismiss call below.
                    Logger.e(TAG, "sendToAcms error.", e);
                    ABVToastUtil.showMakeText(act, mContext.getResources().getString(ErrorCode.E107.resId), Toast.LENGTH_SHORT);
                    ProgressDialogHelper.closeProgressPopup();
                    return;
                }
                alertDialog.dismiss();
            }
        });

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog; no files are touched.
                alertDialog.dismiss();
            }
        });
        alertDialog = dialog;
        alertDialog.show();

    }

    /**
     * Runs exportSend on CommonExecutor after a 500 ms pause. The progress popup is closed after
     * success or failure, and errors are shown as a toast posted through the handler.
     */
    private void logExport(final Activity act) {
        CommonExecutor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(500);

                    exportSend(act);

                } catch (Exception e) {
                    Logger.e(TAG, "logExport error.", e);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ABVToastUtil.showMakeText(act, mContext.getResources().getString(ErrorCode.E107.resId), Toast.LENGTH_SHORT);
                        }
                    });
                }
                // Reached after either outcome, because the catch does not return.
                ProgressDialogHelper.closeProgressPopup();
            }
        });
    }

    /**
     * ログファイルを作成し、設定に沿って送信する
     */
    private void exportSend(Activity activity) throws IOException, ZipException, NoSuchAlgorithmException{
        // The zip is rebuilt on every export. Mode 1 uploads it, and modes 2 and 3 both attach it
        // to an e-mail. Only in mode 3 is it password-protected, because makeLogFile sets a
        // password only for that mode. Other modes build the zip without sending it.
        makeLogFile(activity);

        switch (ABVUncaughtExceptionHandler.this.errorReportFlg) {
            case 1:
                sendToAcms(activity, new File(mLogZipPath));
                break;
            case 2:
                sendMail(activity, new File(mLogZipPath), true, true);
                break;
            case 3:
                sendMail(activity, new File(mLogZipPath), true, true);
                break;
        }

        // Only when debug logging is on, a copy of the zip is also placed in the shared download
        // folder. A failure there is only warned about.
        if (Logger.isDebugEnabled()) {
            try {
                DatabaseExporter.fileExport(mLogZipPath,"/sdcard/download/ExportLog.zip");
            } catch (Exception e) {
                Logger.w(TAG, "[exportSend]: fail send to /sdcard/download/");
            }
        }
    }

    /**
     * ログファイルをACMSに送信する
     * @return boolean trueならログファイル送信成功
     */
    public boolean sendLogFileToAcms(Activity activity) {
        // Returns true once the zip is built and the upload is queued. The upload runs
        // asynchronously, so true does not mean the server accepted it. Runtime exceptions are not
        // caught here.
        boolean result = false;

        if (activity == null) {
            Logger.i(TAG, "[sendLogFileToAcms]: Fail. Activity is null");
            return false;
        }

        try {
            makeLogFile(activity);
            sendToAcms(activity, new File(mLogZipPath));
            result = true;
        } catch (IOException e) {
            Logger.w(TAG, "[sendLogFileToAcms]: IOException:" + e.getMessage());

        } catch (ZipException e) {
            Logger.w(TAG, "[sendLogFileToAcms]: ZipException:" + e.getMessage());

        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, "[sendLogFileToAcms]: NoSuchAlgorithmException:" + e.getMessage());
        }

        return result;
    }


    /**
     * Clears old output, dumps logcat, writes the info files, gathers every file to include, zips
     * them into mLogZipPath, and removes the raw logcat dump. The info files, debug file and tree
     * file stay on disk.
     */
    private void makeLogFile(Activity activity) throws IOException,
            ZipException, NoSuchAlgorithmException {

        //以前生成したファイルをすべて削除
        FileUtil.delete(mLogPath);
        FileUtil.delete(mLogZipPath);

        final String cmd = "logcat";

        final ArrayList<String> cmdlist = new ArrayList<String>();
        cmdlist.add(cmd);
        // -d makes logcat print its buffer and exit, so saveProcessOut can read the output to the
        // end. threadtime adds date, time, PID and TID to each line.
        cmdlist.add("-d");      // ログを出力して終了
        cmdlist.add("-v");
        cmdlist.add("threadtime");   // ログのフォーマットを指定

        FileUtil.createParentDirectory(mLogPath);
        Process process = Runtime.getRuntime().exec(cmdlist.toArray(new String[cmdlist.size()]));

        FileUtil.saveProcessOut(process, mLogPath);

        final String password;

        // Only mode 3 gets a password. Otherwise null is passed as-is to saveZip.
        if (errorReportFlg == 3) {
            password = SecurityUtil.getOutZipPassword(cache.getMemberInfo().loginId, "ABook+");
        } else {
            password = null;
        }

        //アプリ情報と端末情報をファイルに出力する。
        FileUtil.createFile(mLogDeviceInfoPath,getAppInfo(activity)+"\n\n"+getDeviceInfo().toString());

        //デバックログも別ファイルとする.
        FileUtil.createFile(logDebugInfoPath, getDebugInfo());

        ArrayList<String> fileList = new ArrayList<String>();
        fileList.add(this.mLogPath);
        fileList.add(this.mLogDeviceInfoPath);
        fileList.add(this.logDebugInfoPath);

        // The crash report and heap dump are included only when they exist with non-zero size.
        if (FileUtil.hasSize(logUncaughtErrorPath)) {
            fileList.add(logUncaughtErrorPath);
        }

        if (FileUtil.hasSize(logHProfPath)) {
            fileList.add(logHProfPath);
        }

        //Add AnrLog. IOException or NullPointerException or Exception
        if (FileUtil.exists(tracePath)) {
            try {
                String anr = FileUtil.readTextFile(tracePath);
                if (anr != null) {
                    fileList.add(tracePath);
                }
            } catch (Exception e) {
                Logger.w(TAG, "ANR file read failed. " + e.toString());
            }
        }
        //アプリケーション出力ログ
        String strArray[] = appLogPath.split("%s");
        File rootFolder = new File(FileUtil.getParentPath(appLogPath));
        File[] files = FileUtil.getChildFiles(rootFolder);
        // The child list is guarded against null, so a missing log folder simply adds no app logs.
        if(files != null){
            for (File file : files) {
                if(file.length() > 0){
                    if(file.getAbsolutePath().startsWith(strArray[0])){
                        fileList.add(file.getAbsolutePath());
                    }
                }
            }
        }

        //DBファイルも同梱する
        fileList.add(DBConnector.getInstance().getDatabase().getPath());

        //ディレクトリとファイルの一覧を取得する
        String treeString = TreeUtil.getTreePrint(new File(ABVEnvironment.getInstance().rootDirectory).getParent());
        // Prints the directory tree starting from the parent of rootDirectory, writes it to
        // tree.txt inside rootDirectory, and adds it only if the file now exists. This comes after
        // the database file path has been added to the list.
        final String treeFileName = ABVEnvironment.getInstance().rootDirectory+"/tree.txt";
        FileUtil.createFile(treeFileName,treeString);

        if (FileUtil.exists(treeFileName)) {
            fileList.add(treeFileName);
        } else {
            Logger.w(TAG, "[exportSend]: fail make treeFile");
        }

        // Zips every collected path into mLogZipPath. The raw logcat file is then deleted, since
        // its content is now inside the zip.
        FileUtil.saveZip(mLogZipPath, password, fileList.toArray(new String[0]));

        //Logファイルは削除
        FileUtil.delete(mLogPath);
    }

    /**
     * onLowMemory
     */
    public void onLowMemory() {

        // Overwrites the crash report file with a low-memory marker and a debug snapshot, so the
        // next sendBugReport call will offer it. Any exception is only logged.
        PrintWriter writer = null;
        try {

            writer = new PrintWriter(logUncaughtErrorPath);
            writer.print("----------- onLowMemory ---------");
            writer.print("\n\n" +getDebugInfo());

            if (mContext.getResources().getBoolean(R.bool.hprof)) {
                Debug.dumpHprofData(logHProfPath);
            }

        } catch (Exception e) {
            Logger.e(TAG, "onLowMemory", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {}
            }
        }
    }
}
