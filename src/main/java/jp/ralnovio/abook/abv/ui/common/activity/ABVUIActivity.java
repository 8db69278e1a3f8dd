/*
 * Base activity for authenticated screens that refreshes the content list while spinning a refresh
 * icon, and starts, pauses, resumes, cancels and deletes content downloads. It also copies memos,
 * markings and bookmarks from one content to another. Refreshes go through contentRefresher. Every
 * failure path calls stopUpdateAnimation, which also restarts auto-download when member info is
 * cached. A subclass turns on refreshStop and refreshMessage by overriding refreshFlag, and
 * assigns mRefreshImage and refreshBaseView to get visible feedback. Navigation calls and key
 * releases close any progress popup.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.download.ContentZipDownloadNotification;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;
import jp.ralnovio.abook.abv.cl.util.AndroidStringUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.LogUtil;
import jp.ralnovio.abook.abv.ui.home.activity.ABookSettingActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;

public abstract class ABVUIActivity extends ABVAuthenticatedActivity {

	private static final String TAG = "ABVUIActivity";
	private String mPushMessage = "";

	/**
	 * Spun by startUpdateAnimation and cleared by stopUpdateAnimation. While it is null, both
	 * methods only log a warning.
	 */
	protected ImageView mRefreshImage;
	protected TextView mUpdatedDate;
	protected TextView mLoadingText;

	/** 0.6 */
	protected static final float DIALOG_WINDOW_RESIZE_SCALE_06 = 0.6f;

	/** 0.7 */
	protected static final float DIALOG_WINDOW_RESIZE_SCALE_07 = 0.7f;

	/** 0.8 */
	protected static final float DIALOG_WINDOW_RESIZE_SCALE_08 = 0.8f;

	/** 0.9 */
	protected static final float DIALOG_WINDOW_RESIZE_SCALE_09 = 0.9f;

	private boolean isCheckTransferMaster = false;

	/**
	 * Set true in onCreate. It is cleared only when a refresh fails with
	 * NetworkDisconnectedException in the single-argument variant, or with a non-ABV exception in
	 * the callback variant.
	 */
	private boolean startRefresh;
	/**
	 * Pull-to-refresh view that receives onRefreshComplete, through the handler, on each
	 * stopUpdateAnimation call. It may stay null.
	 */
	protected PullToRefreshBase refreshBaseView;

	/**
	 * Returns false here, so refreshStop and refreshMessage do nothing unless a subclass overrides
	 * this to return true.
	 */
	protected boolean refreshFlag() {
		return false;
	}

	/**
	 * Returns false only when refreshFlag is true and stopRefresh throws. Otherwise it returns
	 * true, even when nothing was stopped.
	 */
	protected boolean refreshStop() {
		if (refreshFlag()) {
			try {
				contentRefresher.stopRefresh();
			} catch (Exception e) {
				Logger.w("stopRefresh failed at refreshStop.", e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether the L113 toast was shown, which happens only when refreshFlag is true.
	 */
	protected boolean refreshMessage() {
		if (refreshFlag()) {
			handleErrorMessageToast(ErrorCode.L113);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation is left unchanged while the helper reports a push-message activity.
		if (!ActivityHandlingHelper.getInstance().hasShowPushMessageActivity()) {
			setPortraitIfNormal();
		}
		
		startRefresh = true;
		// リフレッシュ時　トーストメッセージ表示
		ABVEnvironment.getInstance().enableToastMessage = true;
		// Resets the inherited push-message position and send type to 0 each time an activity of
		// this type is created.
		mSelectedFixPuchMessagePosition = 0;

		mSendType = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// When the use_cache resource is false, destroying the activity clears every content cache
		// held by ContentFileExtractor, so content is extracted again on its next use.
		if(!getRBoolean(R.bool.use_cache)){
			ContentFileExtractor extractor = ContentFileExtractor.getInstance();
			extractor.removeAllContentCash();
		}
	}

	@Override
	protected void startActivity(Intent intent, NaviConsts action) {
		super.startActivity(intent, action);
		// The popup is closed only after the navigation call has been made.
		closeProgressPopup();
	}

	@Override
	protected void startActivityForResult(Intent intent, int requestCode, NaviConsts action) {
		super.startActivityForResult(intent, requestCode, action);
		closeProgressPopup();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release closes the progress popup before the normal key handling runs.
		closeProgressPopup();
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * コンテンツデータを更新する
	 * 
	 * @param isSilent
	 *            コンテンツ更新毎に出るダイアログを見せるかどうかを制御します.1つのメソッドにおいて複数回メソッド内でコンテンツ更新処理が行われる場合は,1回目の処理は<code>false</code>で,2回目の処理は<code>true</code>にして下さい
	 * @return 既に更新処理中の場合true
	 * @throws NetworkDisconnectedException
	 *             ネットワークが接続されてない場合throw
	 */
	public boolean refreshContent(final boolean isSilent) throws NetworkDisconnectedException {
		boolean response = true;
		try {
			/*
			 * 1つのActivity内で副作用により複数のコンテンツ更新呼び出しが発生した場合,既にコンテンツ更新処理が進行中かチェック
			 */
			response = contentRefresher.isRefreshing();
			Logger.d(TAG, "contentDownloader.isRefreshing() %s", response);

			// Stores the catalog-edition option in the UI cache as its value before this refresh.
			getABVUIDataCache().preIsCatalogEdition = ABVDataCache.getInstance().serviceOption.isCatalogEdition();

			// The animation and refresh start only when no refresh is running. A call made during
			// a running refresh returns true and leaves that refresh alone.
			if (!response) {
				startUpdateAnimation();
				contentRefresher.refreshContentList(ABVUIActivity.this); // autoDownloaded
				LogUtil.checkSendLogFlag();
			}
		} catch (NetworkDisconnectedException e) {
			stopUpdateAnimation();
			if (startRefresh) {
				startRefresh = false;
			}
			throw e;
		} catch (ABVException e) {
			stopUpdateAnimation();
			switch (e.getCode()) {
			case C_I_CONTENT_0001:
				handleErrorMessageToast(ABVExceptionCode.C_I_CONTENT_0001);
				break;
			case S_E_ACMS_1403:
				onAuthenticationFailed();
				break;
			case C_I_CONTENT_0002:
				if (!isSilent)
					handleErrorMessageToast(ABVExceptionCode.C_I_CONTENT_0002);
				break;
			case S_E_ACMS_0500:
				handleErrorMessageToast(ABVExceptionCode.S_E_ACMS_0500);
				break;
			case S_E_ACMS_INVALID_RESPONSE:
				handleErrorMessageToast(ABVExceptionCode.S_E_ACMS_INVALID_RESPONSE);
				break;
			default: {
				Logger.e(TAG, "Exception DataRefresh", e);
				handleErrorMessageToast(ErrorCode.E107);
			}
				break;
			}
		} catch (Exception e) {
			stopUpdateAnimation();
			Logger.e(TAG, "Exception DataRefresh", e);
			handleErrorMessageToast(ErrorCode.E107);
		}
		return response;
	}

	/**
	 * コンテンツデータを更新する
	 * 
	 * @param isSilent
	 *            コンテンツ更新毎に出るダイアログを見せるかどうかを制御します.1つのメソッドにおいて複数回メソッド内でコンテンツ更新処理が行われる場合は,1回目の処理は<code>false</code>で,2回目の処理は<code>true</code>にして下さい
	 * @param callback
	 *            ログインを通過するために必要なコールバック
	 * @return 既に更新処理中の場合true
	 * @throws Exception
	 *             更新に失敗した場合throw
	 */
	public boolean refreshContent(final boolean isSilent, Callback callback) throws Exception {
		// Unlike refreshContent(boolean), response starts false and every failure is rethrown
		// after it is handled.
		boolean response = false;
		try {
			/*
			 * 1つのActivity内で副作用により複数のコンテンツ更新呼び出しが発生した場合,既にコンテンツ更新処理が進行中かチェック
			 */
			response = contentRefresher.isRefreshing();
			Logger.d(TAG, "contentDownloader.isRefreshing() %s", response);

			getABVUIDataCache().preIsCatalogEdition = ABVDataCache.getInstance().serviceOption.isCatalogEdition();

			if (!response) {
				startUpdateAnimation();
				// The callback is passed on to the refresher together with this activity.
				contentRefresher.refreshContentList(ABVUIActivity.this, callback); // autoDownloaded
				LogUtil.checkSendLogFlag();
			}
		} catch (ABVException e) {
			stopUpdateAnimation();
			switch (e.getCode()) {
			case C_I_CONTENT_0001:
				handleErrorMessageToast(ABVExceptionCode.C_I_CONTENT_0001);
				break;
			case S_E_ACMS_1403:
				onAuthenticationFailed();
				break;
			case C_I_CONTENT_0002:
				if (!isSilent)
					handleErrorMessageToast(ABVExceptionCode.C_I_CONTENT_0002);
				break;
			case S_E_ACMS_0500:
				handleErrorMessageToast(ABVExceptionCode.S_E_ACMS_0500);
				break;
			case S_E_ACMS_INVALID_RESPONSE:
				handleErrorMessageToast(ABVExceptionCode.S_E_ACMS_INVALID_RESPONSE);
				break;
			default: {
				Logger.e(TAG, "Exception DataRefresh", e);
				handleErrorMessageToast(ErrorCode.E107);
			}
				break;
			}
			throw e;
		} catch (Exception e) {
			stopUpdateAnimation();
			if (startRefresh) {
				startRefresh = false;
			}
			throw e;
		}
		return response;
	}

	/**
	 * データ更新を行う.
	 * 
	 * @param isSilent
	 *            <p>
	 *            データ更新毎に出るダイアログの有無を決めます.
	 *            <p>
	 * @return 既に更新処理中の場合true
	 */
	protected boolean dataRefresh(boolean isSilent) {

		try {
			return refreshContent(isSilent);
		} catch (NetworkDisconnectedException e) {
			Logger.e(TAG, "NetworkDisconnectedException" + e);
			if (!isSilent) {
				handleErrorMessageToast(ErrorCode.NETWORK);
			}
			return false;
		}

	}

	/**
	 * データ更新を行う.
	 * 
	 * @param isSilent
	 *            <p>
	 *            データ更新毎に出るダイアログの有無を決めます.
	 *            <p>
	 * @param callback
	 *            ログインを通過するために必要なコールバック
	 * @return 既に更新処理中の場合true
	 */
	protected boolean dataRefresh(boolean isSilent, Callback callback) throws Exception {
		try {
			// The exception is logged and rethrown unchanged, so non-ABV failures reach the caller
			// without a toast.
			return refreshContent(isSilent, callback);
		} catch (Exception e) {
			Logger.e(TAG, "dataRefresh Fail" + e);
			throw e;
		}
	}

	/**
	 * コンテンツダウンロード実行(コンテンツ有効チェックも行う)
	 * 
	 * @param contentId
	 *            ダウンロード対象のコンテンツID
	 * @return ダウンロードが正常に開始できた場合true
	 */
	public boolean contentValidCheckAndDownload(long contentId) {

		// Only result 0 starts a download, and only then can this method return true. Result 1
		// posts a silent refresh and returns false. Any other value returns false with nothing
		// else done.
		int response = contentValidCheckAndShowMessage(contentId, 1);
		boolean isResponse = false;

		if (response == 0) {
			isResponse = contentDownload(contentId);
		}

		if (response == 1) {
			// Posting runs the refresh later on the handler's thread instead of inside this call.
			// Passing true suppresses the C_I_CONTENT_0002 and NETWORK toasts.
			handler.post(new Runnable() {

				@Override
				public void run() {
					dataRefresh(true);
				}
			});
		}
		return isResponse;
	}

	/**
	 * コンテンツダウンロード停止
	 * 
	 * @param contentId
	 *            ダウンロード停止対象のコンテンツID
	 */
	public void contentDownloadPause(long contentId) {
		contentDownloader.pause(contentId, false);
	}

	/**
	 * コンテンツダウンロード再開<br>
	 * コンテンツが無効な場合はレジューム再開をせず、ダウンロードをキャンセルする
	 * 
	 * @param contentDto
	 *            DLパラメータのコンテンツDTO
	 * @return レジューム処理に成功した場合はtrue 失敗の場合false
	 */
	public boolean contentDownloadResume(final ContentDto contentDto) {
		long contentId = contentDto.contentId;
		boolean response = false;

		try {
			// Code 0 resumes the download and returns true. Any code other than 0 or -2 cancels
			// the download. Code 1 also posts a silent refresh: for example, code 1 starts the
			// cancel on the executor, queues the refresh and returns false.
			int responseCode = contentValidCheckAndShowMessage(contentId, 1);

			if (responseCode == 0) {
				contentDownloader.resume(contentId);
				response = true;
			} else {
				if (!(responseCode == -2)) {
					contentDownloadCancel(contentDto);
				}
			}
			if (responseCode == 1) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dataRefresh(true);
					}
				});
				
			}
			return response;

		} catch (NetworkDisconnectedException e) {
			Logger.e(TAG, "NetworkDisconnectedException" + e);
			handleErrorMessageToast(ErrorCode.NETWORK);
		} catch (AcmsException e) {
			Logger.e(TAG, "AcmsException", e);
			handleErrorMessageToast(e);
		}

		return response;
	}

	/**
	 * コンテンツダウンロードキャンセル
	 * 
	 * @param contentDto
	 *            キャンセル対象のDTO
	 */
	public void contentDownloadCancel(final ContentDto contentDto) {

		// The cancel runs on CommonExecutor, so this method returns before the download is
		// actually cancelled.
		CommonExecutor.execute(new Runnable() {

			@Override
			public void run() {
				contentDownloader.cancel(contentDto.contentId);
			}
		});

	}

	/**
	 * コンテンツ削除
	 * 
	 * @param contentDto
	 *            削除対象のコンテンツDTO
	 * @return 削除に成功した場合true
	 */
	public boolean contentDelete(ContentDto contentDto) {

		boolean response = false;

		try {
			deleteContent(contentDto, false);
			response = true;
		} catch (Exception e) {
			Logger.e("Exception ", e);
			handleErrorMessageToast(ErrorCode.E107);
		}

		// Resets srcContentId to -1 only when the delete succeeded and the deleted content was the
		// stored source id, so the cache no longer holds the deleted id.
		if (response && getABVUIDataCache().srcContentId == contentDto.contentId) {
			getABVUIDataCache().srcContentId = -1;
		}
		return response;
	}

	/**
	 * スマフォ/タブレットで処理を分岐させる場合、クラス名を 処理対象に合わせる ここで指定するクラス名はDialogをつけること
	 */
	protected String convertClassName(String className) {
		// For example, "Foo" becomes "FooDialog" when isNormalSize is false and stays "Foo"
		// otherwise.
		if (!isNormalSize()) {
			className += "Dialog";
		}
		return className;
	}

	/**
	 * リフレッシュアニメーション開始
	 */
	protected void startUpdateAnimation() {

		Logger.d(TAG, "startUpdateAnimation");

		// Makes two full turns, 0 to 720 degrees, around the view's centre every 1200 ms. It runs
		// linearly and restarts forever, so the icon spins at a constant speed until
		// clearAnimation is called.
		RotateAnimation animation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lip = new LinearInterpolator();
		animation.setInterpolator(lip);
		animation.setDuration(1200);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);

		if (mRefreshImage != null) {
			mRefreshImage.startAnimation(animation);
		} else {
			Logger.w(TAG, "you need to set mRefreshImage.");
		}
	}

	/**
	 * リフレッシュアニメーション終了
	 */
	protected void stopUpdateAnimation() {
		Logger.d(TAG, "stopUpdateAnimation");

		if (mRefreshImage != null) {
			mRefreshImage.clearAnimation();
		} else {
			Logger.w(TAG, "you need to set mRefreshImage.");
		}

		// Posted so that onRefreshComplete runs later on the handler's thread.
		if (refreshBaseView != null) {
			handler.post(new Runnable() {
				public void run() {
					refreshBaseView.onRefreshComplete();
				}
			});
		}

		// Auto-download restarts each time the animation stops, including after a failed refresh,
		// as long as member info is cached.
		if (ABVDataCache.getInstance().getMemberInfo() != null) {
			ContentDownloader downloader = ContentDownloader.getInstance();
			downloader.autoDownload();

		}
	}

	/**
	 * コンテンツに設定されている向きをチェックし、同じ場合はユーザー情報をコピーする。異なる場合は確認ダイアログを表示する
	 * 
	 * @param srcContentId
	 *            コピー元コンテンツ
	 * @param dstContentId
	 *            貼り付け対象コンテンツ
	 */
	protected void copyUserInfoCheckOrientation(final long srcContentId, final long dstContentId) {
		// Both DTOs are dereferenced without a null check, so both ids must exist in contentDao.
		ContentDto srcContentDto = contentDao.getContent(srcContentId);
		ContentDto dstContentDto = contentDao.getContent(dstContentId);

		// Equal orientations copy at once. Different orientations ask with a yes/no dialog, and
		// "no" does nothing.
		if (srcContentDto.orientation == dstContentDto.orientation) {
			copyUserInfo(srcContentId, dstContentId);
		} else {
			ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.user_info_copy);
			dialog.setMessage(R.string.user_info_copy_alert);

			dialog.setNegativeButton(R.string.no, null);

			dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					copyUserInfo(srcContentId, dstContentId);
				}
			});
			showAlertDialog(dialog);
		}
	}

	private void copyUserInfo(final long srcContentId, final long dstContentId) {

		// Collects the names of the parts that failed to copy, separated by commas.
		StringBuffer errorStr = new StringBuffer();
		// The memo copy is outside any try block, so an exception here propagates and skips the
		// marking and bookmark copies.
		memoLogic.copyContentMemo(srcContentId, dstContentId);

		try {
			new ContentMarkingFileHelper().copyMarkingFile(srcContentId, dstContentId);
		} catch (Exception e) {
			if (errorStr.length() > 0){
				errorStr.append(",");
			}
			errorStr.append(getString(R.string.marking));
			Logger.e(TAG, e.toString());

		}

		try {
			bookmarkLogic.copyContentBookmark(srcContentId, dstContentId);
		} catch (Exception e) {
			if (errorStr.length() > 0){
				errorStr.append(",");
			}
			errorStr.append(getString(R.string.bookmark));
			Logger.e(TAG, e.toString());
		}

		// For example, if both marking and bookmark fail, failed_state is formatted with marking,
		// a comma, bookmark, and then paste_memo appended.
		if (errorStr.length() > 0) {
			errorStr.append(getString(R.string.paste_memo));
			ABVToastUtil.showMakeText(this,
					AndroidStringUtil.format(this, R.string.failed_state, errorStr.toString()), Toast.LENGTH_SHORT);

		} else {
			String str = AndroidStringUtil.format(this,
					R.string.complete_state, R.string.paste_memo);
			ABVToastUtil.showMakeText(this, str, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDownloadingContentZip(ContentZipDownloadNotification e) {
		super.onDownloadingContentZip(e);
		// A paused, auto-paused or failed download clears the application's
		// auto-open-after-download flag.
		if (e.downloadStatus == DownloadStatusType.Paused
				|| e.downloadStatus == DownloadStatusType.AutoPaused
				|| e.downloadStatus == DownloadStatusType.Failed) {
			((ABVApplication)getApplication()).setAutoOpenAfterDownloadContent(false);
		}
	}

	public void showSetting() {
		Intent i = new Intent();
		i.setClassName(getApplicationContext().getPackageName(),
				ABookSettingActivity.class.getName());
		// Registers this activity as the previous one before starting settings, and then finishes
		// it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityHandlingHelper.getInstance().setPreviousOfSettingActivity(this);
		startActivity(i);
		finish();
	}

	/**
	 * 端末のWifi設定ON中か確認する.
	 * 
	 * @return OKの場合:true <br>
	 *         NGの場合:false
	 */

	protected boolean deviceWifiEnable() {

		// Returns true without any UI when Wi-Fi is enabled. Otherwise it shows the Wi-Fi-off
		// alert and returns false.
		if (DeviceInfo.isDeviceWifiEnabled(this)) {
			return true;
		} else {
			showSimpleAlertDialog(R.string.msg_error_device_wifi_off);
			return false;
		}
	}

}
