/*
 * Base activity for screens that need a logged-in user. Each resume it re-checks the cached login,
 * lazily initialises the environment and registers as a content download listener. Opening content
 * goes through a chain of optional steps: a 360-content guard, a per-content alert or password
 * prompt, and a one-time location-permission prompt, before a worker thread starts the viewer and
 * finishes this activity. It also hosts the communication dialogs (push message list,
 * fixed-message sending, chat entry). It pulls operation task data from the server into local task
 * and report tables, reporting progress through a horizontal progress dialog; the field
 * mOperationLastEditDate carries the sync result from syncOperation to the runnable its finally
 * block posts.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.OperationDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetOperationDataParameters;
import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskDao;
import jp.ralnovio.abook.abv.bl.data.dao.TaskReportDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloadListener;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.FixPushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.OperationContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.BookmarkLogic;
import jp.ralnovio.abook.abv.bl.logic.CommunicationLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.MemoLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationGroupMasterLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.PushMessageLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.helper.ABVUncaughtExceptionHandler;
import jp.ralnovio.abook.abv.cl.push.PushMessageJSON;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.cl.util.StorageUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ProgressDialogHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.common.util.Initializer;
import jp.ralnovio.abook.abv.ui.common.util.KeyboardUtils;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVBatchSyncView;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.activity.ChatWebViewActivity;
import jp.ralnovio.abook.abv.ui.home.activity.HelpActivity;
import jp.ralnovio.abook.abv.ui.home.activity.LoginActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationRelatedContentActivity;
import jp.ralnovio.abook.abv.ui.home.adapter.FixPushMessageAdapter;
import jp.ralnovio.abook.abv.ui.home.adapter.OperationSelectAdapter;
import jp.ralnovio.abook.abv.ui.home.adapter.PushMessageListAdapter;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.home.helper.ContentViewHelper;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import net.lingala.zip4j.exception.ZipException;

import org.json.adf.JSONObject;

/**
 * Subclasses inherit the lifecycle checks below and the content, communication and sync helpers,
 * and receive download events through the ContentDownloadListener callbacks implemented here.
 */
public abstract class ABVAuthenticatedActivity extends ABVActivity implements ContentDownloadListener{

	private static final String TAG = "ABVAuthenticatedActivity";
	protected ABVUIActivity abvuiActivity;

	protected ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
	protected MemoLogic memoLogic = AbstractLogic.getLogic(MemoLogic.class);
	protected BookmarkLogic bookmarkLogic = AbstractLogic.getLogic(BookmarkLogic.class);

	/**
	 * Shared downloader singleton; this activity adds itself as a listener in onResume and removes
	 * itself in onPause, except when it is an OperationListActivity.
	 */
	protected ContentDownloader contentDownloader = ContentDownloader.getInstance();
	protected ContentRefresher contentRefresher = ContentRefresher.getInstance();
	private final CommunicationLogic communicationLogic = AbstractLogic.getLogic(CommunicationLogic.class);
	private ExecutorService initilizeExecutor = Executors.newFixedThreadPool(2);

	protected PushMessageLogic pushMessageLogic = AbstractLogic.getLogic(PushMessageLogic.class);

	/**
	 * Set by subclasses that show batch sync; while it is showing, the checks run on return from
	 * background are skipped.
	 */
	protected ABVBatchSyncView batchSyncView;
	public String baseActivityName;
	/**
	 * Default for the "resourcePatternType" user preference, so pattern 0 is used for every
	 * PatternStringUtil lookup when the preference was never stored.
	 */
	private int DEFAULT_VALUE_ZERO = 0;
	/**
	 * Default for the "needSendToken" preference, so the device token is sent only after something
	 * has stored true for that key.
	 */
	private boolean DEFAULT_VALUE_FALSE = false;

	//受注データ同期
	protected TaskReportDao mTaskReportDao = AbstractDao.getDao(TaskReportDao.class);
	protected OperationLogic mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);
	protected OperationGroupMasterLogic mOperationGroupMasterLogic = AbstractLogic.getLogic(OperationGroupMasterLogic.class);
	/**
	 * Last edit date returned by receptionTaskData. The runnable posted from syncOperation's
	 * finally reads it: non-null means the sync succeeded and finishedSyncOperation is called, and
	 * the runnable then resets it to null.
	 */
	protected Date mOperationLastEditDate;
	protected PushMessageLogic mPushMessageLogic = AbstractLogic.getLogic(PushMessageLogic.class);
	protected OperationDao mOperationDao = AbstractDao.getDao(OperationDao.class);
	protected OperationContentDao mOperationContentDao  = AbstractDao.getDao(OperationContentDao.class);
	protected TaskDao mTaskDao = AbstractDao.getDao(TaskDao.class);

	//コミュニケーション機能
	protected Dialog mCommunicationMenuDialog;
	/**
	 * Recreated on every showOperationSelectDialog call; the old instance is not reused.
	 */
	protected Dialog mOperationSelectDialog;
	protected OperationSelectAdapter mOperationSelectAdapter;
	protected ListView mOperationSelectListView;
	protected Dialog mPushMessageListDialog;
	protected PushMessageListAdapter mPushMessageListAdapter;
	protected ListView mPushMessageListView;
	public static final String FILEPATH = "FILEPATH";
	protected ListView mFixPushMessageListView;
	/**
	 * Index of the last fixed message picked, kept across openings of the send dialog and passed
	 * to FixPushMessageAdapter. Position 0 is the free-input entry that showFixPushMessageView
	 * inserts at the head of the list.
	 */
	protected int mSelectedFixPuchMessagePosition;
	/**
	 * 0 when the in_gourp radio button is checked and 1 for any other choice. It starts at 0 and
	 * keeps its last value across send dialogs, because the dialog does not reset it.
	 */
	protected int mSendType;
	protected Dialog mPushMessageSendDialog;
	/**
	 * Assigned by subclasses. setCommunicationImageButton dereferences it unconditionally, while
	 * the list dialog's read callback checks it for null first.
	 */
	protected ImageButton communicationButton;

	/**
	 * Assigned in onCreate; onDestroy uses it to unregister this activity, so it must not be
	 * replaced in between.
	 */
	protected ActivityHandlingHelper activityHandlingHelper = null;
	/**
	 * Used both as the double-tap lockout in buttonDoubleTapControl and as the delay before
	 * opening a chat room in goChatRoom.
	 */
	protected static final int BUTTON_ENABLE_DELAY_MILLIS = 500;

	/**
	 * Null until setDisplaySize is called.
	 */
	protected Size mDisplaySize;

	/**
	 * メッセージ表示タイプ
	 */
	public interface MessageType {
		/**
		 * なにもしない
		 */
		int TYPE_SHOW_NONE = 0;
		/**
		 * トーストを表示する
		 */
		int TYPE_SHOW_TOAST = 1;
		/**
		 * アラートダイアログを表示する
		 */
		int TYPE_SHOW_ALERT = 2;
	}

	/**
	 * コンテンツ取得結果タイプ
	 */
	public interface ContentCheckResultType {
		/**
		 * エラー
		 */
		int ERROR = -1;
		/**
		 * 正常
		 */
		int SUCCESS =0 ;
		/**
		 * 未認証コンテンツ削除
		 */
		int NO_AUTH_DELETE = 1;
		/**
		 * 更新コンテンツ
		 */
		int CHANGED_META_INFO = 2;
		/**
		 * No branch below handles this code specifically; contentValidCheckAndShowMessage passes
		 * it through unchanged as its result.
		 */
		int PAYMENT = 3;
		/**
		 * ネットワーク切断
		 */
		int NETWORK_ERROR = -2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the pending device token is sent before this activity registers itself as
		// the helper's current activity.
		super.onCreate(savedInstanceState);
		sendRegistrationIdToCMS();

		activityHandlingHelper = ActivityHandlingHelper.getInstance();
		activityHandlingHelper.setCurrentActivity(this);
	}

	/**
	 * Sends the Firebase token to the server only when the "needSendToken" flag is set. The flag
	 * is rewritten to the negation of success, so any failed or skipped attempt leaves it true and
	 * the next onCreate of any subclass tries again.
	 */
	private void sendRegistrationIdToCMS() {

		if(PreferenceUtil.getUserPref(this, "needSendToken", DEFAULT_VALUE_FALSE)){

			String token = FirebaseInstanceId.getInstance().getToken();
			UserAuthenticateLogic logic;
			int pushMessageSetting = getRInteger(R.integer.push_message);

			boolean success = false;

			// Both conditions are required. If the push_message integer resource is not 1 or
			// Firebase has no token yet, success stays false and the flag stays set.
			if(pushMessageSetting == 1 && token != null){
				try {
					// A non-zero deviceIdType sends the token keyed by UUID, zero sends it keyed
					// by MAC address; both paths use the same logic class.
					if(ABVEnvironment.getInstance().deviceIdType != 0) {
						logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
						logic.updateDeviceTokenByUUID(token);
					} else {
						logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
						logic.updateDeviceTokenByMacAdress(token);
					}
					success = true;

				} catch (NetworkDisconnectedException e) {
					// A lost network is logged only as a warning with no user message; the flag
					// stays true so the send is retried later.
					Logger.w(TAG, "[sendRegistrationIdToCMS] NetworkDisconnectedException");
                    // 失敗メッセージは表示しない
				} catch (Exception ex) {
					Logger.e(TAG, "[sendRegistrationIdToCMS]", ex);
				}
			}

			// Example: with a token present and the update succeeding, false is stored and no
			// further sends happen until something sets the flag back to true.
			PreferenceUtil.putUserPref(this, "needSendToken", !success);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so any stored crash report is sent as soon as any authenticated
		// screen becomes visible.
		ABVUncaughtExceptionHandler.getInstancer().sendBugReport(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Initialisation must happen before validateLoginStatus, which reads the data cache that
		// init prepares.
		if(!ABVEnvironment.getInstance().isInitialized()){
			Initializer.getInstance().init(getABVApplication());
		}

		// May start LoginActivity and call finish(); the remaining steps of onResume still run
		// afterwards on this finishing activity.
		validateLoginStatus();

		// When the server address is not yet known, it is loaded before any download can be
		// triggered.
		if(ABVEnvironment.getInstance().acmsAddress == null){
			loadAddressIfSaasGeneral();

		}

		// Paired with the removal in onPause, so only resumed activities receive download
		// callbacks (OperationListActivity excepted).
		contentDownloader.addContentDownloadListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// OperationListActivity stays registered while paused, so it keeps receiving download and
		// refresh callbacks when another screen is on top.
		if(!(this instanceof OperationListActivity)) {
			contentDownloader.removeContentDownloadListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first, then this activity is removed from the helper that onCreate
		// registered it with.
		activityHandlingHelper.removeCurrentActivity(this);
	}

	@Override
	protected void onApplicationBroughtFromBackground() {
		// Returning from background during batch sync skips the forced logout, auth time and
		// password checks.
		if(isShowingBatchSync()) {
			return;
		}
		// The checks are posted so they run after the current message completes. A forced offline
		// logout or an expired auth time finishes the activity; only when neither applies is the
		// password-change check run.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				if(checkForceOfflineLogout()){
					finish();
				} else if(checkValidAuthTime()) {
					finish();
				} else {
					checkRequiredChangePassword(null);
				}
			}
		});
	}

	// ログイン情報が取得できない場合はログイン画面へ戻す
	private void validateLoginStatus() {
		// Starts as logged in. Only a null member info or an ABVRuntimeException with code
		// C_E_SECURITY_1004 clears it; any other exception is logged and the user stays on this
		// screen.
		boolean isLoggedIn = true;

		try {
			if(ABVDataCache.getInstance().getMemberInfo() == null) {
				isLoggedIn = false;
			}
		} catch (ABVRuntimeException e) {

			Logger.e("onResume failed", e);
			if (e.getCode() == ABVExceptionCode.C_E_SECURITY_1004) {
				isLoggedIn = false;
			}
		} catch (Exception e) {
			Logger.e("onResume failed", e);
		}

		if(!isLoggedIn) {
			ErrorMessage.showErrorMessageToast(this, ErrorCode.C_E_SECURITY_1004);
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NO_HISTORY keeps the login activity out of the back stack once the
			// user leaves it.
			intent.setClassName(getApplicationContext().getPackageName(), LoginActivity.class.getName())
			.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Entry point for opening content with a prepared intent; it decides which prompts, if any,
	 * come before the viewer starts.
	 */
	public void startContentViewActivity(Intent intent, final long contentId) {

		// For 360 content that already has a stored previous id in the helper, this activity just
		// finishes instead of opening a second viewer.
		if(checkPanoContent(contentId) && ActivityHandlingHelper.getInstance().hasPreviousPanoContentId(contentId)){
			finish();
			return;
		}

		// The stored 360 id is cleared before every open, including for non-360 content.
		ActivityHandlingHelper.getInstance().deleteExistPanoContentId(contentId);

		ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
		// When the contract enables content alerts, the per-content alert level decides the next
		// step; otherwise the flow goes straight to the location-permission step.
		if(contractLogic.getContentAlert()){
			contentViewActivityMoveWithContentAlert(intent, contentId,NaviConsts.Right);
		} else {
			contentViewActivityMoveWithAccessLocationAlert(intent, contentId,NaviConsts.Right);
		}

	}

	private boolean checkPanoContent(long contentId){
		return ContentViewHelper.getInstance().check360Content(contentId) != 0;
	}

	/**
	 * Precondition: the content must exist in ContentDao, since the returned dto is dereferenced
	 * without a check.
	 */
	private void contentViewActivityMoveWithContentAlert(Intent intent, long contentId,NaviConsts naviConsts) {
		ContentDto dto = contentDao.getContent(contentId);
		// Level 0 skips to the location step, 1 shows the content's alert message with
		// confirm/cancel, 2 asks for the password. Any other level matches no case, so nothing
		// opens.
		switch (dto.alertMessageLevel) {
		case 0:
			contentViewActivityMoveWithAccessLocationAlert(intent, contentId,naviConsts);
			break;
		case 1:
			showContentMessageDialog(intent, contentId, dto.alertMessage,naviConsts);
			break;
		case 2:
			showPasswordCheckDialog(intent, contentId, null,naviConsts);
			break;
		}
	}

	private void contentViewActivityMoveWithAccessLocationAlert(final Intent intent, final long contentId,final NaviConsts naviConsts) {
		// The prompt appears at most once: the "showedPermissionAccessLocationAlert" preference is
		// stored before showing it. It also requires the contract to allow GPS reading logs.
		if(!getABVUIDataCache().isShowedPermissionAccessLocationAlert() && AbstractLogic.getLogic(ContractLogic.class).getUsableReadinglogGps()){
			putUserPref("showedPermissionAccessLocationAlert", true);
			showPermissionAccessLocationAlert(intent, contentId,naviConsts);
		} else {
			contentViewActivityMove(intent, contentId,naviConsts);
		}
	}

	private void showPermissionAccessLocationAlert(final Intent intent, final long contentId,final NaviConsts naviConsts) {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVAuthenticatedActivity.this, R.string.app_name);
		dialog.setMessage(String.format(getString(R.string.access_location_message), getString(R.string.app_name)));
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both answers continue to the viewer; only the stored "permissionAccessLocation"
				// preference differs (true for yes, false for no).
				putUserPref("permissionAccessLocation", true);
				contentViewActivityMove(intent, contentId,naviConsts);
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				putUserPref("permissionAccessLocation", false);
				contentViewActivityMove(intent, contentId,naviConsts);
			}
		});
		showAlertDialog(dialog);
	}

	/**
	 * Final step of the open flow: locks orientation, shows a progress popup and starts the viewer
	 * on the common executor, then always cleans up and finishes this activity.
	 */
	private void contentViewActivityMove(final Intent intent, final long contentId,final NaviConsts naviConsts) {
		Logger.v(TAG, "contentViewActivityMove. contentId=%s", contentId);

		// コンテンツ表示中は画面の向きを固定する
		if(isRotatable()){
			setFixedOrientation(true);
		}

		showProgressPopup();

		final Activity context = ABVAuthenticatedActivity.this;

		CommonExecutor.execute(new Runnable(){
			@Override
			public void run() {
				try {
					// Waits 500 ms on the worker thread before starting the content activity.
					Thread.sleep(500);
					// Failures are logged with the content id and mapped to toasts:
					// FileNotFoundException gives E105, ActivityNotFoundException gives E112, and
					// any other exception gives E107.
					activityHandlingHelper.startContentActivity(context, intent, naviConsts, null, contentId);
				} catch (FileNotFoundException e) {
					Logger.e(TAG, "startContentActivity " + contentId, e);
					handleErrorMessageToast(ErrorCode.E105);
				}catch (ActivityNotFoundException e) {
					Logger.e(TAG, "startContentActivity " + contentId, e);
					handleErrorMessageToast(ErrorCode.E112);
				} catch (Exception e) {
					Logger.e(TAG, "startContentActivity " + contentId, e);
					handleErrorMessageToast(ErrorCode.E107);
				} finally {
					closeProgressPopup();

					// In the push-message dialog activity, a pending auto-open-after-download flag
					// is cleared instead of finishing here; otherwise that activity finishes at
					// this point.
					if(ABVAuthenticatedActivity.this instanceof ShowPushMessageDailogActivity) {
						if(getABVApplication().isAutoOpenAfterDownloadContent()) {
							((ABVApplication)getApplication()).setAutoOpenAfterDownloadContent(false);
						} else {
							finish();
						}
					}

					if(isRotatable()){
						setFixedOrientation(false);
					}

					// Every path through the open flow ends by finishing this activity, whether
					// the viewer started or an error toast was shown.
					finish();
				}
			}
		});
	}

	/**
	 * Cancel has no listener, so it just closes the dialog and nothing opens; confirm continues to
	 * the location-permission step.
	 */
	public void showContentMessageDialog(final Intent intent, final long contentId, String message,final NaviConsts naviConsts) {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVAuthenticatedActivity.this, R.string.app_name);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				contentViewActivityMoveWithAccessLocationAlert(intent, contentId,naviConsts);
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		showAlertDialog(dialog);
	}

	/**
	 * Builds a fresh password dialog each time. A non-null message is shown in red under the
	 * field, which is how passwordCheck reports an empty or wrong entry by reopening this dialog.
	 */
	public void showPasswordCheckDialog(final Intent intent, final long contentId, String message,final NaviConsts naviConsts) {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(ABVAuthenticatedActivity.this, R.string.app_name);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 0, 10, 0);

		TextView txtMessage = new TextView(this);
		txtMessage.setText(getString(R.string.L123));
		ll.addView(txtMessage);

		final EditText edtPassword = new EditText(this);
		edtPassword.setSingleLine(true);
		// Combining the text class with the password variation masks the typed characters.
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ll.addView(edtPassword);

		if (message != null) {
			TextView txtErrorMessage = new TextView(this);
			txtErrorMessage.setText(message);
			txtErrorMessage.setTextColor(Color.RED);
			ll.addView(txtErrorMessage);
		}

		// Any editor action, such as pressing done on the keyboard, submits the same way the OK
		// button does, and returns true to consume the action.
		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				passwordCheck(intent, contentId,naviConsts, edtPassword.getText().toString());
				return true;
			}
		});

		dialog.setView(ll);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordCheck(intent, contentId,naviConsts, edtPassword.getText().toString());
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		showAlertDialog(dialog);
	}

	/**
	 * Example: an empty entry reopens the dialog with E002, a wrong one reopens it with E129, and
	 * a correct password continues to the location-permission step. There is no attempt limit; the
	 * dialog can be retried any number of times.
	 */
	private void passwordCheck(Intent intent, long contentId, NaviConsts naviConsts, String password) {
		if (StringUtil.isNullOrEmpty(password)) {
			showPasswordCheckDialog(intent, contentId, getString(R.string.E002), naviConsts);
		} else {
			UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
			if (logic.checkPassword(password)) {
				contentViewActivityMoveWithAccessLocationAlert(intent, contentId, naviConsts);
			} else {
				showPasswordCheckDialog(intent, contentId, getString(R.string.E129), naviConsts);
			}
		}
	}

	@Override
	public void onAuthenticationFailed() {
		// Shows the S_E_ACMS_1403 toast and then hands control to the login activity.
		handleErrorMessageToast(ErrorCode.S_E_ACMS_1403);
		callLoginActivity(true, false, false);
	}

	/**
	 * Content-detail download notifications are ignored by this base class.
	 */
	@Override
	public void onDownloadedContentDetail(HttpDownloadSimpleNotification notification) {

	}

	@Override
	public void onDownloadingContentZip(final ContentZipDownloadNotification notification) {
		// Only notifications that carry an error are acted on; progress and cancel notifications
		// without an error do nothing here. The error is handled on the UI thread because
		// handleError shows toasts.
		if(notification.getError() != null) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					handleError(notification.getError());
				}
			});
		}
	}

	@Override
	public void onRefreshedContent(boolean success, long contentId, final Exception e) {
		// The failure is logged right away; the UI work below is posted to the main thread.
		if(e != null) {
			Logger.e(TAG, "onRefreshedContent failed. contentId=" + contentId, e);
		}

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Keep-screen settings are reconfigured only after the refresher has stopped, so
				// the screen setting is not changed mid-refresh.
				if(!contentRefresher.isRefreshing()) {
					configureKeepScreen();
				}

				if(e != null) {
					// An error is shown only while a member is still logged in, so refresh errors
					// after logout produce no toast and no login redirect.
					if(ABVDataCache.getInstance().getMemberInfo() != null) {
						handleError(e);
					}
				}
			};
		});

	}

	/**
	 * コンテンツの有効性チェック。エラーはコードでのみ表現する。
	 * @param contentId
	 * @return コンテンツの状態
	 */
	public int contentValidCheck(long contentId) {
		// Runs the same check as contentValidCheckAndShowMessage with TYPE_SHOW_NONE. The
		// exception paths there still show toasts even in this mode.
		return contentValidCheckAndShowMessage(contentId, MessageType.TYPE_SHOW_NONE);
	}

	/**
	 * コンテンツ有効性チェック
	 * @param contentId コンテンツID
	 * @param showMessageType メッセージ表示タイプ
	 * @return コンテンツの状態
	 */
	protected int contentValidCheckAndShowMessage(long contentId, int showMessageType) {
		// Starts as ERROR; this value is returned when the content is not in the DAO, when an
		// answered enquete or exam is found, and after any ABVException or other exception.
		int result = ContentCheckResultType.ERROR;
		try {
			final ContentDto downloadedContentDto = contentDao.getContent(contentId);
			if (downloadedContentDto != null) {
				ContractLogic contractLogic = AbstractLogic.getLogic(ContractLogic.class);
				// The server verdict is based on the locally stored resource version of the
				// content.
				int resultCode = contentLogic.getContentCheckDeliverable(contentId, downloadedContentDto.resourceVersion);
				if (resultCode == ContentCheckResultType.NO_AUTH_DELETE) {
					// The contract decides whether content that lost authorisation is deleted from
					// the device, or kept with its update marker cleared.
					if(contractLogic.isDeleteNoAuthContent()){
						if(contentDao.isExist(contentId)){
							deleteContent(contentDao.getContent(contentId), true);
						}
					} else{
						ContentDto contentDto = contentDao.getContent(contentId);
						if(contentDto != null){
							// Only content that is both downloaded and marked updated gets its
							// updatedFlg cleared and written back.
							if(contentDto.downloadedFlg && contentDto.updatedFlg){
								contentDto.updatedFlg = false;
								contentDao.updateContent(contentDto, false);
							}
						}
					}
					// showMessageType governs only the NO_AUTH_DELETE and CHANGED_META_INFO
					// messages; TYPE_SHOW_NONE shows nothing for them.
					if (showMessageType == MessageType.TYPE_SHOW_TOAST) {
						handleErrorMessageToast(ErrorCode.M002);
					} else if (showMessageType == MessageType.TYPE_SHOW_ALERT) {
						handleErrorMessageDialog(R.string.app_name, ErrorCode.M002);
					}
					result = ContentCheckResultType.NO_AUTH_DELETE;
				} else if (resultCode == ContentCheckResultType.CHANGED_META_INFO) {
					if (showMessageType == MessageType.TYPE_SHOW_TOAST) {
						handleErrorMessageToast(ErrorCode.M005);
					} else if (showMessageType == MessageType.TYPE_SHOW_ALERT) {
						handleErrorMessageDialog(R.string.app_name, ErrorCode.M005);
					}
					result = ContentCheckResultType.CHANGED_META_INFO;
				} else {
					// For enquete or exam content that has already been answered, the method
					// returns early with result still ERROR, so callers treat it as not openable.
					DownloadedContentInfoJSON downloadedContentInfoJSON = ContentFileUtil.getDownloadedContentInfoJSON(contentId);
					if (("enquete".equals(downloadedContentInfoJSON.contentType) || "exam".equals(downloadedContentInfoJSON.contentType)) ) {
  						if (ActivityHandlingHelper.getInstance().isAnsweredEnquete(downloadedContentInfoJSON)) {
  							return result;
						}
					}
					// Any other server code, including SUCCESS and PAYMENT, is returned unchanged.
					result = resultCode;
				}
			}
		} catch (NetworkDisconnectedException e) {
			// A network loss always shows the NETWORK toast, whatever showMessageType is, and
			// yields NETWORK_ERROR.
			Logger.e(TAG,"NetworkDisconnectedException" + e);
			handleErrorMessageToast(ErrorCode.NETWORK);
			result = ContentCheckResultType.NETWORK_ERROR;
		} catch (ABVException e) {
			Logger.e(TAG, "contentCheckDeliverable ", e);

			// An authentication failure sends the user to login; every other ABVException shows
			// the error-code toast. In both cases the result stays ERROR.
			if(e.getCode() == ABVExceptionCode.S_E_ACMS_1403){
				onAuthenticationFailed();
			} else {
				handleErrorMessageToast(ErrorMessage.getErrorCode(e));
			}

		} catch (Exception e) {
			Logger.e(TAG, "contentCheckDeliverable failed.", e);
			handleErrorMessageToast(ErrorCode.E107);
		}

		return result;
	}

	/**
	 * コンテンツ削除処理
	 * @param contentDto コンテンツ情報
	 * @param isDBChange データベース更新フラグ
	 */
	protected void deleteContent(final ContentDto contentDto, boolean isDBChange){
		// Delegates to contentLogic; isDBChange is passed through unchanged.
		contentLogic.deleteContent(contentDto, isDBChange);
	}

	/**
	 * コンテンツ取得
	 * @param contentId コンテンツID
	 */
	protected boolean contentDownload(final long contentId) {
		// Default download: shows the Wi-Fi alert when it applies and shows toasts on failure.
		return contentDownload(contentId, true, true);
	}

	/**
	 * コンテンツ取得
	 * @param contentId コンテンツID
	 * @param showWifiAlert Wi-Fi接続時にアラートを表示するか
	 * @param isShowToast トーストメッセージを表示するか
	 */
	protected boolean contentDownload(final long contentId, boolean showWifiAlert, final boolean isShowToast) {
		// True means this call threw nothing, including when it only scheduled the alert dialog. A
		// download started later from the dialog's yes button reports its own outcome and does not
		// change this value.
		boolean result = false;
		try {
			if (showWifiAlert) {
				// When the alert is not needed, the positive listener runs synchronously, so this
				// becomes a nested call with showWifiAlert false that downloads immediately.
				showWifiDisconnectAlert(R.string.C_E_SYSTEM_0005,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						contentDownload(contentId, false, isShowToast);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining produces a Canceled notification without an error. This
						// class's onDownloadingContentZip only reacts to errors, so nothing
						// happens unless a subclass overrides it.
						ContentZipDownloadNotification notification = new ContentZipDownloadNotification();
						notification.contentId = contentId;
						notification.downloadStatus = DownloadStatusType.Canceled;
						onDownloadingContentZip(notification);
					}
				});
			} else {
				// Low free space only warns (and only when isShowToast is set); the download is
				// still requested.
				if(!StorageUtil.isFreeSpaceEnough(this)){
					Logger.w(TAG, "[storage free space enough]");
					if(isShowToast){
						handleErrorMessageToast(ErrorCode.STORAGE_WARNING);
					}
				}
				contentDownloader.download(contentId);
			}
			result = true;

		} catch (NetworkDisconnectedException e) {
			Logger.e(TAG,"NetworkDisconnectedException" + e);

			if (isShowToast) {
				handleErrorMessageToast(ErrorCode.NETWORK);
			}
		} catch(ABVException e) {
			// An ABVException is only logged; no toast is shown even when isShowToast is true.
			Logger.e("ABVException", e.toString());
		} catch(Exception e) {
			Logger.e(TAG,"Exception " + e);
			if (isShowToast) {
				handleErrorMessageToast(ErrorCode.E107);
			}
		}

		return result;
	}

	public void showWifiDisconnectAlert(int messageId,
			final DialogInterface.OnClickListener positive,
			final DialogInterface.OnClickListener negative) throws NetworkDisconnectedException {
		showWifiDisconnectAlert(messageId, R.string.download, positive, negative);
	}

	/**
	 * Shows a yes/no dialog with a "do not show next time" checkbox, or calls the positive
	 * listener directly when no dialog is needed.
	 */
	public void showWifiDisconnectAlert(final int message, final int title,
			final DialogInterface.OnClickListener positive,
			final DialogInterface.OnClickListener negative) throws NetworkDisconnectedException {

		// The dialog is shown only when the active network type is 0 and the "wifiAlertEnable"
		// preference is true, which is its default when never stored.
		if(ABVEnvironment.getInstance().networkAdapter.getActiveNetworkType() ==
				0 && PreferenceUtil.get(this, "wifiAlertEnable", true)) {

			// The dialog is built inside a posted runnable, so this method returns before the user
			// answers.
			handler.post(new Runnable() {

				@Override
				public void run() {

					final ABookAlertDialog dialog = AlertDialogUtil.createABookAlertDialog(ABVAuthenticatedActivity.this);
					dialog.setTitle(title);
					View dialogContentView = getLayoutInflater().inflate(R.layout.item_check_box_alert, null);
					dialog.setView(dialogContentView);

					TextView messageText = (TextView)dialogContentView.findViewById(R.id.message);
					messageText.setText(getString(message));

					final CheckBox checkBox = (CheckBox)dialogContentView.findViewById(R.id.check_box);

					dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A checked box stores false, so later calls take the else branch and
							// go straight to the positive action.
							PreferenceUtil.put(ABVAuthenticatedActivity.this, "wifiAlertEnable", !checkBox.isChecked());
							positive.onClick(dialog, which);
						}
					});
					dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							negative.onClick(dialog, which);
						}
					});

					final TextView dialogCheckBoxMessage = (TextView) dialogContentView.findViewById(R.id.check_box_message);
					dialogCheckBoxMessage.setText(getString(R.string.not_show_nexttime));
					// Tapping the label text toggles the checkbox, making the label clickable as
					// well as the box.
					dialogCheckBoxMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkBox.setChecked(!checkBox.isChecked());
						}
					});

					// 一括保存では資料ごとに確認するため、前の確認を閉じずに重ねて表示する
					dialog.show();
				}
			});
		} else {
			// アラートを表示しない場合は、はいを押した時と同じ動作を行う。
			positive.onClick(null, -1);
		}
	}

	/**
	 * Opens the content at page 0.
	 */
	public void startContentViewActivity(long contentId) {
		startContentViewActivity(contentId, 0);
	}

	public void startContentViewActivity(long contentId, int page) {
		Intent intent = new Intent();
		// The page travels to the viewer as the "page" intent extra.
		intent.putExtra("page", page);
		startContentViewActivity(intent, contentId);
	}

	protected void setDisplaySize() {
		// Must be called before mDisplaySize is read; it stays null otherwise.
		mDisplaySize = DisplayUtil.getDisplaySize2(getApplicationContext());
		Logger.v(TAG, "[Size] display width=%s, height=%s", mDisplaySize.width, mDisplaySize.height);
	}

	/**
	 * エラー処理共通。
	 * @param e 例外
	 */
	private void handleError(Exception e) {
		// Only an AcmsException with code S_E_ACMS_1403 redirects to login; every other exception,
		// including other AcmsException codes, shows the generic L120 toast.
		if(e instanceof AcmsException
				&& ((AcmsException) e).getCode() == ABVExceptionCode.S_E_ACMS_1403) {
			// 認証エラー時
			onAuthenticationFailed();
		}
		else {
			ErrorMessage.showErrorMessageToast(this, ErrorCode.L120);
		}
	}

	/**
	 * Shows an app-titled dialog with the given message and a plain OK button that only closes it.
	 */
	public void showUnAuthorizedContentWarningDialog(String message) {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this,
				this.getString(R.string.app_name), message);
		dialog.setPositiveButton(R.string.ok, null);
		dialog.show();
	}

	/**
	 * ヘルプ表示処理
	 * @param helpViewType
	 */
	public void showHelpViewDialog(int helpViewType){
		Intent intent = new Intent();
		String activityName = HelpActivity.class.getName();

		// On screens that are not normal size, the activity class name gets "Dialog" appended and
		// is started by name, so a HelpActivityDialog class must exist in the same package.
		if(!isNormalSize()){
			activityName = activityName + "Dialog";
		}

		intent.putExtra("helpViewType", helpViewType);
		intent.setClassName(getApplicationContext().getPackageName(), activityName);
		startActivity(intent);
	}

	public boolean isShowingBatchSync() {
		// False when no batch sync view has been set, so callers need no null check.
		return batchSyncView != null && batchSyncView.isShowing();
	}

	public void stopContentRefresher() {
		contentRefresher.stopRefresh();
	}

	protected void buttonDoubleTapControl(final Button finalButton){
		// The button is disabled at once and re-enabled 500 ms later on the handler, so taps in
		// between are ignored.
		finalButton.setEnabled(false);
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				finalButton.setEnabled(true);
			}
		}, BUTTON_ENABLE_DELAY_MILLIS);
	}

	@Override
	protected void onPasswordChanged() {}

	/**************************************************************
	 * 通信アイコン
	 **************************************************************/

	public void showCommunicationMenuDialog() {

		// A second call while the menu is open does nothing; finishCommunicationMenuDialog clears
		// the field so the menu can be opened again.
		if (mCommunicationMenuDialog != null) {
			return;
		}

		mCommunicationMenuDialog = new Dialog(this);
		mCommunicationMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCommunicationMenuDialog.setCanceledOnTouchOutside(false);
		mCommunicationMenuDialog.setContentView(R.layout.communication_menu_dialog);

		//未読push message 警告アイコン
		ImageView imageView = (ImageView)mCommunicationMenuDialog.findViewById(R.id.btn_push_message_list);
		// Uses the same rule as checkUnReadCommunication: one message with readingFlg false is
		// enough to show the badge icon.
		List<PushMessageDto> pushMessageDtos = pushMessageLogic.getAllPushMessageList();
		boolean unReadCommunicationFlg = false;
		for(PushMessageDto pushMessageDto : pushMessageDtos) {
			if(!pushMessageDto.readingFlg) {
				unReadCommunicationFlg = true;
				break;
			}
		}

		if(unReadCommunicationFlg){
			imageView.setBackgroundResource(R.drawable.ic_communication_push_message_list_with_badge);
		} else {
			imageView.setBackgroundResource(R.drawable.ic_communication_push_message_list);
		}

		//会議
		LinearLayout meetingItem = (LinearLayout)mCommunicationMenuDialog.findViewById(R.id.ll_item_meeting);
		meetingItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHandlingHelper.getInstance().startMeetingActivity();
				finishCommunicationMenuDialog();
			}
		});

		//プッシュメッセージ
		LinearLayout pushMessageItem = (LinearLayout)mCommunicationMenuDialog.findViewById(R.id.ll_item_push_message);
        pushMessageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationSelectDialog();
                finishCommunicationMenuDialog();
            }
        });

		//プッシュメッセージの一覧
		LinearLayout pushMessageListItem = (LinearLayout)mCommunicationMenuDialog.findViewById(R.id.ll_item_push_message_list);
		pushMessageListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPushMessageListDialog();
				finishCommunicationMenuDialog();
			}
		});

		//チャット
		final LinearLayout chatItem = (LinearLayout)mCommunicationMenuDialog.findViewById(R.id.ll_item_chat);

		ABVDataCache dataCache = ABVDataCache.getInstance();
		// When the service option has no chat, the chat row is hidden; 8 is the value of
		// View.GONE.
		if(dataCache.serviceOption.isChat()){
			final Activity baseActivity = this;
			chatItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// This local shadows the baseActivityName field; the chat screen returns to
					// OperationListActivity when opened from it, and to
					// OperationRelatedContentActivity from any other screen.
					String baseActivityName = baseActivity instanceof OperationListActivity ? OperationListActivity.class.getName(): OperationRelatedContentActivity.class.getName();
					// The chat screen is opened with room id 0 and an empty room name.
					Long roomId = new Long(0);
					ActivityHandlingHelper.getInstance().startChatWebViewActivity(roomId, "", ChatWebViewActivity.class.getName(), baseActivityName);
					finishCommunicationMenuDialog();
				}
			});
		}else{
			chatItem.setVisibility(8);
		}

		//閉じる
		View closeBtn = mCommunicationMenuDialog.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCommunicationMenuDialog();
			}
		});

		mCommunicationMenuDialog.show();
	}

	private void finishCommunicationMenuDialog() {
		// Dismisses and clears the field together, which is what lets showCommunicationMenuDialog
		// build the menu again next time.
		if (mCommunicationMenuDialog != null) {
			mCommunicationMenuDialog.dismiss();
			mCommunicationMenuDialog = null;
		}
	}

	private void showOperationSelectDialog() {

		// Lists every operation. Picking one opens the send dialog for it and then dismisses this
		// list.
		OperationDao operationDao = AbstractDao.getDao(OperationDao.class);
		mOperationSelectDialog = new Dialog(this);
		mOperationSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOperationSelectDialog.setCanceledOnTouchOutside(false);
		mOperationSelectDialog.setContentView(R.layout.operation_select_dialog);
		mOperationSelectListView = (ListView)mOperationSelectDialog.findViewById(R.id.lv_operation_select);

		List<OperationDto> list = operationDao.getAllOperation();
		mOperationSelectAdapter = new OperationSelectAdapter(this, list);
		mOperationSelectListView.setAdapter(mOperationSelectAdapter);
		mOperationSelectListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OperationDto item = mOperationSelectAdapter.getItem(position);
			showPushMessageSendDialog(item);
			mOperationSelectDialog.dismiss();
			}
		});

		TextView toolbarTitle = (TextView)mOperationSelectDialog.findViewById(R.id.tv_toolbar_title);
		toolbarTitle.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.operation_select,
				getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));
		//閉じる
		View closeBtn = mOperationSelectDialog.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOperationSelectDialog.dismiss();
			}
		});

		mOperationSelectDialog.show();
	}

	private void showPushMessageListDialog() {

		// The list and the detail view live in the same dialog; showPushMessgeListView swaps which
		// part is visible.
		mPushMessageListDialog = new Dialog(this);
		mPushMessageListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPushMessageListDialog.setCanceledOnTouchOutside(false);
		mPushMessageListDialog.setContentView(R.layout.push_message_list_dialog);
		mPushMessageListView = (ListView)mPushMessageListDialog.findViewById(R.id.lv_push_message);

		List<PushMessageDto> list = pushMessageLogic.getAllPushMessageList();
		mPushMessageListAdapter = new PushMessageListAdapter(this, list);
		mPushMessageListView.setAdapter(mPushMessageListAdapter);

		mPushMessageListAdapter.setAdapterListener(new PushMessageListAdapter.PushMessageListAdapterListener() {
			@Override
			public void onDetailView(PushMessageDto pushMessageDto) {
				// チャットメッセージ選択時の処理
				if(!(pushMessageDto.roomName == null) && !(pushMessageDto.roomId == 0)){
					pushMessageLogic.updateReadingFlg(pushMessageDto.pushMessageId);
					String collaborationType = communicationLogic.getCollaborationType(pushMessageDto.pushMessage);
					ActivityHandlingHelper.getInstance().startChatWebViewActivityWithPushMessage(pushMessageDto, collaborationType);
					mPushMessageListDialog.dismiss();

				}else{
					showPushMessageDetailView(pushMessageDto);
				}

				// The unread check uses the adapter's in-memory items. The detail path sets
				// readingFlg on its item, but the chat path only updates storage, so a chat item
				// still counts as unread in this check.
				List<PushMessageDto> messageDtoList = mPushMessageListAdapter.getItems();
				// This only switches the icon back to the plain one; the badge icon is set
				// elsewhere, in setCommunicationImageButton.
				if(!checkUnReadCommunication(messageDtoList) && communicationButton != null){
					// 未読が無いときは、アイコンを元に戻す。
					communicationButton.setImageResource(R.drawable.ic_communication_menu);
				}
			}
		});

		mPushMessageListView.invalidate();
		mPushMessageListView.setClickable(false);

		//戻る
		View backBtn = mPushMessageListDialog.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back reloads all messages from storage, so read flags written by the
				// detail view show up in the list.
				List<PushMessageDto> list = pushMessageLogic.getAllPushMessageList();
				mPushMessageListAdapter.setItem(list);
				showPushMessgeListView(true);
			}
		});

		//閉じる
		View closeBtn = mPushMessageListDialog.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPushMessageListDialog.dismiss();
			}
		});
		// The dialog always opens in list mode.
		showPushMessgeListView(true);
		mPushMessageListDialog.show();
	}

	private void showPushMessageDetailView(PushMessageDto pushMessageDto) {

		// Marked read in memory as well as in storage (below), so the adapter and the unread check
		// treat it as read at once.
		pushMessageDto.readingFlg = true;

		TextView message = (TextView)mPushMessageListDialog.findViewById(R.id.tv_message);
		TextView sendDate = (TextView)mPushMessageListDialog.findViewById(R.id.tv_send_date);
		TextView operationName = (TextView)mPushMessageListDialog.findViewById(R.id.tv_operation_name);
		TextView sendUser = (TextView)mPushMessageListDialog.findViewById(R.id.tv_send_user);

		message.setText(pushMessageDto.pushMessage);
		sendDate.setText(DateTimeUtil.toString(pushMessageDto.pushSendDate, "yyyy/MM/dd HH:mm"));
		operationName.setText(pushMessageDto.operationName);
		sendUser.setText(pushMessageDto.pushSendLoginId);

		pushMessageLogic.updateReadingFlg(pushMessageDto.pushMessageId);

		showPushMessgeListView(false);
	}

	/**
	 * true shows the list with close only; false shows the detail pane with both back and close,
	 * and sets the matching title.
	 */
	private void showPushMessgeListView(boolean isListView) {

		TextView toolbarTitle = (TextView)mPushMessageListDialog.findViewById(R.id.tv_toolbar_title);
		if(isListView){
			mPushMessageListView.setVisibility(View.VISIBLE);
			mPushMessageListDialog.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
			mPushMessageListDialog.findViewById(R.id.back_btn).setVisibility(View.GONE);
			mPushMessageListDialog.findViewById(R.id.ll_detail).setVisibility(View.GONE);
			toolbarTitle.setText(PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_list,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));

		}else{
			mPushMessageListView.setVisibility(View.GONE);
			mPushMessageListDialog.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
			mPushMessageListDialog.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
			mPushMessageListDialog.findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
			toolbarTitle.setText(PatternStringUtil.patternToString(getApplicationContext(), R.string.title_message_detail,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));
		}
	}

	/**
	 * Builds the send dialog for one operation. The fixed-message list and the editor share this
	 * dialog and are switched by showSendPushMessgeView.
	 */
	private void showPushMessageSendDialog(OperationDto operationDto) {

		mPushMessageSendDialog = new Dialog(this);
		mPushMessageSendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPushMessageSendDialog.setCanceledOnTouchOutside(false);
		mPushMessageSendDialog.setContentView(R.layout.push_message_send_dialog);
		mFixPushMessageListView = (ListView)mPushMessageSendDialog.findViewById(R.id.listView);

		//戻る
		View backBtn = mPushMessageSendDialog.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// From the fixed-message list, back returns to the editor; from the editor, it
				// reopens operation selection and closes this dialog.
				if(mFixPushMessageListView.getVisibility() == View.VISIBLE) {
					showSendPushMessgeView(true);
				} else {
					showOperationSelectDialog();
					mPushMessageSendDialog.dismiss();
				}
			}
		});

		//閉じる
		View closeBtn = mPushMessageSendDialog.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPushMessageSendDialog.dismiss();
			}
		});

		//送信
		View sendBtn = mPushMessageSendDialog.findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The operation id comes from the dto this dialog was built with.
				sendPushMessageRequest(operationDto.operationId);
			}
		});

		//ラジオボタン
		RadioGroup group = (RadioGroup)mPushMessageSendDialog.findViewById(R.id.send_target_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// グループ内がチェックされたら呼ばれるリスナー
				if (checkedId == R.id.in_gourp) {
					mSendType = 0;
				} else {
					mSendType = 1;
				}
			}
		});

		//定型文
		View fixPushMessageLayout = mPushMessageSendDialog.findViewById(R.id.fix_push_message_layout);
		fixPushMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFixPushMessageView();
			}
		});

		// The title shows the free-input label followed by " > " until a fixed message is picked,
		// which then replaces it with that message's name.
		String freeInput = PatternStringUtil.patternToString(getApplicationContext(), R.string.free_input,
				getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)) + " > ";
		((TextView)mPushMessageSendDialog.findViewById(R.id.message_title)).setText(freeInput);

		((TextView)mPushMessageSendDialog.findViewById(R.id.operation_name)).setText(operationDto.operationName);

		mPushMessageSendDialog.show();
	}

	/**
	 * Editor mode shows the send layout and close button and raises the keyboard. List mode shows
	 * back and hides close. Editor mode does not hide back again after the list was shown once.
	 */
	private void showSendPushMessgeView(boolean isSendMessageView) {
		if(isSendMessageView) {
			mFixPushMessageListView.setVisibility(View.GONE);
			mPushMessageSendDialog.findViewById(R.id.push_send_layout).setVisibility(View.VISIBLE);
			mPushMessageSendDialog.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
			KeyboardUtils.show(this, ((EditText)(mPushMessageSendDialog.findViewById(R.id.message))));
		} else {
			mFixPushMessageListView.setVisibility(View.VISIBLE);
			mPushMessageSendDialog.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
			mPushMessageSendDialog.findViewById(R.id.push_send_layout).setVisibility(View.GONE);
			mPushMessageSendDialog.findViewById(R.id.close_btn).setVisibility(View.GONE);
		}
	}

	private void sendPushMessageRequest(long operationId) {
		// Without a network connection the request stops here with a toast and no progress popup.
		if(!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			ABVToastUtil.showMakeText(this, R.string.request_network_connection, Toast.LENGTH_SHORT);
			return;
		}

		String message = ((EditText)(mPushMessageSendDialog.findViewById(R.id.message))).getText().toString();

		// Only half-width spaces are removed, and only for the emptiness test; the message is sent
		// as typed. Example: "   " becomes "" and is rejected as empty.
		String str = message.replace(" ", "");


		if(str.length() == 0) {
			ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_input_null,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
			return;
		}

		// The limit is on UTF-8 bytes, not characters. Example: 69 characters of three bytes each
		// make 207 bytes and are rejected, while 68 such characters make 204 bytes and pass.
		if(message.getBytes(StandardCharsets.UTF_8).length >= 207) {
			ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_input_over,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
			return;
		}

		ProgressDialogHelper.showProgressPopup(this, true, PatternStringUtil.patternToString(getApplicationContext(), R.string.file_initialization,
				getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));

		try {
			// The send is called directly while the progress popup is up; finally closes the popup
			// on every path. Only a true result dismisses the dialog, and a false result and an
			// exception both show the same failure toast.
			boolean result = pushMessageLogic.sendPushMessageRequest(mSendType, message, operationId);

			if(result) {
				mPushMessageSendDialog.dismiss();
				ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_send_success,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
			} else {
				ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_send_fail,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
			ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.push_message_send_fail,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
		} finally {
			ProgressDialogHelper.closeProgressPopup();
		}
	}

	private void showFixPushMessageView() {

		// Fixed messages come from the server, so the list is not shown without a network
		// connection.
		if(!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			ABVToastUtil.showMakeText(this, R.string.request_network_connection, Toast.LENGTH_SHORT);
			return;
		}

		//キーボードを閉じる
		KeyboardUtils.hide(this, ((EditText)(mPushMessageSendDialog.findViewById(R.id.message))));

		ProgressDialogHelper.showProgressPopup(this, true, PatternStringUtil.patternToString(getApplicationContext(), R.string.file_initialization,
				getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));

		try {
			List<FixPushMessageDto> list = pushMessageLogic.getFixPushMessage();
			//自由入力用のアイテムを追加
			FixPushMessageDto freeInputPushMessageDto = new FixPushMessageDto();
			freeInputPushMessageDto.name = PatternStringUtil.patternToString(getApplicationContext(), R.string.free_input,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO));
			// The free-input entry is inserted at index 0, so the first server message is at
			// position 1.
			list.add(0, freeInputPushMessageDto);

			// The last picked position is passed in so the adapter can mark it.
			FixPushMessageAdapter adapter = new FixPushMessageAdapter(this, list, mSelectedFixPuchMessagePosition);

			mFixPushMessageListView.setAdapter(adapter);
			mFixPushMessageListView.invalidate();
			mFixPushMessageListView.setClickable(true);
			mFixPushMessageListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking an entry records its position, copies its name into the title and
					// its value into the editor, moves the cursor to the end, and switches back to
					// the editor.
					mSelectedFixPuchMessagePosition = position;
					FixPushMessageDto fixPushMessageDto = (FixPushMessageDto)parent.getItemAtPosition(position);
					((TextView)mPushMessageSendDialog.findViewById(R.id.message_title)).setText(fixPushMessageDto.name + " > ");
					EditText message = ((EditText)(mPushMessageSendDialog.findViewById(R.id.message)));
					message.setText(fixPushMessageDto.value);
					message.setSelection(message.getText().length());
					showSendPushMessgeView(true);
				}
			});
			// Switches to list mode only after the adapter is in place; on failure the editor
			// stays visible and a toast is shown.
			showSendPushMessgeView(false);
		} catch (Exception e) {
			Logger.e(TAG, e);
			ABVToastUtil.showMakeText(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.respons_fix_push_message_fail,
					getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)), Toast.LENGTH_SHORT);
		} finally {
			ProgressDialogHelper.closeProgressPopup();
		}
	}

	/**
	 * 未読のコミュニケーションの有無を確認し、コミュニケーションアイコンを設定する。
	 */
	protected void setCommunicationImageButton(){
		// Requires communicationButton to be set, since it is dereferenced without a check.
		List<PushMessageDto> messageDtoList = pushMessageLogic.getAllPushMessageList();
		if (checkUnReadCommunication(messageDtoList)) {
			communicationButton.setImageResource(R.drawable.ic_communication_menu_with_badge);
		} else {
			communicationButton.setImageResource(R.drawable.ic_communication_menu);
		}
	}

	/**
	 * 未読の有無を確認する
	 * @param messageDtoList
	 * @return 未読がある場合true
	 */
	private boolean checkUnReadCommunication(List<PushMessageDto> messageDtoList) {
		boolean unReadCommunicationFlg = false;
		for(PushMessageDto pushMessageDto : messageDtoList) {
			if(!pushMessageDto.readingFlg) {
				//未読メッセージあり
				unReadCommunicationFlg = true;
				break;
			}
		}

		return unReadCommunicationFlg;
	}

	/********************************************************************************************
	 * 以下受注データ同期処理
	 ********************************************************************************************/
	public String syncOperation(final long operationId, int dataSyncMode, boolean showRoutineTaskMsg){

		final StringBuilder errorMsg = new StringBuilder();

		try {
			progressDialogHorizontal.setProgress(20);

			// Each callback adds its integer to the current progress, posted to the UI thread so
			// it can be called from whatever thread the logic runs on.
			Callback callback = new Callback(){
				@Override
				public Object callback(final Object obj) {
					final int add = (Integer)obj;
					runOnUiThread(new Runnable(){
						public void run(){
							progressDialogHorizontal.setProgress(progressDialogHorizontal.getProgress() + add);
						}
					});

					return null;
				}
			};

			//1.タスク報告データ送信
			mOperationLogic.sendTaskReportSendData(operationId, callback);

			//工程単位の場合、現場で行った作業をすべて削除する
			if(dataSyncMode == 3) {
				boolean result = mOperationLogic.deleteProcess(operationId);
				if(!result) {
					errorMsg.append(PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_error_all_process_delete,
							getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)));
					return errorMsg.toString();
				}
			}

			// The progress is set to 60 after the upload, overriding whatever the upload callbacks
			// had added.
			progressDialogHorizontal.setProgress(60);

			//2.タスクデータ受信
			mOperationLastEditDate = receptionTaskData(operationId, callback, errorMsg);

			if(dataSyncMode == 3) {
				// In mode 3 process data is fetched after the task data is stored.
				mOperationLogic.getProcessData(operationId);
			}

			// 同期後に表示するルーチンタスクのメッセージを設定し、同期日を保存する
			if(mOperationLastEditDate != null && dataSyncMode == 1) {
				if(showRoutineTaskMsg){
					String availableDateStr = mOperationLogic.getRoutineTaskOperationAvailableDateStr(operationId);
					String message = null;
					// A non-empty availability date gives the "available from" message; otherwise,
					// if no to-do routine report exists, the "no report data" message is used;
					// otherwise nothing is added.
					if(!StringUtil.isNullOrEmpty(availableDateStr)){
						message = String.format(
								PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_routineTask_report_available_from,
										getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO)),
										availableDateStr);
					}else if(!mTaskReportDao.existsToDoRoutineTaskReportData(operationId)){
						message = PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_no_report_data,
								getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO));
					}

					if(!StringUtil.isNullOrEmpty(message)){
						errorMsg.append(message);
					}
				}

				// Example: operation 12 stores today's date as yyyyMMdd under the key
				// "syncedOperationId_12".
				putUserPref(
						String.format("syncedOperationId_%d", operationId),
						DateTimeUtil.toString(DateTimeUtil.getCurrentSqlDate(), "yyyyMMdd"));
			}

			return errorMsg.length() > 0 ? errorMsg.toString() : null;

		} catch (AcmsException e) {
			// ACMS codes P003 to P006 map to their pattern-specific strings without logging; any
			// other code is logged and mapped through ErrorMessage.
			switch (e.getCode()) {
			case P_E_ACMS_P003:
				errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.P003,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
				break;
			case P_E_ACMS_P004:
				errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.P004,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
				break;
			case P_E_ACMS_P005:
				errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.P005,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
				break;
			case P_E_ACMS_P006:
				errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.P006,
						getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
				break;
			default:
				Logger.e(TAG, "syncOperation", e);
				errorMsg.append(ErrorMessage.getErrorMessage(this, ErrorMessage.getErrorCode(e)));
				break;
			}
			// Cleared so the finally runnable does not mark the operation as synced.
			mOperationLastEditDate = null;
			return errorMsg.length() > 0 ? errorMsg.toString() : null;
		} catch (Exception e) {
			Logger.e(TAG, e);
			errorMsg.append(ErrorMessage.getErrorMessage(this, ABVExceptionCode.C_E_SYSTEM_0001));
			mOperationLastEditDate = null;
			return errorMsg.length() > 0 ? errorMsg.toString() : null;
		} finally {

			// Runs on every exit path, including the early return. Because it is posted, it runs
			// on the handler's thread after this method returns; it calls finishedSyncOperation
			// and sets 100 only when a date is present, then resets the date and closes the
			// progress popup.
			handler.post(new Runnable(){

				@Override
				public void run() {
					if(mOperationLastEditDate != null) {
						mOperationLogic.finishedSyncOperation(operationId, mOperationLastEditDate);
						progressDialogHorizontal.setProgress(100);
					}

					mOperationLastEditDate = null;

					closeProgressPopup();
				}});
		}
	}

	/**
	 * 受注データを取得する。
	 * @param operationId
	 * @param callback
	 * @return 最終更新日
	 * @throws NetworkDisconnectedException
	 * @throws ABVException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws ZipException
	 */
	public Date receptionTaskData(long operationId, Callback callback, StringBuilder errorMsg)
			throws NetworkDisconnectedException, ABVException, IOException, InterruptedException, NoSuchAlgorithmException, ZipException {
		// Full sync: no task key filter, so local tasks missing from the server are also deleted.
		return receptionTaskData(operationId, callback, errorMsg, null);
	}

	/**
	 * 受注データを取得する。taskKeyを指定した場合はそのタスクのみ対象とする。
	 * @param operationId
	 * @param callback
	 * @return 最終更新日
	 * @throws NetworkDisconnectedException
	 * @throws ABVException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws ZipException
	 */
	public Date receptionTaskData(long operationId, Callback callback, StringBuilder errorMsg, String taskKey)
			throws NetworkDisconnectedException, ABVException, IOException, InterruptedException, NoSuchAlgorithmException, ZipException {
		// Requires a logged-in member for the session id. Local tasks and the main content are
		// read before the server call, so the local task list reflects the state before this sync.
		GetOperationDataParameters param = new GetOperationDataParameters(ABVDataCache.getInstance().getMemberInfo().sid, operationId);
		final OperationDto operationDto = mOperationLogic.getOperation(operationId);
		OperationContentDto mainContentDto = mOperationContentDao.getOperationMainContent(operationId);

		List<TaskDto> taskDtoList = mTaskDao.selectAllTaskByOperationId(operationId);

		OperationDataJSON op = AcmsClient
				.getInstance(
						ABVDataCache.getInstance().getUrlPath(),
						ABVEnvironment.getInstance().networkAdapter).getOpereationData(param);

		//==============Responseをもとに受注データを取得する==============
		float baseIntervalFloat;
		// Reception shares 40 progress points across server tasks. Example: 8 tasks give 5 per
		// task; 100 tasks give 0.4 per task; no tasks give 0, and only the final 40 is added.
		if(op.taskDtoList.size() != 0){
			float totalTaskRecord = (float)op.taskDtoList.size();
			//全タスクレコードに対して進捗40を配分
			baseIntervalFloat = 40 / totalTaskRecord;
		}else{
			baseIntervalFloat = 0;
		}

		// reportType 1 selects routine-task handling throughout this method.
		boolean isRoutineTask = operationDto.reportType == 1 ? true : false;

		List<TaskReportDto> localRoutineTaskReportDtoList = null;
		float total = 0;

		if(isRoutineTask){
			// For routine tasks all local reports of the operation are loaded once; matched
			// entries are removed from this list as they are processed.
			localRoutineTaskReportDtoList = mTaskReportDao.getTaskReportByOperationId(operationId);
		}

		for(TaskDto receptionTaskDto : op.taskDtoList){
			// With a task key, every other server task is skipped, including its progress share.
			if(taskKey != null && !receptionTaskDto.taskKey.equals(taskKey)){
				continue;
			}

			List<TaskReportDto> localTaskReportDtoAllList = mTaskReportDao.getTaskReportListByTaskKey(receptionTaskDto.taskKey);

			//1.Taskに存在しないTaskReportは削除する
			for(TaskReportDto localTaskReportDto : localTaskReportDtoAllList){
				if(!isExistsTaskReportInList(receptionTaskDto.taskReportDtoList, localTaskReportDto, isRoutineTask)){
					if(isRoutineTask){
						mOperationLogic.deleteRoutineTaskReport(operationId, mainContentDto.contentId, localTaskReportDto);
					}else{
						// For non-routine tasks, reports at level 0 are never deleted in this
						// step; only higher levels lose their files and rows.
						if(localTaskReportDto.taskReportLevel != 0){
							mOperationLogic.deleteTaskFileData(operationId, mainContentDto.contentId, receptionTaskDto.taskKey, localTaskReportDto.taskReportLevel);
							mTaskReportDao.delete(localTaskReportDto);
						}
					}
				}
			}

			//2.Taskテーブルの更新
			TaskDto localTaskDto = mOperationLogic.getLocalTaskInList(taskDtoList, receptionTaskDto.taskKey);
			if(localTaskDto == null){
				mTaskDao.insert(receptionTaskDto);
			}else{
				if(!mOperationLogic.taskDataSameCheck(localTaskDto, receptionTaskDto)){
					mTaskDao.update(receptionTaskDto);
				}
				taskDtoList.remove(localTaskDto);
			}

			//3.TaskReportテーブルの更新
			for(TaskReportDto receptionTaskReportDto : receptionTaskDto.taskReportDtoList){
				TaskReportDto localTaskReportDto = null;
				String receptionTaskReportFileName = receptionTaskReportDto.attachedFileName;

				// Routine reports are matched by task key, report id and start date against the
				// preloaded list. Identical ones are skipped entirely, including their file
				// refresh.
				if(operationDto.reportType == 1){

					if(localRoutineTaskReportDtoList != null){
						localTaskReportDto = mOperationLogic.getLocalRoutineTaskReportDtoInList(localRoutineTaskReportDtoList,
								receptionTaskReportDto.taskKey, receptionTaskReportDto.taskReportId, receptionTaskReportDto.reportStartDate);

						//内容が同じ場合は更新しない
						if(localTaskReportDto != null){
							if(mOperationLogic.taskReportDataSameCheck(localTaskReportDto, receptionTaskReportDto)){
								continue;
							}
						}
					}
				}else{
					// Non-routine reports are looked up in the DAO by task key and report level.
					localTaskReportDto = mTaskReportDao.selectByTaskKey(receptionTaskReportDto.taskKey,
							receptionTaskReportDto.taskReportLevel);
				}

				// Locally saved reports are skipped, so local edits survive, except routine ones
				// with enableReportUpdate 0, whose temp and report folders are deleted and whose
				// saved flag is cleared so the server copy replaces them.
				if((localTaskReportDto != null) && (localTaskReportDto.localSavedFlg)){
					//ローカル保存済みの場合、上書き可能なルーチンタスク報告のみtemp/taskkeyと報告フォルダを削除し、それ以外はスキップ
					if(operationDto.reportType == 1 && operationDto.enableReportUpdate == 0) {
						FileUtil.delete(ABVEnvironment.getInstance()
								.getTempTaskDirPath(
										mainContentDto.contentId, localTaskReportDto.taskKey));

						//ルーチンタスク報告のデータ削除
						FileUtil.delete(ABVEnvironment.getInstance()
								.getRoutineTaskReportDirFilePath(operationId, localTaskReportDto.taskKey, localTaskReportDto.taskReportId,
										DateTimeUtil.toString_yyyyMMddHHmmss_none(localTaskReportDto.reportStartDate)));

						localTaskReportDto.localSavedFlg = false;
					} else {
						continue;
					}
				}

				if(operationDto.reportType == 1){
					// The server report takes its task key from its parent task before it is
					// stored.
					receptionTaskReportDto.taskKey = receptionTaskDto.taskKey;

					try {
						// A file failure aborts the whole reception and returns null with a
						// message. Rows and files already changed earlier in this loop stay
						// changed.
						refreshRoutineTaskFile(operationId, mainContentDto.contentId, receptionTaskDto.taskId, receptionTaskDto.taskKey,
								receptionTaskReportDto.taskReportId, receptionTaskReportDto.taskReportInfoId, receptionTaskReportDto.reportStartDate,
								receptionTaskReportFileName);
					}catch(Exception e){
						Logger.e(TAG, e);
						errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_error_task_report_receiving_failed,
								getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
						return null;
					}

					if(localTaskReportDto != null){
						mOperationLogic.updateRoutineTaskReport(receptionTaskDto.operationId, mainContentDto.contentId,
								receptionTaskReportDto, false, false, localTaskReportDto.localSavedFlg);

						if(localRoutineTaskReportDtoList != null){
							// Removing the matched entry keeps a later server report with the same
							// key from matching it again.
							localRoutineTaskReportDtoList.remove(localTaskReportDto);
						}
					}else{
						mOperationLogic.insertRoutineTaskReport(receptionTaskDto.operationId, mainContentDto.contentId,
								receptionTaskReportDto, false, false);
					}
				}else{
					try {
						refreshTaskFile(operationId, receptionTaskReportDto.taskReportLevel, mainContentDto.contentId,
								receptionTaskDto.taskId, receptionTaskDto.taskKey, receptionTaskReportDto.attachedFileName, receptionTaskDto.processKey, receptionTaskDto.phaseNo);
					}catch(Exception e){
						Logger.e(TAG, e);
						errorMsg.append(getString(PatternStringUtil.patternToInt(getApplicationContext(), R.string.msg_error_task_report_receiving_failed,
								getUserPref("resourcePatternType",DEFAULT_VALUE_ZERO))));
						return null;
					}

					JSONObject jsonObject = null;
					// Empty JSON leaves jsonObject null. For level 0 the task's status is stored
					// inside the report JSON.
					if(!receptionTaskReportDto.jsonData.isEmpty()){
						jsonObject = new JSONObject(receptionTaskReportDto.jsonData);
						if(receptionTaskReportDto.taskReportLevel == 0){
							//taskReportLevelが0の場合、taskStatusを保存
							jsonObject.put("taskStatus", receptionTaskDto.taskStatus);
						}
					}

					if(localTaskReportDto == null){
						mOperationLogic.insertTaskReport(receptionTaskDto.taskKey, operationId, mainContentDto.contentId,
								receptionTaskReportDto.taskReportLevel, receptionTaskReportDto.enableReport, jsonObject,
								receptionTaskReportFileName, false, false, false, receptionTaskDto.processKey, receptionTaskDto.phaseNo);
					}else{
						mOperationLogic.updateTaskReport(receptionTaskDto.taskKey, operationId, mainContentDto.contentId,
								receptionTaskReportDto.taskReportLevel, receptionTaskReportDto.enableReport, jsonObject,
								receptionTaskReportFileName, false, false, localTaskReportDto.localSavedFlg, receptionTaskDto.processKey, receptionTaskDto.phaseNo);
					}
				}
			}

			// Shares of 1 or more are sent whole, truncated to an int. Smaller shares accumulate
			// and are sent once the total exceeds 1. Example: 0.4 per task gives 0.4, 0.8, 1.2,
			// then 1 is sent and the total resets to 0, so the fraction is dropped.
			if((callback != null)){
				if(baseIntervalFloat >= 1){
					callback.callback(new Integer((int)baseIntervalFloat));
				}else{
					total += baseIntervalFloat;

					if(total > 1){
						callback.callback(new Integer((int)total));
						total = 0;
					}
				}
			}
		}

		//全データから検索してきてタスクが存在しない場合削除する
		if ((taskKey == null)) {
			for (TaskDto deleteTaskDto : taskDtoList) {
				mOperationLogic.deleteTaskFileData(operationId, mainContentDto.contentId, deleteTaskDto.taskKey, 0);
				mTaskDao.delete(deleteTaskDto);
			}
		}

		Date synchedDate = op.lastEditDate;

		if(callback != null) {
			// The closing 40 is sent after the per-task shares, whatever those added up to.
			callback.callback(new Integer(40));
		}

		return synchedDate;
	}

	/*************************************************************
	 * 以下 Operation Data Receptionにて使用
	 *************************************************************/
	protected boolean isExistsTaskReportInList(List<TaskReportDto> list, TaskReportDto dto, boolean isRoutineTask){
		// Routine reports match on task key, report id and start date; other reports match on task
		// key and report level. An empty list never matches.
		boolean isExists = false;

		for(TaskReportDto taskReportDto : list){
			if(isRoutineTask){
				if(taskReportDto.taskKey.equals(dto.taskKey) &&
						taskReportDto.taskReportId == dto.taskReportId &&
						taskReportDto.reportStartDate.equals(dto.reportStartDate)){
					isExists = true;
					break;
				}
			}else{
				if(taskReportDto.taskKey.equals(dto.taskKey) &&
					taskReportDto.taskReportLevel == dto.taskReportLevel){
					isExists = true;
					break;
				}
			}
		}

		return isExists;
	}

	public boolean goChatRoom(Intent intent, final String targetActivityName, final String activityName) {
		// Requires a non-empty "roomName" extra and a non-zero "roomId". If the roomId extra is
		// absent, the default 48 is non-zero, so only the room name decides.
		if (!StringUtil.isNullOrEmpty(intent.getStringExtra("roomName")) &&
				intent.getLongExtra("roomId", 48L) != 0L) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Without a collaboration type the plain chat room is opened; otherwise the
					// collaboration variant also receives the room type.
					if (StringUtil.isNullOrEmpty(intent.getStringExtra("collaborationType"))) {

						ActivityHandlingHelper.getInstance().startChatWebViewActivity
						(Long.valueOf(intent.getLongExtra("roomId", 48L)), intent.getStringExtra("roomName"),
								targetActivityName, activityName);

					} else {

						ActivityHandlingHelper.getInstance().startChatWebViewActivityWithCollaboration
						(intent.getLongExtra("roomId", 48L), intent.getStringExtra("roomName"),
								intent.getStringExtra("collaborationType"), intent.getStringExtra("roomType"), targetActivityName, activityName);
					}
				}
			}, BUTTON_ENABLE_DELAY_MILLIS);
			// The activity's intent is replaced with an empty one so the chat extras do not
			// trigger again; the delayed runnable still reads the original intent it captured.
			Intent resetIntent = new Intent();
			setIntent(resetIntent);
			return true;
		}
		return false;
	}

	/**
	 * Matches on task key only; an empty list returns false.
	 */
	protected boolean isExistsTaskInList(List<TaskDto> list, TaskDto dto){
		boolean isExists = false;

		for(TaskDto taskDto : list){
			if(taskDto.taskKey.equals(dto.taskKey)){
				isExists = true;
				break;
			}
		}

		return isExists;
	}

	/**
	 * ルーチンタスク報告用ファイルの解凍
	 * @param operationId オペレーションID
	 * @param contentId コンテンツID
	 * @param taskId タスクID
	 * @param taskKey タスクキー
	 * @param taskReportId タスクレポートID
	 * @param taskReportInfoId タスクレポートインフォID
	 * @param reportStartDate レポート開始日
	 * @param attachedFileName ファイル名
	 * @throws Exception エクセプション
	 */
	public void refreshRoutineTaskFile(long operationId, long contentId, long taskId,
			String taskKey, int taskReportId, int taskReportInfoId, Date reportStartDate, String attachedFileName) throws Exception{

		// Two forms of the start date are needed: the separated form for the database lookup and
		// the form without separators for the folder path.
		String reportStartDateWithFormat = DateTimeUtil.toString(reportStartDate, "yyyy-MM-dd HH:mm:ss");
		String reportStartDateStr = DateTimeUtil.toString_yyyyMMddHHmmss_none(reportStartDate);

		// temp/taskKey 配下のファイルを削除（タスク共通のtempファイル）
		FileUtil.delete(ABVEnvironment.getInstance().getTempTaskDirPath(contentId, taskKey));

		//新しい添付データを保存
		String localDBTaskReportFileName = mTaskReportDao.getRoutineTaskReportAttachedFileName(
				taskKey, taskReportId, reportStartDateWithFormat);

		// Nothing is downloaded when the server gives no file name or the same name already stored
		// locally.
		if(StringUtil.isNullOrEmpty(attachedFileName) || attachedFileName.equals(localDBTaskReportFileName)){
	        return;
	    }

		Logger.i(TAG, "[Get Task Report Files] operationId=%s, taskKey=%s, taskId=%s, attachedFileName=%s",
				operationId, taskKey, taskId, attachedFileName);


		// ルーチンタスク報告添付ファイルの削除処理
		FileUtil.delete(ABVEnvironment.getInstance()
				.getRoutineTaskReportDirFilePath(operationId, taskKey, taskReportId,
						reportStartDateStr));

		//タスク報告ファイルを取得して展開する
		String taskFullPath = mOperationLogic.getRoutineTaskReportFile(
				operationId, taskKey,
				taskId, taskReportId,
				taskReportInfoId, reportStartDateStr, attachedFileName);

		// The downloaded zip is extracted into the same routine report folder that was just
		// cleared.
		ContentFileExtractor.getInstance().extractZipFile(
				contentId,
				taskFullPath,
				ABVEnvironment.getInstance().getRoutineTaskReportDirFilePath(
						operationId, taskKey, taskReportId, reportStartDateStr),
						null, true);
	}

	/**
	 * レポートファイル展開処理
	 * @param operationId
	 * @param taskReportLevel
	 * @param contentId
	 * @param taskId
	 * @param serverDBTaskKey
	 * @param attachedFileName
	 * @param processKey
	 * @param phaseNo
	 * @throws Exception
	 */
	protected void refreshTaskFile(long operationId, int taskReportLevel, long contentId, long taskId, String serverDBTaskKey,
			String attachedFileName,String processKey, Integer phaseNo) throws Exception{

		// temp/taskKey 配下のファイルを削除（タスク共通のtempファイル）
		FileUtil.delete(ABVEnvironment.getInstance().getTempTaskDirPath(contentId, serverDBTaskKey));

		//新しい添付データを保存
		String localDBTaskReportFileName = mTaskReportDao.getTaskReportAttachedFileName(
				serverDBTaskKey, taskReportLevel);

		// Unlike the routine variant, an empty but non-null name is treated as a new file when it
		// differs from the stored one.
		if(attachedFileName != null &&
				!attachedFileName.equals(localDBTaskReportFileName)){

		    Logger.i(TAG, "[Get Task Report Files] operationId=%s, taskKey=%s, taskId=%s, attachedFileName=%s",
					operationId, serverDBTaskKey, taskId, attachedFileName);

            String targetZipExtractPath = ABVEnvironment.getInstance()
					.getOperationTaskReportLevelDirPath(operationId, serverDBTaskKey, taskReportLevel);

			String workerDirectionReportPath = null;
			// Reports with a process key and a non-zero phase go to the direction or continuous
			// report folder. phaseNo must be non-null whenever processKey is non-null, since it is
			// unboxed here.
			if(processKey != null && phaseNo != 0) {
				workerDirectionReportPath = ABVEnvironment.getInstance().getOperationDirectionOrContinuousReportDirPath(operationId, serverDBTaskKey,
						taskReportLevel, processKey, phaseNo);
				targetZipExtractPath = workerDirectionReportPath;
			}
			// The target folder is cleared before download so only the new archive's files remain.
			FileUtil.delete(targetZipExtractPath);

			String taskFullPath = mOperationLogic.getTaskFile(
                    operationId, serverDBTaskKey, taskId,
                    attachedFileName, taskReportLevel);

			ContentFileExtractor.getInstance().extractZipFile(
					contentId, taskFullPath,
					targetZipExtractPath, null, true);
		}
	}

	/*************************************************************
	 * 以下 コミュニケーション
	 *************************************************************/
	// プッシュメッセージをダイアログ表示
	public void showChatRoomPopupMessage(Context context, Map<String, String> receiptMessageMap) {
		// The "message" entry holds the JSON payload; without it no dialog activity is started.
		String jsonStr = receiptMessageMap.get("message");
		if(StringUtil.isNullOrEmpty(jsonStr)){
			return;
		}

		PushMessageJSON pushMessageJSON = new PushMessageJSON(jsonStr);
		String pushMessage = pushMessageJSON.getMessage();
		Intent pushMessageIntent = new Intent(context, ShowPushMessageDailogActivity.class);

		pushMessageIntent.putExtra("message", pushMessage);
		pushMessageIntent.putExtra("data", pushMessageJSON.getData());
		pushMessageIntent.putExtra("operationId", pushMessageJSON.getOperationID());
		pushMessageIntent.putExtra("roomId", pushMessageJSON.getRoomId());
		pushMessageIntent.putExtra("roomName", pushMessageJSON.getRoomName());
		pushMessageIntent.putExtra("pushSendLoginId", pushMessageJSON.getPushSendLoginId());
		pushMessageIntent.putExtra("pushSendDate", pushMessageJSON.getPushSendDate());
		pushMessageIntent.putExtra("roomType", pushMessageJSON.getRoomType());


		// The collaboration type is derived from the message text and added only when it is
		// non-null.
		final String collaborationType = communicationLogic.getCollaborationType(pushMessage);
		if(collaborationType != null){
			pushMessageIntent.putExtra("collaborationType", collaborationType);

		}
		pushMessageIntent.putExtra("baseActivityName", receiptMessageMap.get("baseActivityName"));

		String needsDisplayOperationOrOperationRelatedContentScreen = receiptMessageMap.get("needsDisplayOperationOrOperationRelatedContentScreen");
		// Only the exact string "true" sets the flag; null or any other value stores false.
		if(needsDisplayOperationOrOperationRelatedContentScreen != null && needsDisplayOperationOrOperationRelatedContentScreen.equals(new String("true"))) {
			pushMessageIntent.putExtra("needsDisplayOperationOrOperationRelatedContentScreen",true);
		} else{
			pushMessageIntent.putExtra("needsDisplayOperationOrOperationRelatedContentScreen",false);
		}

		// Started for a result with request code 200, so this activity's onActivityResult sees the
		// dialog's outcome.
		this.startActivityForResult(pushMessageIntent, 200);
	}
}
