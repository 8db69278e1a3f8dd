/*
 * Shows an OZ report form so a work report can be filled in or previewed. onCreate reads the
 * report's identity from the launching Intent and decides which buttons to show. It then finds the
 * report file through OzdFileHelper and opens a native viewer with a '#'-separated option string
 * from getParameter, which includes the PDF export options built by getSaveParam. Confirming save
 * or temp-save exports the form silently as ozd under a temp name and moves it onto the saved name
 * before doProcess runs. A PDF export from the viewer's toolbar comes back through the command
 * listener and is shared by sendPDF.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.PDFFileProvider;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ProgressDialogHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.helper.OzdFileHelper;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import oz.api.OZReportAPI;
import oz.api.OZReportCommandListener;
import oz.api.OZReportViewer;

public class CheckOZDViewActivity extends ABVContentViewActivity {
    private final static String TAG = "CheckOZDViewActivity";
    /**
     * Static, so once a load succeeds, later instances of this activity in the same process skip
     * System.loadLibrary; it is set only in loadLibrary.
     */
    private static boolean mIsViewerLoad;	// ozrv library is loaded
    private static boolean mIsSkiaLoad;	//skia_android
    private OZReportViewer mOzReportViewer;
    private String mOzFilePath;

    private String mOzFileName;	//with extension
    private String mOzdFileName;
    private String mSaveOzdFileName;
    private String mSaveOzdTempFileName;
    /**
     * 20 * 1024 * 1024 bytes; sendPDF shares no PDF larger than this.
     */
    private static final long MAX_PDF_SIZE = 20971520;	//20MB

    /**
     * Read from the "localSave" extra and used here only to decide whether the temp-save button is
     * visible.
     */
    boolean mLocalSave = false;	//for save

    private String mReportFileName;
    private int mTaskReportId;
    private String mReportStartDate;
    private boolean mReadOnlyFlg;
    private int mTaskReportLevel;
    private String mProcessKey;
    private Integer mPhaseNo;
    /**
     * Result of OzdFileHelper.checkOzFilePath; in editable mode outside a process phase it decides
     * whether the delete button is shown. It stays false in read-only mode.
     */
    boolean mIsOzFilePath;
    /**
     * Written by tempSaved and read right after it by the save-confirm handler, which stops before
     * doProcess when this is true.
     */
    private boolean mTempSaveFailed;

    /**
     * Held so listener inner classes can pass this activity as the toast context.
     */
    private final Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ozd_webview);

        readingLogFlg = false;	//no reading log

        final Intent intent = getIntent();
        this.contentId = intent.getLongExtra("contentId", -1);
        mOperationId = intent.getLongExtra("operationId", -1);
        mTaskKey = intent.getStringExtra("taskKey");
        mReadOnlyFlg = intent.getBooleanExtra("readOnlyFlg", false); // true : read-only report
        mTaskReportId = intent.getIntExtra("taskReportId", 0);
        mReportStartDate = intent.getStringExtra("reportStartDate");
        mReportFileName = intent.getStringExtra("fileName");
        mTaskReportLevel = intent.getIntExtra("taskReportLevel", 0);
        mProcessKey = intent.getStringExtra("processKey");
        // Autoboxed from getIntExtra, so it is never null; the checks mPhaseNo != 0 unbox it and
        // compare it with zero.
        mPhaseNo = intent.getIntExtra("phaseNo", 0);

        final TextView titleTextView = (TextView) findViewById(R.id.tv_title);// 报表的标签
        mLocalSave = intent.getBooleanExtra("localSave", false); //whether the temporary save button is shown
        mAddReport = intent.getBooleanExtra("addReport", true);

        final Button btnOperationHome = (Button) findViewById(R.id.btn_operation_home);
        final Button btnClose = (Button) findViewById(R.id.btn_close);
        final Button btnTempSave = (Button) findViewById(R.id.btn_temp_save);	//Temporarily save
        final Button btnSave = (Button) findViewById(R.id.btn_save);		// save button
        final Button btnDelete = (Button) findViewById(R.id.btn_delete);	// Deleted buttons

        //set report title
        String named;
        // Every PatternStringUtil lookup passes the user's resourcePatternType preference,
        // defaulting to 0, so all labels use the same wording pattern.
        String title = PatternStringUtil.patternToString(getApplicationContext(), R.string.work_report, (Integer) getUserPref("resourcePatternType", 0));
        // Read-only mode leaves only Close visible and skips the file check below.
        if (mReadOnlyFlg == true) {
            named = PatternStringUtil.patternToString(getApplicationContext(), R.string.title_preview, (Integer) getUserPref("resourcePatternType", 0));

            btnClose.setVisibility(View.VISIBLE);	//Display
            btnOperationHome.setVisibility(View.GONE);	// hide
            btnTempSave.setVisibility(View.GONE);	// hide
            btnDelete.setVisibility(View.GONE);	// hide
            btnSave.setVisibility(View.GONE);	// hide
        } else {
            named = PatternStringUtil.patternToString(getApplicationContext(), R.string.title_input, (Integer) getUserPref("resourcePatternType", 0));

            // When a report is being added, Close takes the place of the operation-home button;
            // otherwise home is shown and Close is hidden. The save button keeps its layout
            // visibility in this branch.
            btnOperationHome.setVisibility(mAddReport ? View.GONE : View.VISIBLE);
            btnClose.setVisibility(mAddReport ? View.VISIBLE : View.GONE);
            btnTempSave.setVisibility(mLocalSave ? View.VISIBLE : View.GONE);

            mIsOzFilePath = OzdFileHelper.checkOzFilePath(mOperationId, mTaskKey, mTaskReportId, mReportStartDate, mReportFileName, mTaskReportLevel, mProcessKey, mPhaseNo);
            // Delete is hidden when a process key is set and the phase is non-zero; a key with
            // phase 0 still falls through to the file check.
            if (mProcessKey != null && mPhaseNo != 0) {
                btnDelete.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(mIsOzFilePath ? View.VISIBLE : View.GONE);
            }
        }

        // The two labels are joined with no separator, for example the work-report label followed
        // by the preview label.
        titleTextView.setText(title + named);

        // 作業ホームボタン
        btnOperationHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        // 閉じるボタン
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelConfirmAlert();
            }
        });
        // 一時保存ボタン
        btnTempSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which button opened the dialog, because the shared positive handler in
                // showSaveConfirmAlert branches on mButtonStatus.
                mButtonStatus = R.id.btn_temp_save;

                showSaveConfirmAlert(
                        PatternStringUtil.patternToInt(getApplicationContext(), R.string.temp_save, (Integer) getUserPref("resourcePatternType", 0)),
                        PatternStringUtil.patternToInt(getApplicationContext(), R.string.temp_save_info, (Integer) getUserPref("resourcePatternType", 0)));

            }
        });
        // 保存ボタン
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonStatus = R.id.btn_save;
                int msgInt = PatternStringUtil.patternToInt(getApplicationContext(), R.string.save_info, (Integer) getUserPref("resourcePatternType", 0));
                // Inside a process phase, the save confirmation shows the temp-save message
                // instead of the normal save message.
                if (mProcessKey != null && mPhaseNo != 0) {
                    msgInt = PatternStringUtil.patternToInt(getApplicationContext(), R.string.temp_save_info, (Integer) getUserPref("resourcePatternType", 0));
                }
                showSaveConfirmAlert(
                        PatternStringUtil.patternToInt(getApplicationContext(), R.string.save, (Integer) getUserPref("resourcePatternType", 0)),
                        msgInt);
            }
        });
        // 削除ボタン
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonStatus = R.id.btn_delete;
                showSaveConfirmAlert(
                        PatternStringUtil.patternToInt(getApplicationContext(), R.string.delete, (Integer) getUserPref("resourcePatternType", 0)),
                        PatternStringUtil.patternToInt(getApplicationContext(), R.string.delete_info, (Integer) getUserPref("resourcePatternType", 0)));
            }
        });

        // A null path means no report file could be resolved, and the error dialog below is shown;
        // its OK button cancels the report and finishes.
        mOzFilePath = OzdFileHelper.getOzFilePath(mOperationId, contentId, mTaskKey, mTaskReportId, mReportStartDate, mReportFileName, mTaskReportLevel, mProcessKey, mPhaseNo);
        Logger.i(TAG, "********mOzFilePath = %s" + mOzFilePath);

        if(mOzFilePath == null)
        {
            ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, getResources().getString(R.string.error));
            dialog.setMessage(getResources().getString(R.string.msg_ozd_file_could_not_opened));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ozdCancelProcess();
                    finishActivity();
                }
            });

            showAlertDialog(dialog);
            // Returning here leaves the file name fields unset and creates no viewer.
            return;
        }

        File ozFile = new File(mOzFilePath);
        mOzFileName = ozFile.getName();
        // The export name and the temp name both come from the report's file name; for example, if
        // getSaveOzFileName gives "r1.ozd", the temp name is "r1_tmp.ozd".
        mSaveOzdFileName = OzdFileHelper.getSaveOzFileName(mReportFileName);
        mOzdFileName = mSaveOzdFileName;
        mSaveOzdTempFileName = FileUtil.getFilenameWithoutExt(mSaveOzdFileName) + "_tmp.ozd";

        // On failure only a toast is shown and the activity stays open, so later exports find
        // mOzReportViewer null.
        if(!loadOzdDocument(ozFile)) {
            ABVToastUtil.showMakeText(this, "OZD Load Fail", Toast.LENGTH_LONG);
            return;
        }
    }

    /**
     * Disposes any existing viewer first so that only one native viewer is attached to the layout,
     * then opens a new one with fresh options.
     */
    private boolean loadOzdDocument(File ozFile) {
        // dispose viewer
        if (mOzReportViewer != null) {
            mOzReportViewer.dispose();
            mOzReportViewer = null;
        }

        // get parameter for open viewer
        String param = getParameter(ozFile);
        // open viewer
        boolean isOpen = openViewer(param);
        return isOpen;
    }

    /**
     * Builds the option string the viewer is created with, using '#' as the separator. A path
     * containing "ozd" opens that file directly; otherwise the form is loaded by name, with
     * mOzFileName taken from the parent directory, and server forms are turned off. The export,
     * toolbar and input-event options are added in both cases.
     */
    private String getParameter(File ozfile) {
        String paramStr = "";
        // indexOf matches "ozd" anywhere after the first character, directory names included; a
        // match only at index 0 takes the else branch.
        if (ozfile.getPath().indexOf("ozd") > 0) {
            paramStr = "connection.openfile=" + ozfile.getPath() + "#";
        } else {
            paramStr = "connection.formfromserver=false#";
            paramStr += "connection.reportname=" + mOzFileName + "#";
            paramStr += "repository_agent.local.root_path=" + ozfile.getParent() + "#";
        }

        paramStr += "viewer.exportcommand=true#";     // to use export command,
        paramStr += getSaveParam("pdf");    // the toolbar's PDF export goes to the content cache, where sendPDF reads it
        paramStr += "toolbar.etc=false#";    // to hide etc menu
        paramStr += "eform.inputeventcommand=true#";    // to use input event command

        paramStr += "eform.imagepicker_camera_show_choose_button=true#";    // set this option in case of that user selects file from file dialog.

        return paramStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the viewer only when one exists; super is not called.
        if (mOzReportViewer != null) {
            mOzReportViewer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private boolean openViewer(String param) {
        boolean isOpen = false;
        // loadLibrary runs only while either flag is false, and it returns true only after both
        // flags are set.
        if (mIsSkiaLoad && mIsViewerLoad || loadLibrary()) {
            if (mIsSkiaLoad && mIsViewerLoad) {
                // The final "#" argument tells the viewer how to split param, and it matches the
                // separator used by getParameter.
                mOzReportViewer = OZReportAPI.createViewer(
                        (ViewGroup) findViewById(R.id.ozd_layout),
                        new OZReportCommandListenrEx(), param, "#");
                // The report counts as opened only when the viewer exists and has a document.
                if (mOzReportViewer != null && mOzReportViewer.Document() != null) {
                    isOpen = true;

                    if (mReadOnlyFlg) {
                        mOzReportViewer.Script("disable_input_all");   //Report is read-Only(You can not edit)
                    }
                }
            } else {
                Logger.w(TAG, "failed to get library for OZD");
            }
        }
        return isOpen;
    }

    /**
     * Loads skia_android before ozrv and stops at the first failure. The flag for that library
     * stays false, so the next openViewer tries again. Catching Throwable covers
     * UnsatisfiedLinkError, which is an Error and not an Exception.
     */
    private boolean loadLibrary() {
        if (!mIsSkiaLoad) {
            try {
                System.loadLibrary("skia_android");	//skia
                mIsSkiaLoad = true;
            } catch (Throwable e) {
                Logger.e(TAG, "[loadLibrary]:skia_android:", e);
                return false;
            }
        }
        if (!mIsViewerLoad) {
            try {
                System.loadLibrary("ozrv");		//viewer
                mIsViewerLoad = true;
            } catch (Throwable e) {
                Logger.e(TAG, "[loadLibrary]:ozrv:", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Receives viewer commands enabled by viewer.exportcommand in getParameter. A PDF export is
     * shared through PDFFileProvider; other exports are only logged here.
     */
    private class OZReportCommandListenrEx extends OZReportCommandListener {
        @Override
        public void OZExportCommand(String sCmd, String sValue, String sTarget, String sPath, String sType)
        {
            final String tag = "OZExportCommand";
            Logger.i(tag, String.format("%s %s %s %s", sValue, sTarget, sPath, sType));
            // The target is compared case-insensitively; a failure while looking up the content
            // info or sharing is logged, and nothing is shared.
            if ("pdf".equalsIgnoreCase(sTarget)) {
                try {
                    sendPDF(ContentFileUtil.getDownloadedContentInfoJSON(contentId));
                } catch (Exception e) {
                    Logger.e(tag, "sendPDF failed.", e);
                }
            }
        }
    } // end of class

    /**
     * Returns export options that are silent, never prompt before overwriting, and use
     * mOzdFileName without its extension as the file name. Type "ozd" writes to the saved-ozd
     * directory and any other type writes to the content cache. For example, with "r1.ozd" and
     * "pdf" it yields export.filename=r1# and export.format=pdf#.
     */
    private String getSaveParam(String type) {
        StringBuilder includedParam = new StringBuilder();

        includedParam.append("export.mode=silent#");
        // mOzdFileName must already be set; onCreate sets it before loadOzdDocument reaches
        // getParameter.
        includedParam.append("export.filename=" + FileUtil.getFilenameWithoutExt(mOzdFileName)).append("#");

        if (type.equals("ozd")) {

            // ozd文件保存到已保存的ozd目录
            includedParam.append("export.path=" + ABVEnvironment.getInstance().getSavedOzdDirectoryPath(contentId, true)); //saved ozd directory
        } else {

            // Pdf文件路径为缓存路径
            includedParam.append("export.path=" + ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId)); //This is pdf path, it's cache directory
        }

        // The leading '#' ends the export.path option, which is appended without its own
        // separator.
        includedParam.append("#export.confirmsave=false#");
        includedParam.append("export.format=").append(type).append("#");

        return includedParam.toString();
    }

    /**
     * Runs the viewer's save script with the given options and returns true once the script has
     * been issued. With no viewer it shows a toast and returns false.
     */
    private boolean exportViewer(String param) {
        if (mOzReportViewer != null) {
            mOzReportViewer.ScriptEx("save", param, "#");

            return true;
        } else {
            Logger.w(TAG, "mOzReportViewer doesn't exist");
            ABVToastUtil.showMakeText(mContext, PatternStringUtil.patternToInt(getApplicationContext(), R.string.no_ozd_viewer, (Integer) getUserPref("resourcePatternType", 0)),
                    Toast.LENGTH_SHORT);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Releases the native viewer before the base class tears down, the same way
        // loadOzdDocument does before reopening.
        if (mOzReportViewer != null) {
            mOzReportViewer.dispose();
            mOzReportViewer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release. When adding a report, Back cancels it through
        // ozdCancelProcess; otherwise it returns to the main screen. It returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAddReport) {
                ozdCancelProcess();	//Cancel the report
            } else {
                goToMain();
            }
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void sendPDF(final DownloadedContentInfoJSON contentInfo) {
        // Sets PDFFileProvider's static expired time to 60 minutes from now before the URI is
        // handed out.
        PDFFileProvider.expired = DateTimeUtil.add(new Date(), DateTimeUtil.DateUnit.Minute, 60);

        final String filePath = getOriginFilePath(getPdfFileName());
        File file = new File(filePath);

        Uri fileURI = Uri.parse("content://" + getPackageName() + ".pdffileprovider" + "/" + contentId + "/" + getPdfFileName());

        // Above 20 MB only a toast is shown and nothing is sent.
        if (file.length() > MAX_PDF_SIZE) {
            ABVToastUtil.showMakeText(mContext, R.string.mail_size_over, Toast.LENGTH_SHORT);
        } else {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("plain/text");
            it.putExtra(Intent.EXTRA_SUBJECT, contentInfo.contentName);
            it.putExtra(Intent.EXTRA_TEXT, contentInfo.contentName + getResources().getString(R.string.send_to));

            it.putExtra(Intent.EXTRA_STREAM, fileURI);
            it.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    // 获取服务器上的ozd文件日期后显示发送对话框
    private void checkSyncFile() {
        ProgressDialogHelper.showProgressPopup(this, false);

        // The server date lookup runs on CommonExecutor, off the UI thread. The dialog is posted
        // back with runOnUiThread because views may only be touched on the main thread. Network
        // and ACMS exceptions are printed.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sendServerDate = OzdFileHelper.getOzdFileDate(contentId, objectId);

                    ProgressDialogHelper.closeProgressPopup();

                    // yet send server
                    if (StringUtil.isNullOrEmpty(sendServerDate)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendOzdFileToServerDialog();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendOzdFileToServerDialog();
                            }
                        });

                    }

                } catch (NetworkDisconnectedException e) {
                    e.printStackTrace();
                } catch (AcmsException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Removes the exported PDF from the content cache, the same path that sendPDF reads.
     */
    private void deletePdfinCache() {
        String path = getOriginFilePath(getPdfFileName());

        if (FileUtil.exists(path)) {
            FileUtil.delete(path);
        }
    }

    private void downloadOzdFileFromServerDialog() {

    }

    /**
     * Builds a path under the saved-ozd directory for contentId; it passes false here, while
     * getSaveParam passes true.
     */
    private String getSavedFilePath(String fileName) {
        return ABVEnvironment.getInstance().getSavedOzdDirectoryPath(contentId, false)+"/"+fileName;
    }

    private String getOriginFilePath(String fileName) {
        return ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId) + "/" + fileName;
    }

    /**
     * For example, mOzdFileName "r1.ozd" gives "r1.pdf".
     */
    private String getPdfFileName() {
        return FileUtil.getFilenameWithoutExt(mOzdFileName) + "." + "pdf";
    }

    private void sendOzdDataToServer(long contentId, long operationId, String taskKey, String reportName, String reporter, int taskLevel) {
    }

    private void functionWithServerPopup(View v) {
    }

    private void sendOzdFileToServerDialog() {
    }

    /**
     * Exports the form silently as ozd under the temp name into the task's temp directory, then
     * moves it onto mSaveOzdFileName through OzdFileHelper. The saved file is touched only after
     * the export reports success. Returns false when there is no viewer, when the export returns
     * -1 or when the move fails.
     */
    private boolean saveTempOzdFile() {
        final StringBuilder param = new StringBuilder();
        final String filename = "export.filename=" + FileUtil.getFilenameWithoutExt(mSaveOzdTempFileName) + "#";
        final String path = "export.path=" + OzdFileHelper.getTempTaskDirPath(contentId, mTaskKey) + "#";

        param.append("export.mode=silent#");
        param.append(filename);
        param.append(path);
        param.append("export.confirmsave=false#");
        // The last option has no trailing '#'; ScriptEx is given '#' as the separator.
        param.append("export.format=ozd");

        if (mOzReportViewer == null) {
            Logger.w(TAG, "mOzReportViewer doesn't exist");
            return false;
        }
        // save ozd file for temp
        final int result = mOzReportViewer.ScriptEx("save", param.toString(), "#");
        // Only -1 counts as failure; any other result is treated as a saved file.
        if (result == -1) {
            Logger.e("temp ozd save fail");
            return false;
        } else {
            // succeed to save temp file,  move ozd file in originals
            if (!OzdFileHelper.moveTempOzdFileToOzdFile(contentId, mTaskKey, mSaveOzdTempFileName, mSaveOzdFileName)) {
                Logger.e("temp ozd move fail");
                return false;
            }
        }

        return true;
    }

    private void showDataSendToServerDialog() {
    }

    /**
     * On confirm, mButtonStatus is set to btn_close before doProcess, which runs after finish()
     * has been requested.
     */
    private void showCancelConfirmAlert() {

        AlertDialogUtil.showAlertDialog(this,
                getString(R.string.confirm),
                getString(R.string.msg_oz_report_cancel),
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mButtonStatus = R.id.btn_close;
                        finishActivity();
                        doProcess();
                    }
                });

    }

    /**
     * One confirmation dialog serves temp-save, save and delete; the title and message are
     * resource ids. On confirm, every action except delete first exports through tempSaved and
     * stops if that fails. doProcess then runs, and inside a process phase the activity finishes
     * afterwards. Cancel only dismisses the dialog.
     */
    private void showSaveConfirmAlert(int titleMsg, int messageMsg) {

        final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, titleMsg);
        dialog.setMessage(messageMsg);

        //You set up a positive button
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (mButtonStatus != R.id.btn_delete) {
                    tempSaved();
                    if (mTempSaveFailed) {
                        return;
                    }
                }
                doProcess();
                if (mProcessKey != null && mPhaseNo != 0) {
                    finishActivity();
                }
            }
        });

        //You set up a negative button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        showAlertDialog(dialog);

    }

    private void tempSaved() {
        // In read-only mode no export is attempted and the flag stays false, so doProcess still
        // runs; an editable report whose export fails sets it true and shows the toast.
        mTempSaveFailed = mReadOnlyFlg == false && !saveTempOzdFile();
        if (mTempSaveFailed) {
            // caution temp ozd save fail
            ABVToastUtil.showMakeText(mContext,
                    PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_ozd_save_fail,
                            (Integer) getUserPref("resourcePatternType",
                                    0)), Toast.LENGTH_LONG);
            return;
        }

    }
}
