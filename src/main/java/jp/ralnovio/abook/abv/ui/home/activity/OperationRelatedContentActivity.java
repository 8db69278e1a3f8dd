/*
 * Lists an operation's related content by category and lets the user download, pause, resume,
 * cancel, delete and open each item, or save all at once, while adapting the screen to the
 * collaboration state from MeetingManager. On resume, updateCollaborationInfo refreshes the two
 * collaboration flags before refreshCollaborationUI reads them to show or hide the toolbar, the
 * list and the wait message. Then showOperationRelatedContentList reloads the list from
 * OperationLogic and binds a new adapter whose listener routes item actions to the inherited
 * download helpers. Download notifications update the matching DTO, then post adapter and save-all
 * button refreshes through the inherited handler.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ExceptionHandler;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.CategoryContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.adapter.OperationRelatedContentSectionAdapter;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.OnlineHTMLWebViewActivity;
import jp.ralnovio.adf.util.StringUtil;

/**
 * Screen for an operation's shared materials; mOperationContentList and the adapter are replaced
 * on every resume, so code reading them sees the latest load.
 */
public class OperationRelatedContentActivity extends ABVUIActivity {

	private static final String TAG = "OperationRelatedContentActivity";

	private OperationLogic mOperationLogic;

	private OperationRelatedContentSectionAdapter mOperationRelatedContentSectionAdapter;

	private ImageButton mOperationHomeButton; // オペレーションホームへ戻るボタン
	private ImageButton mOperationRelatedContentButton; // 共通資料ボタン
	private Button mAllSaveButton; // 一括保存ボタン

	private ListView mContentListView; // コンテンツリスト
	private List<CategoryContentDto> mOperationContentList; // カテゴリ別コンテンツ一覧

	private TextView mTxtOperationRelatedContent; // 共通資料の文字

	/**
	 * Singleton whose collaboration and owner state is copied into isCollaboration and
	 * isCollaborationOwner by updateCollaborationInfo.
	 */
	private MeetingManager meetingManager = MeetingManager.getInstance();

	private LinearLayout mToolbar; //ツールバー

	private ImageButton mQuickReportPrintButton;

	private boolean isCollaboration; //コラボレーションフラグ
	/**
	 * True only when a collaboration is active and this user is its owner, so it is never true
	 * while isCollaboration is false.
	 */
	private boolean isCollaborationOwner; // ホストか？
	public OperationRelatedContentActivity() {
		// The logic is obtained once per activity instance and later supplies the category-grouped
		// content list.
		mOperationLogic = AbstractLogic.getLogic(OperationLogic.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Flags are read before the layout is built, so the refreshCollaborationUI call at the end
		// of onCreate sees the current collaboration state.
		updateCollaborationInfo();
		setContentView(R.layout.ac_operation_related_content);

		mOperationHomeButton = (ImageButton) findViewById(R.id.btn_operation_home);
		mOperationRelatedContentButton = (ImageButton) findViewById(R.id.btn_common_content);
		communicationButton = (ImageButton) findViewById(R.id.btn_communication_menu);
		mAllSaveButton = (Button) findViewById(R.id.btn_all_save);
		mContentListView = (ListView) findViewById(R.id.lv_content_list);
		// The list is made visible here, but refreshCollaborationUI may hide it again when a
		// collaboration participant is waiting for the host.
		showContentList();
		mTxtOperationRelatedContent = (TextView) findViewById(R.id.txt_operation_related_content);
		mQuickReportPrintButton = (ImageButton) findViewById(R.id.btn_operation_print);

		// The title string is chosen through the user's resourcePatternType preference, defaulting
		// to 0 when it is unset.
		mTxtOperationRelatedContent.setText("" + PatternStringUtil.patternToString(getApplicationContext(),
												R.string.title_common_content,getUserPref("resourcePatternType", 0)));
		mToolbar = (LinearLayout)findViewById(R.id.toolbar2);

		//ボタンは一度消す
		mAllSaveButton.setVisibility(View.GONE);

		// Listeners are attached only after every button field has been looked up, since
		// setOnButtonEvent dereferences them all.
		setOnButtonEvent();
		//下の選択ボタンの設定
		settingBottomToolbar();

		//コラボレーション系
		refreshCollaborationUI();
	}

	/*
	 * 下のツールバーのボタン設定
	 */
	private void settingBottomToolbar(){
		mOperationHomeButton.setEnabled(true);
		// The related-content button is disabled because this screen is that destination; only the
		// home button stays active.
		mOperationRelatedContentButton.setEnabled(false);
		//コミュニケーションボタンの表示
		setCommunicationImageButton();
		//コミュニケーション
		communicationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommunicationMenuDialog();
			}
		});

		//印刷ボタンの非表示
		if(findViewById(R.id.print_layout) != null) {
			// The print area is hidden only when the layout contains it.
			findViewById(R.id.print_layout).setVisibility(View.GONE);
		}
	}


	private void hideBottomToolbar(){
		mToolbar.setVisibility(View.GONE);
	}
	private void showBottomToolbar(){
		mToolbar.setVisibility(View.VISIBLE);
	}

	private void hideContentList(){
		mContentListView.setVisibility(View.GONE);
	}
	private void showContentList(){
		mContentListView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDownloadingContentZip(ContentZipDownloadNotification con) {
		super.onDownloadingContentZip(con);
		ContentDto updateDto = null;
		// The break exits only the inner loop, so later categories are still scanned and updateDto
		// ends up as the last entry whose id matches.
		for (CategoryContentDto categoryContentDto : mOperationContentList) {
			for (ContentDto contentDto : categoryContentDto.contentDtoArray) {
				if(contentDto.contentId == con.getContentId()){
					setDtoDownloadStatus(contentDto, con);
					updateDto = contentDto;
					break;
				}
			}
		}
		// Nothing is redrawn when the notification's content is not in the current list.
		if(updateDto != null){
			// ステータスを更新
			updateViewStatus(updateDto);
			// 一括保存ボタン状態を更新
			updateViewSaveAll();
		}
	}

	/**
	 * Mutates the shared DTO in place: it first marks it as downloading and not checked, then
	 * applies status-specific fields, and finally copies the status type for every case.
	 */
	private void setDtoDownloadStatus(ContentDto contentDto, ContentZipDownloadNotification con) {
		// ダウンロードステータス
		contentDto.downloadingFlg = true;
		// 更新中でない
		contentDto.isChecked = false;

		switch (con.getDownloadStatus()) {
		case Paused: {
			// コンテンツDTOの属性更新
			contentDto.downloadProgress = (int)con.getDownloadRate();
			break;
		}
		case Downloading: {
			// コンテンツDTOの属性更新
			contentDto.downloadProgress = (int)con.getDownloadRate();
			break;
		}
		case Initializing: {
			// コンテンツDTOの属性更新
			//プログレスを100に設定し表示はnewにする
			contentDto.downloadProgress = 100;
			break;
		}
		case Succeeded: {
			// 最新のコンテンツ情報を取得
			try{
				// On success, the stored record is reread and its fields are copied into the
				// listed DTO, so the row reflects the downloaded and updated flags and paths; if
				// the lookup throws, an E107 toast is shown and the DTO keeps downloadingFlg true
				// from the start of this method.
				ContentDto content = contentDao.getContent(con.getContentId());
				// コンテンツDTOの属性更新
				contentDto.contentId = content.contentId;
				contentDto.contentName = content.contentName;
				contentDto.contentNameKana = content.contentNameKana;
				contentDto.contentDetail = content.contentDetail;
				contentDto.allPageNum = content.allPageNum;
				contentDto.orientation = content.orientation;
				contentDto.updatedFlg = content.updatedFlg;
				contentDto.downloadedFlg = content.downloadedFlg;
				contentDto.downloadingFlg = content.downloadingFlg;
				contentDto.metaVersion = content.metaVersion;
				contentDto.resourceVersion = content.resourceVersion;
				contentDto.deliveryStartDate = content.deliveryStartDate;
				contentDto.deliveryEndDate = content.deliveryEndDate;
				contentDto.favoriteFlg = content.favoriteFlg;
				contentDto.contentProtectedFlg = content.contentProtectedFlg;
				contentDto.thumbnailNormalPath = content.thumbnailNormalPath;
				contentDto.thumbnailBigPath = content.thumbnailBigPath;
				contentDto.pagePath = content.pagePath;
				contentDto.resourcePath = content.resourcePath;
				contentDto.contentGroups = content.contentGroups;
				contentDto.newFlg = content.newFlg;
				contentDto.readingDate = content.readingDate;
				contentDto.contentSize = content.contentSize;
			} catch (Exception e) {
				Logger.e(TAG, "setDtoDownloadStatus failed.", e);
				ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
			}
			break;
		}
		case Failed: {
			// 容量不足のケース
			if (ExceptionHandler.isNoSpaceLeftOnDeviceIOException(con.getError())) {
				ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.STORAGE_ERROR);
			} else {
				ABVToastUtil.showMakeText(getApplicationContext(),
						getResources().getString(R.string.download_error), Toast.LENGTH_LONG);
			}

			if (con.getError() != null) {
				Logger.e(TAG, con.getError().toString());
			}
			// ダウンロードステータス
			contentDto.downloadingFlg = false;
			break;
		}
		case Canceled: {
			// ダウンロードステータス
			contentDto.downloadingFlg = false;
			break;
		}
		}
		// This runs after every branch, including failure and cancel, so status always mirrors the
		// last notification.
		contentDto.status = con.getDownloadStatus().type();
		Logger.d(TAG, "contentId: %s, dlStatus: %s, dlRate:%s, dlSize=%s, fileSize:%s",
				con.getContentId(),
				con.getDownloadStatus(), con.getDownloadRate(), con.getDownloadedSize(), con.getFileSize());
	}

	/**
	 * コンテンツリスト表示
	 */
	public void showOperationRelatedContentList() {
		// Reloads the content and replaces both the list and the adapter, so earlier DTO
		// references held by other code no longer belong to the displayed list.
		mOperationContentList = mOperationLogic.getOperationRelatedContent();
		Logger.i(TAG, "count of content=" + mOperationContentList.size());

		mOperationRelatedContentSectionAdapter = new OperationRelatedContentSectionAdapter(this,
				mOperationContentList, isNormalSize());
		mContentListView.setAdapter(mOperationRelatedContentSectionAdapter);
		mOperationRelatedContentSectionAdapter.setAdapterListener(new OperationRelatedContentSectionAdapter.OperationRelatedContentSectionListener() {

			// 単体ダウンロード
			@Override
			public boolean onContentDownload(long contentId) {
				// The adapter receives the validity-check result, so it can react when the
				// download was refused.
				return contentValidCheckAndDownload(contentId);
			}

			// ダウンロード中止
			@Override
			public void onContentDownloadPause(ContentDto contentDto) {
				 contentDownloadPause(contentDto.contentId);
				updateViewStatus(contentDto);
			}

			// ダウンロード再開
			@Override
			public void onContentDownloadResume(ContentDto contentDto) {
				contentDownloadResume(contentDto);
				updateViewStatus(contentDto);
			}

			// コンテンツ削除確認表示
			@Override
			public void onContentDelete(ContentDto contentDto) {
				showContentDeleteDialog(contentDto);
			}

			// ダウンロードのキャンセル
			@Override
			public void onContentDownloadCancel(ContentDto contentDto) {
				showCancelDownloadDialog(contentDto);
			}

			// コンテンツビュー表示
			@Override
			public void onOpenContentView(long contentId) {
				try{
					ContentDto content = contentDao.getContent(contentId);
					// 存在・状態チェック
					if(!content.downloadingFlg && content.downloadedFlg){
						// While the meeting can send, only content whose type is pdf or none may
						// be opened; anything else gets an explanatory dialog instead.
						if( MeetingManager.getInstance().isSendable() && !StringUtil.contains(content.contentType, new String[]{"pdf","none"})){
							showNonTargetMeetingContent();
							return;
						}
						// コンテンツ表示
						Intent i = new Intent();
						// The base activity name is passed so the content viewer knows which
						// screen it was started from.
						i.putExtra("baseActivityName", OperationRelatedContentActivity.class.getName());
						ActivityHandlingHelper.getInstance().checkContentActivity(contentId, 0, i);
					}
				} catch (Exception e) {
					Logger.e(TAG, "onOpenContentView failed.", e);
					ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
				}
			}

		});
		// 一括保存ボタン状態を更新
		updateViewSaveAll();
	}

	/**
	 * 共通資料のターゲット外表示
	 */
	private void showNonTargetMeetingContent() {
		// The dialog is built inside a runnable posted to the handler rather than directly in the
		// caller.
		handler.post(new  Runnable() {

			@Override
			public void run() {
				final ABookAlertDialog nonTargetMeetingContentDialog = AlertDialogUtil.createAlertDialog(OperationRelatedContentActivity.this, R.string.app_name);
				nonTargetMeetingContentDialog.setCancelable(false);
				// The message wording differs between collaboration and ordinary meeting mode.
				nonTargetMeetingContentDialog.setMessage(isCollaboration ? R.string.msg_non_target_collaboration_content : R.string.msg_non_target_meeting_content);
				nonTargetMeetingContentDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nonTargetMeetingContentDialog.dismiss();
					}
				});
				nonTargetMeetingContentDialog.show();
			}
		});
	}

	/**
	 * ボタンイベント設定
	 */
	private void setOnButtonEvent() {

		// オペレーションホームへ戻る
		mOperationHomeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backToHome();
			}
		});

		// 一括保存
		mAllSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// AsyncTaskを使って非同期にする
				final List<CategoryContentDto> listItem = mOperationRelatedContentSectionAdapter.getListItem();
				// 対象コンテンツ抽出
				final List<ContentDto> downloadList = new ArrayList<ContentDto>();
				// Two chained tasks: the first filters candidates in the background; its
				// onPostExecute runs on the UI thread and starts a second task that downloads the
				// collected items one after another.
				new AsyncTask<Void, ContentDto, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						for (CategoryContentDto categoryContentDto : listItem) {
							for (ContentDto contentDto : categoryContentDto.contentDtoArray) {
								// 読み取り可能なものだけ保存
								if((contentDto.downloadedFlg && !contentDto.updatedFlg) || contentValidCheckAndShowMessage(contentDto.contentId, 2) != 0){
									continue;
								}
								downloadList.add(contentDto);
							};
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						new AsyncTask<Void, ContentDto, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								for(ContentDto contentDto : downloadList){
									Logger.i(TAG, "downloading content=" + contentDto.contentName);
									contentValidCheckAndDownload(contentDto.contentId);
								}
								return null;
							}
						}.execute();
					};
				}.execute();
			}
		});

		mQuickReportPrintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrintTargetSelect();
			}
		});
	}

	/**
	 * 共通コンテンツ削除確認アラート
	 *
	 * @param contentDto
	 */
	public void showContentDeleteDialog(final ContentDto contentDto) {
		// Confirming deletes the content; the flags are reset and the row and save-all button are
		// refreshed only when contentDelete returns true.
		final ABookAlertDialog dialog = AlertDialogUtil.deleteContentAlertDialog(OperationRelatedContentActivity.this);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// コンテンツ削除
				if (contentDelete(contentDto)) {

					// コンテンツステータス更新
					contentDto.downloadedFlg = false;
					contentDto.downloadingFlg = false;
					updateViewStatus(contentDto);
					updateViewSaveAll();
				}
			}
		});
		showAlertDialog(dialog);

	}

	/**
	 * オペレーションリスト画面へ戻る
	 */
	private void backToHome(){
		Intent i = new Intent();
		i.setClass(OperationRelatedContentActivity.this,
				OperationListActivity.class);
		//前のアクティビティをスタックから削除
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("baseActivityName", OperationRelatedContentActivity.class.getName());
		startActivity(i, NaviConsts.Left);
	}
	/**
	 * ダウンロードキャンセルアラート
	 *
	 * @param contentDto
	 */
	public void showCancelDownloadDialog(final ContentDto contentDto) {
		// Both title and message resources are mapped through the user's resourcePatternType
		// before the dialog is built.
		final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(OperationRelatedContentActivity.this, PatternStringUtil.patternToInt(getApplicationContext(),R.string.cancel,getUserPref("resourcePatternType",0)),
				PatternStringUtil.patternToInt(getApplicationContext(),R.string.msg_cancel_download,getUserPref("resourcePatternType",0)));
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				contentDownloadCancel(contentDto);
				// The row is refreshed right after the cancel request; later notifications adjust
				// it further.
				updateViewStatus(contentDto);
			}
		});
		showAlertDialog(dialog);

	}

	private void showPrintTargetSelect() {
		// The quick report page is online only, so without a network a dialog is shown and nothing
		// is launched.
		if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			showDisConnectNetworkDialog();
			return;
		}
		Intent i = new Intent();
		i.setClass(OperationRelatedContentActivity.this, OnlineHTMLWebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The page URL is built from the configured server address, the cached URL path and the
        // quickReportSearch API name.
        i.putExtra("LINKURL", AcmsApis.getApiUrl(ABVEnvironment.getInstance().acmsAddress, ABVDataCache.getInstance().getUrlPath(),"quickReportSearch"));
        startActivity(i,  NaviConsts.Right);
	}
	private void showDisConnectNetworkDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any running update animation is stopped before the offline message is shown.
				stopUpdateAnimation();
				final ABookAlertDialog messageDialog = AlertDialogUtil.createAlertDialog(OperationRelatedContentActivity.this, R.string.app_name);
				// エラーダイアログ表示
				messageDialog.setMessage(getString(R.string.msg_network_offline));
				messageDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						messageDialog.dismiss();
					}
				});
				messageDialog.show();
			}
		});
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.d(TAG, "onKeyUp.Back");
            // In collaboration the back key is consumed without navigating, so participants cannot
            // leave by pressing back.
            if(isCollaboration){
            	return true;
            }
            backToHome();

            return true;
        }
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * ステータス更新
	 *
	 * @param updateContentDto
	 */
	private void updateViewStatus(ContentDto updateContentDto) {
		// The DTO is captured in a final local so the posted runnable can pass it to the adapter.
		final ContentDto updatedContentDto = updateContentDto;
		handler.post(new Runnable() {
			@Override
			public void run() {
				mOperationRelatedContentSectionAdapter.updateDownloadView(updatedContentDto);
			}
		});
	}

	/**
	 * 一括保存ボタン表示非表示
	 *
	 */
	private void updateViewSaveAll() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Starts hidden and becomes visible as soon as any item is not yet downloaded or
				// has an update; an empty list keeps it hidden.
				int visible = View.GONE;
				// 全てダウンロードされているかのチェック
				for (CategoryContentDto categoryContentDto : mOperationRelatedContentSectionAdapter
						.getListItem()) {
					for (ContentDto contentDto : categoryContentDto.contentDtoArray) {
						if ((!contentDto.downloadedFlg || contentDto.updatedFlg)) {
							visible = View.VISIBLE;
							break;
						}
					}
				}
				if(isCollaboration){
					// During a collaboration only the owner can see the button; participants never
					// do.
					mAllSaveButton.setVisibility(isCollaborationOwner ? visible : View.GONE);
				}else{
					mAllSaveButton.setVisibility(visible);
				}
			}
		});
	}

	//コラボレーション時のUIを更新
	public void refreshCollaborationUI(){
		if(isCollaboration){
			//コンテンツビュー表示中ならそれを消す
			activityHandlingHelper.removeContentViewActivity(activityHandlingHelper.getContentViewActivity());
			//コラボレーション時、下のツールバーは消す
			hideBottomToolbar();
			
			if (isCollaborationOwner) {
				hideWaitOwnerSelect();
				showContentList();
				// The button is shown here regardless of download state; the updateViewSaveAll
				// call at the end of showOperationRelatedContentList then hides it again if
				// nothing needs saving.
				mAllSaveButton.setVisibility(View.VISIBLE);
			} else {
				showWaitOwnerSelect();
				hideContentList();
				mAllSaveButton.setVisibility(View.GONE);
			}	
		}else{
			hideWaitOwnerSelect();
			showBottomToolbar();
			showContentList();
			mAllSaveButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		Logger.i(TAG, "onResume:start");
		// コラボレーション情報を更新
		updateCollaborationInfo();
		refreshCollaborationUI();
		super.onResume();
		//チャット画面の場合は遷移する
		if(goChatRoom(getIntent(),ChatWebViewActivity.class.getName(),OperationRelatedContentActivity.class.getName())){
			return;
		}
		showOperationRelatedContentList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent may arrive while the collaboration state has changed, so flags and UI are
		// refreshed before the base handling.
		updateCollaborationInfo();
		refreshCollaborationUI();
		super.onNewIntent(intent);
	}
	
	public void onClickSetting(View v) {
		showSetting();
	}

	/**
	 * Created lazily on the first call to showWaitOwnerSelect; it stays null until then, which
	 * hideWaitOwnerSelect tolerates.
	 */
	TextView mWaitOwnerTextView;

	public void showWaitOwnerSelect() {
		// The view is created once and added to the layout only once; later calls just make it
		// visible again.
		if(mWaitOwnerTextView != null){
			mWaitOwnerTextView.setVisibility(View.VISIBLE);
			return;
		}
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		LinearLayout three_linearlayout = (LinearLayout) findViewById(R.id.related_content_third_linear);
		mWaitOwnerTextView = new TextView(this);
		mWaitOwnerTextView.setText(getString(R.string.msg_wait_for_host));
		mWaitOwnerTextView.setGravity(Gravity.CENTER);
		mWaitOwnerTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		LinearLayout main_linearLayout = (LinearLayout)findViewById(R.id.related_content_main_linear);
		
		// The height is half the display height in pixels, for example 960 on a 1920-pixel-tall
		// display.
		mWaitOwnerTextView.setHeight(dm.heightPixels/2);
		mWaitOwnerTextView.setTextSize(20);
		// Opaque black in ARGB form.
		mWaitOwnerTextView.setTextColor(0xff000000);
		three_linearlayout.addView(mWaitOwnerTextView);
		mWaitOwnerTextView.setVisibility(View.VISIBLE);
	}

	public void hideWaitOwnerSelect() {
		if(mWaitOwnerTextView != null){
			mWaitOwnerTextView.setVisibility(View.GONE);
		}
	}
	
	//コラボレーションフラグ取得
	public void updateCollaborationInfo() {
		this.isCollaboration = meetingManager.isCollaboration();
		// Owner status counts only while a collaboration is active, which keeps
		// isCollaborationOwner false outside one.
		this.isCollaborationOwner = meetingManager.isCollaboration() && meetingManager.isOwner();
	}
	
	@Override
	public void showAlertDialog(AlertDialog dialog) {
		super.showAlertDialog(dialog);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		//requestCodeで分岐
	    switch (requestCode) {
	    // When request 200 comes back canceled, this screen finishes and then tries to move to the
	    // chat room using the returned data.
	    case 200:
	    	if (resultCode == Activity.RESULT_CANCELED){
	    		finish();
				goChatRoom(data, ChatWebViewActivity.class.getName(), getClass().getName());
	    	}

	    	break;
	    }
	}
}
