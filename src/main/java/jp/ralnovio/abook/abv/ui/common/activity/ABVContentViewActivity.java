/*
 * onCreate reads the launch extras once and resolves the content directory. When the screen is
 * opened from an operation, it also loads the operation record and the operation's own folder,
 * then registers the screen with ActivityHandlingHelper for meeting control. A reading log is
 * started on every resume and closed on a background thread in onDestroy, unless a subclass clears
 * readingLogFlg. Subclasses fill in the empty hooks such as webViewLoadUrl and
 * onActionOperationPdfWebView. The report methods build abookcheck commands for
 * ABookCheckWebViewHelper, whose callback reaches onActionOperationPdfWebView on the UI thread.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import jp.ralnovio.abook.abv.bl.common.Constant;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.foxit.sdk.PDFException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookCheckWebViewHelper;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.home.helper.OzdFileHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.PhotoEditActivity;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

/**
 * コンテンツ表示画面(PDF・HTML・動画・画像・アンケート・報告)の共通基底クラス。
 * IntentのcontentId, FILEPATH, page, operationId, isLinkedContent, objectId, pageNumber を読み、
 * 閲覧ログの開始・終了、会議(リモート)ボタン、連携コンテンツの戻り、作業報告との連携を受け持つ。
 */
public abstract class ABVContentViewActivity extends ABVAuthenticatedActivity {

	private static final String TAG = "ABVContentViewActivity";

	/**
	 * This is -1 until onCreate reads the extra, and stays -1 when the intent has no contentId.
	 */
	protected long contentId = -1;
	protected String mContentDir;
	protected String mContentPath;
	/**
	 * The page is zero-based; the number sent to task-list scripts adds one.
	 */
	protected int mCurrentPageNumber = 0;
	protected MeetingManager meetingManager = MeetingManager.getInstance();
	// 閲覧ログID
	protected Integer readingLogId;
	// 閲覧ログを取るか(サブクラスがonCreateでfalseにする)
	protected boolean readingLogFlg = true;
	protected ABVPopupListWindow mShowedPopupWindow;
	protected Map<Long, Object> objectIdPopupMap = new HashMap<Long, Object>();
	// 会議の連携(コラボレーション)中か
	protected boolean isCollaboration;
	// コンテンツ連携(リンク)で開かれたか
	public boolean isLinkedContent;
	/**
	 * -1 means the screen was not opened from an operation; onCreate treats any value of 0 or less
	 * the same way.
	 */
	public Long mOperationId = -1L;
	public int pageNo;
	// オブジェクト表示の場合のオブジェクトID(-1はコンテンツ表示)
	protected long objectId = -1;
	protected int objectPageNumber;
	protected boolean mActivityFinishFlg = false;

	protected ImageButton exitMeetingBtn;
	protected ImageButton subMenuBtn;
	protected ImageButton taskListButton;
	protected ImageButton operationHomeButton;
	protected TextView operationNameTitle;

	// 作業からの起動種別(-1:作業以外)
	protected int mXWalkOpenType = -1;
	/**
	 * Copied from operationDto and left at 0 when there is none. It selects the operation folder
	 * in both onCreate and doProcess.
	 */
	protected int mOperationType;
	protected int mStatusCode;
	protected File mLocalFile;
	protected boolean isPageFinished;
	protected Double latitude;
	protected Double longitude;

	// 作業のPDF(報告)として開いているか
	protected boolean isOperationPdf;
	protected String linkUrl;
	protected OperationDto operationDto;
	protected int mEnableReportHistory;

	// 報告(CheckOZDViewActivity)用
	protected boolean mAddReport;
	/**
	 * Holds the id of the button that triggered doProcess, which is compared against
	 * R.id.btn_close, btn_delete and btn_temp_save.
	 */
	protected int mButtonStatus;
	/**
	 * Together with contentId, this names the report's temporary folder used by
	 * commonAttachedDataUrl and ozdCancelProcess.
	 */
	protected String mTaskKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		contentId = intent.getLongExtra("contentId", -1);
		mContentPath = intent.getStringExtra(FILEPATH);
		// FILEPATHがディレクトリ(PDF等)ならそのまま、ファイルの場合は展開先ディレクトリを使う
		if (mContentPath != null && new File(mContentPath).isDirectory()) {
			mContentDir = mContentPath;
		} else if (contentId != -1) {
			// Otherwise the content's extracted cache folder is used. With neither a directory
			// path nor a contentId, mContentDir stays null.
			mContentDir = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(contentId);
		}
		mCurrentPageNumber = intent.getIntExtra("page", 0);
		// pageNo keeps the start page as a separate public copy.
		pageNo = mCurrentPageNumber;
		isLinkedContent = intent.getBooleanExtra("isLinkedContent", false);
		mOperationId = intent.getLongExtra("operationId", -1L);
		objectId = intent.getLongExtra("objectId", -1L);
		// This is -1 when no object page is given.
		objectPageNumber = intent.getIntExtra("pageNumber", -1);
		if (intent.hasExtra("baseActivityName")) {
			baseActivityName = intent.getStringExtra("baseActivityName");
		}
		linkUrl = intent.getStringExtra("LINKURL");
		// The flag is read once at creation; later meeting changes do not update it.
		isCollaboration = meetingManager.isCollaboration();

		// 作業から開かれた場合は作業情報を取得
		if (mOperationId != null && mOperationId > 0) {
			operationDto = mOperationDao.getOperationJoinContent(mOperationId);
		}
		if (operationDto != null) {
			mOperationType = operationDto.operationType;
			mEnableReportHistory = operationDto.enableReportHistory;
			// This is true only when the operation's own content is this content; a linked content
			// opened from the same operation keeps its own path.
			isOperationPdf = operationDto.contentId != null && operationDto.contentId == contentId;
			// The operation folder depends on the type: CONTENT360 uses the panorama image folder,
			// DRAWING the task PDF folder, and any other type the task list folder. Each is
			// derived from mContentDir.
			mContentPath = isOperationPdf ? (mOperationType == Constant.operationType.CONTENT360 ? ABVEnvironment.getInstance().getPanoImageDirName(mContentDir) : mOperationType == Constant.operationType.DRAWING ? ABVEnvironment.getInstance().getTaskPdfDirName(mContentDir) : ABVEnvironment.getInstance().getTaskListDirName(mContentDir)) : mContentPath;
			// 作業のPDFのタスクフォームは作業フォルダのページ(報告JSONと同じフォルダ)
			linkUrl = isOperationPdf ? "file://" + mContentPath + "/index.html" : linkUrl;
		}
		// Without the extra, an operation PDF defaults to open type 2 and anything else to -1.
		mXWalkOpenType = intent.getIntExtra(Constant.ABookCheck.XWALK_OPEN_TYPE, isOperationPdf ? 2 : -1);
		mStatusCode = intent.getIntExtra("statusCode", 0);

		// 会議・リモート操作の対象として登録
		if (objectId == -1) {
			// An objectId of -1 registers the screen as the content view; any other value
			// registers it as the object view.
			ActivityHandlingHelper.getInstance().setContentViewActivity(this);
		} else {
			ActivityHandlingHelper.getInstance().setObjectViewActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// readingLogId is reassigned on every resume, not only the first one.
		if (readingLogFlg) {
			// 閲覧ログ開始(再開)
			readingLogId = ContentLogUtil.getInstance().startContentReadLog(this, contentId,
					PreferenceUtil.getUserPref(this, "permissionAccessLocation", false));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both removals run, whichever registration onCreate made.
		ActivityHandlingHelper.getInstance().removeContentViewActivity(this);
		ActivityHandlingHelper.getInstance().removeObjectViewActivity(this);
		if (readingLogFlg && readingLogId != null) {
			// 閲覧ログを終了してサーバへ送信
			final long logContentId = contentId;
			CommonExecutor.execute(new Runnable() {
				@Override
				public void run() {
					AbstractLogic.getLogic(ContentReadingLogLogic.class).endContentReadLog(logContentId);
				}
			});
		}
	}

	public long getContentId() {
		return contentId;
	}

	public int getCurrentPageNumber() {
		return mCurrentPageNumber;
	}

	public long getObjectId() {
		return objectId;
	}

	/**
	 * 会議(リモート)状態に合わせて画面を設定する
	 */
	public void configureRemote() {
		switchMeetingExitButton();
	}

	/**
	 * 会議で受け取ったイベントを反映する
	 */
	public void performRemoteEvent(JSONObject json) {
	}

	protected void releaseInit() {
		mActivityFinishFlg = true;
	}

	protected void commonConfigureRemote() {
	}

	protected void commonConfigureHeader() {
	}

	protected void webViewLoadUrl(String url) {
	}

	public void showTaskList() {
		// Script pages are one-based, so mCurrentPageNumber 0 is sent as 1.
		webViewLoadUrl(String.format(OperationTaskLayout.SCRIPT_SHOW_TASK_LIST, mCurrentPageNumber + 1));
	}

	protected void onActionOperationPdfWebView(Map<String, String> items, OperationTaskDto operationTaskDto) {
	}

	protected void finishActivity() {
		finish();
	}

	/**
	 * 初期化エラー:メッセージを出して画面を閉じる
	 */
	protected void initError() {
		// E107 is the same failure toast used by the report handlers below.
		ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
		// moveToBack starts the target screen and then finishes this activity.
		moveToBack();
	}

	/**
	 * コンテンツディレクトリのPDFを開く
	 */
	protected FoxitPdfCore initPdf(String fileName) throws PDFException {
		// The file is resolved against mContentDir, not mContentPath, so the operation folder
		// chosen in onCreate does not apply here.
		return new FoxitPdfCore(this, mContentDir + "/" + fileName);
	}

	/**
	 * カーソルモード:会議の発表者として送信中のとき
	 */
	protected boolean isCursorModeEnable() {
		return meetingManager.isSendable() && meetingManager.isOwner();
	}

	protected boolean isOperationPdf() {
		return isOperationPdf;
	}

	public boolean isReportEdit() {
		// enableReportEdit must be exactly 1; without an operation record, editing is off.
		return operationDto != null && operationDto.enableReportEdit == 1;
	}

	/**
	 * 連携元のコンテンツへ戻る
	 */
	protected void goToBack() {
		// Removes the most recent entry of the shared return list, if there is one, then finishes;
		// an empty list just finishes.
		List<long[]> returnList = getABVUIDataCache().getReturnContentIdList();
		if (!returnList.isEmpty()) {
			returnList.remove(returnList.size() - 1);
		}
		finishActivity();
	}

	/**
	 * 呼び出し元の画面(なければホーム)へ戻る
	 */
	protected void moveToBack() {
		Intent intent = new Intent();
		// A recorded caller activity name takes priority; otherwise the operation list is used.
		if (!StringUtil.isNullOrEmpty(baseActivityName)) {
			intent.setClassName(getPackageName(), baseActivityName);
		} else {
			intent.setClass(this, OperationListActivity.class);
		}
		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target and closes
		// the activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finishActivity();
	}

	/**
	 * 会議から退出するか確認する
	 */
	protected void showMeetingExitDialog() {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.meeting, R.string.meeting_leave);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The meeting is closed before the UI refresh so that the exit button reflects the
				// disconnected state.
				meetingManager.close();
				switchMeetingExitButton();
				configureRemote();
			}
		});
		showAlertDialog(dialog);
	}

	/**
	 * 発表者に自分の画面を合わせてもらう(同期)要求を送る
	 */
	protected void sendPromoteRequest() {
		if (meetingManager.isSendable()) {
			// A whole-content view sends null as the object id; an object view sends its objectId.
			meetingManager.sendWs("open", contentId, getCurrentPageNumber(), objectId == -1 ? null : objectId, null);
		}
	}

	/**
	 * 会議中のみ退出ボタンを表示する
	 */
	public void switchMeetingExitButton() {
		if (exitMeetingBtn != null) {
			// The button is refreshed from the live connection state, so this can be called
			// whenever the meeting changes; screens without the button skip it.
			exitMeetingBtn.setVisibility(meetingManager.isConnected() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 会議の参加人数をツールバーに表示する
	 */
	protected void setMeetingParticipantCount(boolean show, View root) {
		if (root == null) {
			return;
		}
		// The count view is found by its tag; a layout without it skips the update.
		TextView countView = (TextView) root.findViewWithTag("meeting_participant_count");
		if (countView == null) {
			return;
		}
		if (show && meetingManager.isConnected()) {
			countView.setText(getString(R.string.meeting_participant_count) + " " + meetingManager.getParticipantCount());
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);
		}
	}

	/**
	 * 連携で開いたコンテンツの履歴を表示し、選んだコンテンツへ戻る
	 */
	protected void showHistoryList(View anchor) {
		final List<long[]> returnList = getABVUIDataCache().getReturnContentIdList();
		final List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		for (long[] item : returnList) {
			ContentDto content = contentDao.getContent(item[0]);
			// Contents no longer in the database are skipped in both lists, so list positions stay
			// matched with ids.
			if (content != null) {
				ids.add(item[0]);
				names.add(content.contentName);
			}
		}
		mShowedPopupWindow = new ABVPopupListWindow(this, getString(R.string.to_back));
		mShowedPopupWindow.setListEmptyText(getString(R.string.no_content_history));
		mShowedPopupWindow.setRepresentNames(names);
		mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mShowedPopupWindow.dismiss();
				// Picking the content already on screen only closes the popup; any other choice
				// opens that content at page 0.
				if (ids.get(position) != contentId) {
					ActivityHandlingHelper.getInstance().startContentActivity(ids.get(position), 0);
				}
			}
		});
		mShowedPopupWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * 作業から開いたときのヘッダ(作業ホーム・タスク一覧ボタン)を設定する
	 */
	protected void createCheckToolbar() {
		operationHomeButton = (ImageButton) findViewById(R.id.btn_operation_home);
		taskListButton = (ImageButton) findViewById(R.id.btn_show_task_list);
		operationNameTitle = (TextView) findViewById(R.id.txt_operation_name);
		if (operationHomeButton != null) {
			operationHomeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveToBack();
				}
			});
		}
		if (taskListButton != null) {
			taskListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTaskList();
				}
			});
		}
		if (operationNameTitle != null && operationDto != null) {
			operationNameTitle.setText(operationDto.operationName);
		}
		// Remote setup runs only when both header buttons exist in the layout.
		if (operationHomeButton != null && taskListButton != null) {
			commonConfigureRemote();
		}
	}

	/**
	 * 選択した画像のURIをローカルファイルのURIにする
	 */
	protected Uri attachmentImageProcessing(Uri contentUri) throws Exception {
		if (contentUri == null) {
			return null;
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		// Asks the media provider for the file path column of the picked image.
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		String path = ABookCheckWebViewHelper.getInstance().contentSchemeUriToFilePath(cursor);
		try {
			// mLocalFile is kept for commonOpenEditPage, which opens the editor only if the file
			// still exists.
			ABookCheckWebViewHelper.getInstance().rotateBitmapOrientation(path);
			mLocalFile = new File(path);
			if (mLocalFile.exists()) {
				return Uri.fromFile(mLocalFile);
			}
		} catch (FileNotFoundException e) {
			Logger.e(TAG, "image file is not found", e);
		}
		// The method returns null when the resolved file does not exist or a FileNotFoundException
		// is thrown.
		return null;
	}

	/**
	 * 報告画面(Web)からのabookcheck-api呼び出しを処理する
	 */
	public boolean commonShouldOverrideUrlLoading(Uri uri, final OperationTaskDto operationTaskDto) {
		final Map<String, String> param = new HashMap<String, String>();
		// Every query parameter is copied. For a repeated name, only the first value, the one
		// getQueryParameter returns, is kept.
		for (String key : uri.getQueryParameterNames()) {
			param.put(key, uri.getQueryParameter(key));
		}
		String cmd = uri.getLastPathSegment();
		// With no command, the URI is not handled here and false is returned.
		if (cmd == null) {
			return false;
		}
		param.put("cmd", cmd);
		String taskKey = param.get("taskKey");
		// A missing or empty level counts as 0.
		int taskReportLevel = StringUtil.isNullOrEmpty(param.get("taskReportLevel")) ? 0 : Integer.parseInt(param.get("taskReportLevel"));
		// The form opens read-only when reports cannot be edited. Numeric params default to 0 when
		// empty, and the flags are true only for "1".
		if (cmd.equals("showReportForm")) {
			// 報告画面の帳票リンク:帳票画面(CheckOZDViewActivity)を開く。報告画面はその下に残る
			ActivityHandlingHelper.getInstance().startOZViewerActivity(this, mOperationId, contentId, taskKey, !isReportEdit(),
					StringUtil.isNullOrEmpty(param.get("taskReportId")) ? 0 : Integer.parseInt(param.get("taskReportId")), StringUtil.toString(param.get("reportStartDate")),
					param.get("fileName"), "1".equals(param.get("localSave")), "1".equals(param.get("addReport")), taskReportLevel, param.get("processKey"),
					StringUtil.isNullOrEmpty(param.get("phaseNo")) ? 0 : Integer.parseInt(param.get("phaseNo")));
			return true;
		}
		try {
			// Every other command goes to the helper along with the operation folder, the report
			// type (0 without an operation) and a callback. The callback switches to the UI thread
			// before calling onActionOperationPdfWebView.
			ABookCheckWebViewHelper.getInstance().doABookCheckParam(this, cmd, taskKey, mEnableReportHistory, param,
					mOperationId, mContentPath, contentId, operationDto != null ? operationDto.reportType : 0, new Callback() {
						@Override
						public Object callback(Object ret) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onActionOperationPdfWebView(param, operationTaskDto);
								}
							});
							return null;
						}
					}, taskReportLevel);
		} catch (Exception e) {
			Logger.e(TAG, "doABookCheckParam failed.", e);
			ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
		}
		// true is returned even when the helper failed, after the error toast is shown.
		return true;
	}

	/**
	 * 添付した写真の編集画面を開く
	 */
	public void commonOpenEditPage() {
		// 報告画面のスクリプトからJavaBridgeスレッドで呼ばれるため、ダイアログはUIスレッドで開く
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLocalFile != null && mLocalFile.exists()) {
					new PhotoEditActivity(ABVContentViewActivity.this, mLocalFile.getPath()).show();
				}
			}
		});
	}

	/**
	 * 添付データのURLを報告画面に返す
	 */
	public void commonAttachedDataUrl(String fileName, String citations) {
		// The file is looked up in the temporary task folder for this content and mTaskKey.
		String path = ABVEnvironment.getInstance().getTempTaskDirPath(contentId, mTaskKey) + "/" + fileName;
		// citations is passed first and the file URL second, each inside single quotes in the
		// script call.
		webViewLoadUrl(String.format("javascript:CHK.setAttachedDataUrl('%s', '%s')", citations, "file://" + path));
	}

	/**
	 * 報告画面の認証を解除する
	 */
	protected void callUnloadAuth() {
		webViewLoadUrl("javascript:CHK_E.unloadAuth()");
	}

	/**
	 * パノラマ編集の保存を確認する
	 */
	protected void showConfirmSavePanoEdit() {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.pano_edit, R.string.msg_confirm_save_pano_edit);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK closes the screen through finishActivity; cancel leaves it open.
				finishActivity();
			}
		});
		showAlertDialog(dialog);
	}

	/**
	 * エラーダイアログを表示する
	 */
	protected void errorMessageDialog(Context context, int titleRes, ErrorCode errorCode) {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(context, titleRes);
		dialog.setMessage(ErrorMessage.getMessageByErrorCode(context, errorCode));
		dialog.setPositiveButton(R.string.ok, null);
		showAlertDialog(dialog);
	}

	public void resetReturnContentIdList() {
		getABVUIDataCache().resetReturnContentIdList();
	}

	/**
	 * 報告(帳票)の確定処理。mButtonStatusのボタン(保存・一時保存・削除・閉じる)に応じて、
	 * 一時ディレクトリに書き出したozdを作業報告に反映し、サーバへ送信する。
	 */
	protected void doProcess() {
		// The close button saves nothing: it discards the temporary folder and finishes.
		if (mButtonStatus == R.id.btn_close) {
			ozdCancelProcess();
			return;
		}
		Intent intent = getIntent();
		int reportType = operationDto != null ? operationDto.reportType : 0;
		// Delete and temporary save take precedence. Any other button inserts when mAddReport is
		// set and updates otherwise; for example, a save on a new report gives insertTaskReport.
		String cmd = mButtonStatus == R.id.btn_delete ? "deleteTaskReport" : mButtonStatus == R.id.btn_temp_save ? "localSaveTaskReport" : mAddReport ? "insertTaskReport" : "updateTaskReport";
		// 報告JSONの添付には保存したozdファイル名を載せる(添付にない一時ファイルは削除される)
		JSONObject attached = new JSONObject();
		// The ozd name is derived from the fileName extra that opened the form.
		attached.put("ozd", OzdFileHelper.getSaveOzFileName(intent.getStringExtra("fileName")));
		Map<String, String> param = new HashMap<String, String>();
		param.put("cmd", cmd);
		param.put("taskKey", mTaskKey);
		param.put("attachedChangeFlag", "1");
		param.put("taskReport", new JSONObject().put("attached", attached).toString());
		param.put("taskReportId", String.valueOf(intent.getIntExtra("taskReportId", 0)));
		// reportStartDate is left out entirely when no start date was passed.
		if (intent.getStringExtra("reportStartDate") != null) {
			// 起動時にyyyyMMddHHmmへ変換された開始日時を報告の形式に戻す
			param.put("reportStartDate", DateTimeUtil.toString(DateTimeUtil.toDate(intent.getStringExtra("reportStartDate"), "yyyyMMddHHmm"), "yyyy-MM-dd HH:mm:ss"));
		}
		param.put("processKey", intent.getStringExtra("processKey"));
		param.put("phaseNo", String.valueOf(intent.getIntExtra("phaseNo", 0)));
		ABVEnvironment env = ABVEnvironment.getInstance();
		// The folder is chosen by operation type the same way onCreate does, but here it applies
		// regardless of isOperationPdf.
		String contentPath = mOperationType == Constant.operationType.CONTENT360 ? env.getPanoImageDirName(mContentDir)
				: mOperationType == Constant.operationType.DRAWING ? env.getTaskPdfDirName(mContentDir) : env.getTaskListDirName(mContentDir);
		try {
			ABookCheckWebViewHelper.getInstance().doABookCheckParam(this, cmd, mTaskKey, mEnableReportHistory, param,
					mOperationId, contentPath, contentId, reportType, new Callback() {
						@Override
						public Object callback(Object ret) {
							// Nothing else happens when the helper completes; this method does not
							// close the screen.
							return null;
						}
					}, intent.getIntExtra("taskReportLevel", 0));
		} catch (Exception e) {
			Logger.e(TAG, "doProcess failed.", e);
			ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
		}
	}

	/**
	 * ホーム(作業一覧)へ戻る
	 */
	protected void goToMain() {
		moveToBack();
	}

	/**
	 * 報告の編集を取り消す:一時ディレクトリを破棄して画面を閉じる
	 */
	protected void ozdCancelProcess() {
		FileUtil.delete(ABVEnvironment.getInstance().getTempTaskDirPath(contentId, mTaskKey));
		finishActivity();
	}
}
