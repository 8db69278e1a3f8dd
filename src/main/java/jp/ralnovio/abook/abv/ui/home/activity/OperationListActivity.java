/*
 * Home screen that lists operations, either all of them or those under a chosen operation group,
 * as a panel or a list. View mode, group mode, sort condition and group id are kept in
 * ABVUIDataCache, and screenRefresh reads them to choose a helper, put its view into the layout,
 * and set the title and button icons. A server refresh started by dataRefresh comes back through
 * onRefreshedContent and rebuilds the list once the refresher is idle. Opening an operation goes
 * through startOperationContent: if its content is not ready, the operation is stored as pending,
 * and onDownloadingContentZip opens it after a successful download. Syncs run on CommonExecutor
 * and post their results back through handler.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.acms.type.OperationSortingType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.Constant;
import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ShowPushMessageDailogActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVBatchSyncView;
import jp.ralnovio.abook.abv.ui.common.view.ABVListDialog;
import jp.ralnovio.abook.abv.ui.home.adapter.HierarchyOperationGroupListAdapter;
import jp.ralnovio.abook.abv.ui.home.helper.OperationGroupMasterListHelper;
import jp.ralnovio.abook.abv.ui.home.helper.OperationListHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ホーム画面（作業一覧）。全作業または作業種別（グループ）ごとの作業をパネルかリストで表示する。
 */
public class OperationListActivity extends ABVUIActivity {

	private static final String TAG = "OperationListActivity";

	// 表示モード 0: パネル表示、1: リスト表示
	private static final int VIEW_MODE_PANEL = 0;
	/**
	 * Stored in ABVUIDataCache as the view mode and switched by the view mode button.
	 */
	private static final int VIEW_MODE_LIST = 1;

	// 作業種別モード 0: 全作業、1: 作業種別（グループ）
	private static final int OPERATION_GROUP_MASTER_MODE_ALL = 0;
	/**
	 * Stored in ABVUIDataCache as the group mode, and this decides which helper
	 * getOperationListHelper returns.
	 */
	private static final int OPERATION_GROUP_MASTER_MODE_GROUP = 1;

	// 並び順の選択肢（OperationSortingType.parseに渡す値の順）
	private static final int[] SORT_CONDITION_NAMES = {R.string.sort_operation_name, R.string.sort_operation_start_date_asc,
			R.string.sort_operation_start_date_desc, R.string.sort_operation_type, R.string.sort_reading_date};

	/**
	 * Copy of the cached group id, and setOperationGroupMasterId updates both the field and the
	 * cache.
	 */
	private int mOperationGroupMasterId;

	/**
	 * Both helpers are created on first use and then reused, so screenRefresh puts the same view
	 * back into the layout each time.
	 */
	private OperationListHelper mAllOperationListHelper;
	private OperationGroupMasterListHelper mOperationGroupMasterListHelper;
	// ヘルパー生成中の再描画を抑止する（グループヘルパーは生成中にscreenRefreshを呼ぶ）
	private boolean mHelperInitializing;

	private FrameLayout mOperationListLayout;
	private TextView mTitleText;
	private ImageButton mViewModeButton;
	private ImageButton mBatchSyncButton;
	private ImageButton mOperationGroupButton;

	/**
	 * Kept so that an open dialog can be dismissed before the next level of the hierarchy is
	 * shown.
	 */
	private ABVListDialog mOperationGroupMasterDialog;

	// 資料ダウンロード後に開く作業と開き方
	private OperationDto mOpenTargetOperation;
	/**
	 * Only one pending target exists, so a second open request made during a download replaces the
	 * first.
	 */
	private int mOpenTargetType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_operation_list);

		mOperationGroupMasterId = getABVUIDataCache().getOperationGroupMasterId();
		// Created before the listeners because showBatchSyncDialog uses it.
		batchSyncView = new ABVBatchSyncView(this);

		mOperationListLayout = (FrameLayout) findViewById(R.id.operation_list_layout);
		mTitleText = (TextView) findViewById(R.id.tv_toolbar_title);
		mRefreshImage = (ImageView) findViewById(R.id.btn_refresh);
		mViewModeButton = (ImageButton) findViewById(R.id.btn_view_mode);
		mBatchSyncButton = (ImageButton) findViewById(R.id.btn_batch_sync);
		mOperationGroupButton = (ImageButton) findViewById(R.id.btn_operation_group);
		communicationButton = (ImageButton) findViewById(R.id.btn_communication_menu);

		// Must come after the findViewById calls, because the listeners are set on the views found
		// above.
		setOnButtonEvent();
		setCommunicationImageButton();
	}

	private void setOnButtonEvent() {
		// 更新
		mRefreshImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so that this refresh is not tied to a pull-to-refresh view, unlike the
				// refreshes started by the pull methods.
				refreshBaseView = null;
				dataRefresh(false);
			}
		});

		// パネル/リスト切替
		mViewModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any value other than VIEW_MODE_LIST becomes list mode, and list mode becomes
				// panel mode.
				int viewMode = getABVUIDataCache().getViewMode() == VIEW_MODE_LIST ? VIEW_MODE_PANEL : VIEW_MODE_LIST;
				getABVUIDataCache().setViewMode(viewMode);
				screenRefresh();
			}
		});

		// 並び順
		findViewById(R.id.btn_sort).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});

		// 一括同期
		mBatchSyncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBatchSyncDialog();
			}
		});

		// 作業種別
		mOperationGroupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button works as a toggle: in group mode it returns to all operations, and
				// otherwise the dialog both switches to group mode and lets the user pick a group.
				if (getABVUIDataCache().getOperationGroupMasterMode() == OPERATION_GROUP_MASTER_MODE_GROUP) {
					// 全作業表示に戻す
					getABVUIDataCache().setOperationGroupMasterMode(OPERATION_GROUP_MASTER_MODE_ALL);
					screenRefresh();
				} else {
					showOperationGroupMasterDialog(false);
				}
			}
		});

		// 共通資料
		findViewById(R.id.btn_common_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mOperationLogic.isExistCommonContent()) {
					showSimpleAlertDialog(PatternStringUtil.patternToString(getApplicationContext(), R.string.msg_not_common_content,
							getUserPref("resourcePatternType", 0)));
					return;
				}
				Intent intent = new Intent();
				intent.setClass(OperationListActivity.this, OperationRelatedContentActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an instance of the related content screen
				// already in the stack instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent, NaviConsts.Right);
			}
		});

		// コミュニケーション
		communicationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommunicationMenuDialog();
			}
		});

		// 設定
		findViewById(R.id.btn_setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetting();
			}
		});

		// ヘルプ
		findViewById(R.id.btn_help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpViewDialog(Constant.HelpViewType.OperationListReporter);
			}
		});
	}

	@Override
	protected void onResume() {
		Logger.i(TAG, "onResume");
		super.onResume();
		// 未ログインでログイン画面へ移った場合
		if (isFinishing()) {
			return;
		}

		//チャット画面の場合は遷移する
		if (goChatRoom(getIntent(), ChatWebViewActivity.class.getName(), OperationListActivity.class.getName())) {
			return;
		}

		// 通知から起動した場合はプッシュメッセージを表示する
		Bundle extras = getIntent().getExtras();
		if (extras != null && !StringUtil.isNullOrEmpty(extras.getString("message"))) {
			Intent pushMessageIntent = new Intent(this, ShowPushMessageDailogActivity.class);
			pushMessageIntent.putExtras(extras);
			// Replacing the intent drops the message extra, so the next onResume does not show the
			// same push message again.
			setIntent(new Intent());
			startActivity(pushMessageIntent);
		}

		// URLスキームから起動した場合はコンテンツを開く
		long cid = getIntent().getLongExtra("cid", 0);
		if (cid > 0) {
			int page = getIntent().getIntExtra("page", 0);
			// The intent is cleared before the lookup, so a content id missing from the local
			// database falls through to the normal list and is not tried again.
			setIntent(new Intent());
			if (contentDao.getContent(cid) != null) {
				startContentViewActivity(cid, page);
				return;
			}
		}

		screenRefresh();

		// Consumed once, so only the first resume after login or launch does a full server
		// refresh.
		if (getABVUIDataCache().isFirstLaunching) {
			// ログイン・起動直後はサーバーと同期する
			getABVUIDataCache().isFirstLaunching = false;
			dataRefresh(false);
		} else {
			// 閲覧画面から戻った作業を同期する
			long syncTargetOperationId = getUserPref("syncTargetOperationId", -1L);
			// A value of -1 means no operation is waiting. It is reset before syncing, so each
			// returned operation is checked only once.
			if (syncTargetOperationId != -1L) {
				putUserPref("syncTargetOperationId", -1L);
				OperationDto operationDto = mOperationLogic.getOperation(syncTargetOperationId);
				// Syncs only when the operation still needs it and the network is up, and
				// otherwise skips silently.
				if (operationDto != null && operationDto.needSyncFlg && ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
					startSyncOperation(operationDto);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads getIntent, and onResume runs after onNewIntent, so storing the new intent
		// lets its extras be handled.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		contentDownloader.removeContentDownloadListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key moves the task to the background instead of finishing the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ホーム画面ではアプリを背面に移す
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 表示中の作業種別ID
	 */
	public int getOperationGroupMasterId() {
		return mOperationGroupMasterId;
	}

	public void setOperationGroupMasterId(int operationGroupMasterId) {
		mOperationGroupMasterId = operationGroupMasterId;
		getABVUIDataCache().setOperationGroupMasterId(operationGroupMasterId);
	}

	/**
	 * 並び順（OperationSortingType.parseに渡す値）
	 */
	public int getSortCondition() {
		// Read from the cache on every call, so the all-operations helper uses the current sort
		// order each time it loads.
		return getABVUIDataCache().getSortCondition();
	}

	/**
	 * The flag is raised even when a helper already exists, and finally clears it after an
	 * exception too, so screenRefresh calls made while a helper is being built return at once.
	 */
	private OperationListHelper getOperationListHelper() {
		mHelperInitializing = true;
		try {
			if (getABVUIDataCache().getOperationGroupMasterMode() == OPERATION_GROUP_MASTER_MODE_GROUP) {
				if (mOperationGroupMasterListHelper == null) {
					mOperationGroupMasterListHelper = new OperationGroupMasterListHelper(this);
				}
				return mOperationGroupMasterListHelper;
			}
			if (mAllOperationListHelper == null) {
				mAllOperationListHelper = new OperationListHelper(this) {
					@Override
					protected List<OperationDto> findOperationList() throws Exception {
						// Fetches all operations with no filters, ordered by the sort condition
						// parsed from the cache.
						return mOperationLogic.getRefreshOperation(null, null, null, OperationSortingType.parse(getSortCondition()), 0);
					}
				};
			}
			return mAllOperationListHelper;
		} finally {
			mHelperInitializing = false;
		}
	}

	/**
	 * 作業一覧を再表示する。
	 */
	public void screenRefresh() {
		// Returns early while a helper is being built, which stops the group helper's constructor
		// from re-entering this method.
		if (mHelperInitializing) {
			return;
		}
		Logger.d(TAG, "screenRefresh");
		ViewGroup operationView = getOperationListHelper().getOperationView();
		mOperationListLayout.removeAllViews();
		// A view can have only one parent, and a reused helper view may still be attached
		// elsewhere, so it is detached before addView.
		if (operationView.getParent() != null) {
			((ViewGroup) operationView.getParent()).removeView(operationView);
		}
		mOperationListLayout.addView(operationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		boolean isGroupMode = getABVUIDataCache().getOperationGroupMasterMode() == OPERATION_GROUP_MASTER_MODE_GROUP;
		int patternType = getUserPref("resourcePatternType", 0);
		mTitleText.setText(PatternStringUtil.patternToString(getApplicationContext(), isGroupMode ? R.string.title_category : R.string.title_all_operation, patternType));
		mOperationGroupButton.setImageResource(isGroupMode ? R.drawable.ic_category_on : R.drawable.ic_category_off);
		// The button shows the mode it will switch to: in list mode it shows the panel icon.
		mViewModeButton.setImageResource(getABVUIDataCache().getViewMode() == VIEW_MODE_LIST ? R.drawable.ic_display_pannel : R.drawable.ic_display_list);
		// Rebuilds the sync target list on every refresh, so the icon is on only when at least one
		// operation with content needs sync.
		mBatchSyncButton.setImageResource(getBatchSyncTargetList().size() > 0 ? R.drawable.ic_batch_sync_on : R.drawable.ic_batch_sync_off);
	}

	public void pullToGridViewRefresh(PullToRefreshBase<GridView> refreshView) {
		// Remembers the pulled view for this refresh, while the refresh button and the
		// base-content result set this field to null.
		refreshBaseView = refreshView;
		dataRefresh(false);
	}

	public void pullToListViewRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshBaseView = refreshView;
		dataRefresh(false);
	}

	@Override
	public void onRefreshedContent(boolean result, long contentId, Exception e) {
		super.onRefreshedContent(result, contentId, e);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 全体の更新が終わってから一覧を作り直す
				if (!contentRefresher.isRefreshing()) {
					stopUpdateAnimation();
					getABVUIDataCache().saveLastUpdateTime();
					screenRefresh();
				}
			}
		});
	}

	@Override
	public void onDownloadingContentZip(final ContentZipDownloadNotification notification) {
		super.onDownloadingContentZip(notification);
		// Only successful downloads refresh the list or open a pending operation.
		if (notification.getDownloadStatus() != DownloadStatusType.Succeeded) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				screenRefresh();
				// ダウンロード待ちの作業を開く
				if (mOpenTargetOperation != null && mOpenTargetOperation.contentId == notification.getContentId()) {
					// The pending target is cleared before opening, so a later download
					// notification for the same content does not open it a second time.
					OperationDto operationDto = mOpenTargetOperation;
					mOpenTargetOperation = null;
					startOperationContent(operationDto, mOpenTargetType);
				}
			}
		});
	}

	/**
	 * 作業の報告画面を開く。同期が必要な場合は同期してから開く。
	 */
	public void openReportView(final OperationDto operationDto) {
		// When offline, the content opens without syncing instead of showing the network error.
		if (operationDto.needSyncFlg && ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			syncOperationInBackground(operationDto, true);
		} else {
			startTaskDirectionOrReportView(operationDto);
		}
	}

	/**
	 * 作業の資料を報告モードで開く。
	 */
	public void startTaskDirectionOrReportView(OperationDto operationDto) {
		startOperationContent(operationDto, Constant.XWalkOpenType.TASK_REPORT);
	}

	/**
	 * 360作業の資料を編集モードで開く。
	 */
	public void startPanoEdit(OperationDto operationDto) {
		startOperationContent(operationDto, Constant.XWalkOpenType.PANO_EDIT);
	}

	/**
	 * 資料のない360作業に、端末の画像からベース資料を登録するか確認する。
	 */
	public void showPanoEntryDialog(final OperationDto operationDto) {
		// When report editing is off, an alert is shown and no registration is offered.
		if (operationDto.enableReportEdit == Constant.EnableReportEdit.NO) {
			showSimpleAlertDialog(PatternStringUtil.patternToString(getApplicationContext(), R.string.error_msg_open_pano_edit,
					getUserPref("resourcePatternType", 0)));
			return;
		}
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, PatternStringUtil.patternToString(getApplicationContext(), R.string.pano_entry_title,
				getUserPref("resourcePatternType", 0)), operationDto.operationName);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClassName(getApplicationContext().getPackageName(), convertClassName(DeviceImageListActivity.class.getName()));
				intent.putExtra("BaseContentRegister", true);
				intent.putExtra("operationId", operationDto.operationId);
				intent.putExtra("operationName", operationDto.operationName);
				// A RESULT_OK for this request code is handled in onActivityResult by refreshing
				// the list.
				startActivityForResult(intent, ABookCommConstants.ABOOK_CHECK_BASE_CONTENT_REGISTER);
			}
		});
		showAlertDialog(dialog);
	}

	/**
	 * 作業データを同期する。
	 */
	public void startSyncOperation(OperationDto operationDto) {
		syncOperationInBackground(operationDto, false);
	}

	private void syncOperationInBackground(final OperationDto operationDto, final boolean openAfterSync) {
		// When offline, a toast is shown and no progress view appears.
		if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			handleErrorMessageToast(ErrorCode.NETWORK);
			return;
		}
		showProgressView(PatternStringUtil.patternToString(getApplicationContext(), R.string.synchronizing, getUserPref("resourcePatternType", 0)));
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread. A non-null message is shown as an alert, and null
				// is treated as success.
				final String message = syncOperation(operationDto.operationId, operationDto.reportType, true);
				// Posted back through handler because views are updated.
				handler.post(new Runnable() {
					@Override
					public void run() {
						screenRefresh();
						if (message != null) {
							showSimpleAlertDialog(operationDto.operationName, message);
						} else if (openAfterSync) {
							// Reloads the operation so that it opens with its state after the
							// sync, not the DTO that was passed in.
							startTaskDirectionOrReportView(mOperationLogic.getOperation(operationDto.operationId));
						}
					}
				});
			}
		});
	}

	/**
	 * 作業の資料を指定の開き方で開く。資料が未ダウンロードの場合はダウンロード後に開く。
	 */
	private void startOperationContent(OperationDto operationDto, int openType) {
		// A contentId of null or 0 means the operation has no content, so the request is only
		// logged.
		if (operationDto.contentId == null || operationDto.contentId == 0) {
			Logger.w(TAG, "no content. operationId=%s", operationDto.operationId);
			return;
		}
		ContentDto contentDto = contentDao.getContent(operationDto.contentId);
		// Content that is missing, not yet downloaded or flagged as updated is downloaded first,
		// and onDownloadingContentZip opens it after a successful download.
		if (contentDto == null || !contentDto.downloadedFlg || contentDto.updatedFlg) {
			mOpenTargetOperation = operationDto;
			mOpenTargetType = openType;
			contentValidCheckAndDownload(operationDto.contentId);
			return;
		}

		try {
			String contentDir = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(operationDto.contentId);
			ABVEnvironment env = ABVEnvironment.getInstance();
			String contentPath;
			// The folder passed on depends on the type: 360 operations use the pano image folder,
			// drawings use the task PDF folder, and all other types use the task list folder.
			if (operationDto.operationType == Constant.operationType.CONTENT360) {
				contentPath = env.getPanoImageDirName(contentDir);
			} else if (operationDto.operationType == Constant.operationType.DRAWING) {
				contentPath = env.getTaskPdfDirName(contentDir);
			} else {
				contentPath = env.getTaskListDirName(contentDir);
			}
			// The JSON written for the viewer depends on the open mode: pano edit has its own
			// builder, and every other mode uses the operation content builder with a flag for
			// routine tasks.
			if (openType == Constant.XWalkOpenType.PANO_EDIT) {
				mOperationLogic.createJsonForOpenABookCheckPano(operationDto.operationId, operationDto.contentId, contentPath);
			} else {
				mOperationLogic.createJsonForOperationContent(operationDto.operationId, contentPath,
						operationDto.reportType == Constant.ReportType.RoutineTask);
			}
		} catch (IOException e) {
			Logger.e(TAG, "create operation json failed.", e);
			// On failure nothing is opened, and the user sees the E107 error toast.
			handleErrorMessageToast(ErrorCode.E107);
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("operationId", operationDto.operationId);
		intent.putExtra("operationName", operationDto.operationName);
		intent.putExtra("operationType", operationDto.operationType);
		intent.putExtra("reportType", operationDto.reportType);
		intent.putExtra(Constant.ABookCheck.XWALK_OPEN_TYPE, openType);
		startContentViewActivity(intent, operationDto.contentId);
	}

	/**
	 * 並び順の選択
	 */
	private void showSortDialog() {
		List<String> names = new ArrayList<String>();
		for (int nameId : SORT_CONDITION_NAMES) {
			names.add(getString(nameId));
		}
		final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.sort);
		dialog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// List positions start at 0 and sort conditions at 1, so picking the third item
				// (position 2, start date descending) stores 3. SORT_CONDITION_NAMES must stay in
				// that order.
				getABVUIDataCache().setSortCondition(position + 1);
				screenRefresh();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		showAlertDialog(dialog);
	}

	private List<OperationDto> getBatchSyncTargetList() {
		List<OperationDto> targetList = new ArrayList<OperationDto>();
		for (OperationDto operationDto : getOperationListHelper().getOperationList()) {
			// Only operations that need sync and have content, meaning a contentId that is neither
			// null nor 0, are counted.
			if (operationDto.needSyncFlg && operationDto.contentId != null && operationDto.contentId != 0) {
				targetList.add(operationDto);
			}
		}
		return targetList;
	}

	/**
	 * 一括同期の確認と実行
	 */
	private void showBatchSyncDialog() {
		final List<OperationDto> targetList = getBatchSyncTargetList();
		// With no targets the button does nothing, which matches the off icon set in
		// screenRefresh.
		if (targetList.size() == 0) {
			return;
		}
		if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			showSimpleAlertDialog(R.string.batch_sync, R.string.msg_batch_sync_disconnect_network);
			return;
		}
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.batch_sync);
		dialog.setMessage(R.string.msg_confirm_batch_sync);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				batchSyncView.startBatchSync(targetList, new ABVBatchSyncView.BatchSyncListener() {
					@Override
					public void onFinishedBatchSync(String errorMessage) {
						screenRefresh();
						if (errorMessage != null) {
							showSimpleAlertDialog(getString(R.string.msg_batch_sync_error), errorMessage);
						}
					}
				});
			}
		});
		showAlertDialog(dialog);
	}

	/**
	 * 作業種別の選択ダイアログ
	 * @param isGroupMode 作業種別表示中（パンくずから）の場合true。falseの場合は作業種別表示に切り替えてから表示する。
	 */
	public void showOperationGroupMasterDialog(boolean isGroupMode) {
		// Switching to group mode first makes getOperationListHelper return the group helper,
		// which the cast below relies on. Callers that pass true must already be in group mode.
		if (!isGroupMode) {
			getABVUIDataCache().setOperationGroupMasterMode(OPERATION_GROUP_MASTER_MODE_GROUP);
			screenRefresh();
		}
		if (mOperationGroupMasterDialog != null && mOperationGroupMasterDialog.isShowing()) {
			mOperationGroupMasterDialog.dismiss();
		}
		final OperationGroupMasterListHelper helper = (OperationGroupMasterListHelper) getOperationListHelper();
		// A group helper with an empty stack means there are no operation groups, so the screen
		// returns to all operations without showing a dialog.
		if (helper.getStackSize() == 0) {
			// 作業種別が1件もない
			getABVUIDataCache().setOperationGroupMasterMode(OPERATION_GROUP_MASTER_MODE_ALL);
			screenRefresh();
			return;
		}

		final List<OperationGroupMasterDto> childList = helper.getChildList();
		Map<Integer, Integer> countMap = new HashMap<Integer, Integer>();
		// Counts are loaded only when the logic reports a last group level, and the map is empty
		// otherwise.
		Integer lastGroupLevel = mOperationGroupMasterLogic.getLastGroupLevel();
		if (lastGroupLevel != null) {
			mOperationGroupMasterLogic.getAllOperationCount(lastGroupLevel, countMap);
		}
		ArrayList<String> nameList = new ArrayList<String>();
		boolean[] haveChildFlags = new boolean[childList.size()];
		int[] operationCounts = new int[childList.size()];
		for (int i = 0; i < childList.size(); i++) {
			OperationGroupMasterDto dto = childList.get(i);
			nameList.add(dto.operationGroupMasterName);
			List<OperationGroupMasterDto> grandChildList = helper.getChildList(dto.operationGroupMasterId);
			haveChildFlags[i] = grandChildList != null && grandChildList.size() > 0;
			// A count from the map replaces the DTO's own count. For example, if the map holds 5
			// for group 7, group 7 shows 5 whatever its operationCount is.
			operationCounts[i] = countMap.containsKey(dto.operationGroupMasterId) ? countMap.get(dto.operationGroupMasterId) : dto.operationCount;
		}

		mOperationGroupMasterDialog = new ABVListDialog(this, helper.getPeekName());
		mOperationGroupMasterDialog.setListViewAdapter(new HierarchyOperationGroupListAdapter(this, nameList, haveChildFlags, operationCounts));
		mOperationGroupMasterDialog.setListEmptyText(getString(R.string.msg_no_operation_group));
		mOperationGroupMasterDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside childList are ignored.
				if (position >= childList.size()) {
					return;
				}
				// After pushing, the dialog is redrawn for the new level when it has children.
				// Otherwise the dialog closes and the helper stays on the chosen group.
				helper.pushList(childList.get(position));
				List<OperationGroupMasterDto> nextList = helper.getChildList();
				if (nextList != null && nextList.size() > 0) {
					showOperationGroupMasterDialog(true);
				} else {
					mOperationGroupMasterDialog.dismiss();
				}
			}
		});
		// A stack deeper than one has a parent level, so the header pops one level and redraws the
		// dialog.
		if (helper.getStackSize() > 1) {
			// 上の階層へ戻る
			mOperationGroupMasterDialog.setHeaderItemOnClickListener(helper.getPrePeekName(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					helper.popList(1, true);
					showOperationGroupMasterDialog(true);
				}
			});
		}
		mOperationGroupMasterDialog.setLeftItemOnClickListener(getString(R.string.close), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOperationGroupMasterDialog.dismiss();
			}
		});
		mOperationGroupMasterDialog.show();
	}

	public void onClickSetting(View v) {
		showSetting();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// プッシュメッセージのダイアログでチャットへの移動が選ばれた場合はチャットルームを開く
		if (requestCode == 200 && resultCode == RESULT_CANCELED) {
			goChatRoom(data, ChatWebViewActivity.class.getName(), getClass().getName());
		}
		// ベース資料を登録した360作業に資料が付くので、更新ボタンと同じく作業一覧を更新する
		if (requestCode == ABookCommConstants.ABOOK_CHECK_BASE_CONTENT_REGISTER && resultCode == RESULT_OK) {
			refreshBaseView = null;
			dataRefresh(false);
		}
	}
}
