/*
 * Base for screens reached before a user is authenticated. It logs in anonymously with a random
 * server user id, fades out the logo, checks at most once per day for a newer app version and then
 * opens the main screen. Control runs from noAuthenticatedLogin on an executor into
 * noAuthenticatedShowMain, then startLogoAnimation, whose end callback calls showMain, and finally
 * moveToHome, which forwards push and deep-link extras from the launching intent. Failures either
 * show a dialog or fall back to LoginActivity. Subclasses supply the view that is unbound on stop
 * and a goNext step.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AppLastVersionParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.Callback;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.environment.NetworkAdapter;
import jp.ralnovio.abook.abv.cl.push.FcmManager;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.BackgroundDownloadService;
import jp.ralnovio.abook.abv.launcher.android.OnAppDownloadReceiver;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ABVViewUnbindHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.activity.LoginActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public abstract class ABVNoAuthenticatedActivity extends ABVActivity {

  private static final String TAG = "ABVNoAuthenticatedActivity";
  /**
   * Holds the activity itself so that the anonymous Runnables and listeners below can pass it as a
   * Context without qualifying this.
   */
  private Context mContext = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before any content view is set, so subclasses call
    // setContentView only after super.onCreate returns.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setPortraitIfNormal();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Find references to all child views in the ViewTree
    ABVViewUnbindHelper.unbindReferences(getContentViewId());
  }


  /**
   * メイン画面への遷移処理
   */
  protected void showMainActivity(String message){
    // Uses CLEAR_TOP so that activities above an existing main activity are cleared, and passes
    // NaviConsts.Right to the inherited two-argument startActivity.
    startActivity(new Intent().setClassName(getApplicationContext().getPackageName(), getMainActivityClassName()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), NaviConsts.Right);

    // Finishes this screen once the main activity has been started.
    finish();
    Intent intent = new Intent();
    getApplicationContext().sendBroadcast(intent);
  }

  /**
   * Runs the token lookup and the login off the UI thread through CommonExecutor. A null token
   * shows a toast and falls back to "noneId" before noAuthenticatedShowMain runs on the same
   * executor thread.
   */
  protected void noAuthenticatedLogin(final boolean isGuestLogin, final String urlPath) {
    CommonExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String fcmToken = FcmManager.getFcmToken(mContext);
        if(fcmToken == null){
          ABVToastUtil.showMakeText(mContext, R.string.fcm_not_supported, Toast.LENGTH_SHORT);
          fcmToken = "noneId";
        }
        noAuthenticatedShowMain(isGuestLogin, fcmToken, urlPath);
      }
    });

  }

  /**
   * Runs on the executor thread from noAuthenticatedLogin; dialogs are posted back to the UI
   * thread.
   */
  protected void noAuthenticatedShowMain(final boolean isGuestLogin, final String fcmToken, final String urlPath) {
    try {
      // ゲストログインフラグ
      SharedPreferences dataPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
      // commit writes the guest flag under "gl" in the "user_info" preferences synchronously and
      // before any login attempt, so the flag is stored even when the login then fails.
      dataPreferences.edit().putBoolean("gl", isGuestLogin).commit();

      // サーバユーザIDを生成
      String serverUserId = UUID.randomUUID().toString();
      // Each call makes a new random UUID as the server user id. Without a connection no login is
      // attempted, and the dialog's confirm button finishes the activity.
      if (NetworkAdapter.getInstance().isNetworkConnected()) {
        // ネットワークに接続されている場合の処理
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        String baseUrl = urlPath;
        // A null urlPath falls back to the account_path resource; an empty string is passed
        // through unchanged.
        if(baseUrl == null){
          baseUrl = getResources().getString(R.string.account_path);
        }
        Logger.d("UUID 테스트", "UUID 테스트 : " + serverUserId);
        // If this throws, the logo animation is skipped and control goes to the catch blocks
        // below.
        logic.noAuthenticatedLogin(baseUrl, serverUserId, "password", fcmToken, isGuestLogin);

        // The fade starts only after the login returns normally, and its end callback drives the
        // version check and navigation.
        startLogoAnimation();

      } else {
        // ネットワークに接続されていない場合の表示
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            final ABookAlertDialog messageDialog = AlertDialogUtil.createAlertDialog(mContext, R.string.app_name);
            messageDialog.setMessage(R.string.NETWORK);
            messageDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });
            messageDialog.show();
          }
        });
      }
    } catch (NetworkDisconnectedException ex){
      // NetworkDisconnectedException is caught first so that it is logged with its own message;
      // showErrorDialog still picks the network text from the exception type.
      Logger.e(TAG, "NetworkDisconnectedException", ex);
      // This dialog is posted to the UI thread, like the generic Exception path below.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showErrorDialog(ex);
        }
      });
    }catch (Exception ex) {
      Logger.e(TAG, "noAuthenticatedShowMain error.", ex);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showErrorDialog(ex);
        }
      });
    }
  }

  /**
   * Picks the message by exception type. NetworkDisconnectedException gives NETWORK, an
   * ABVException whose cause is an AcmsException gives ErrorMessage's text for that cause, and any
   * other case keeps the generic ERROR string. It builds and shows a dialog, so it must run on the
   * UI thread.
   */
  protected void showErrorDialog(Exception ex) {
    String errorMsg = getString(R.string.ERROR);
    if (ex instanceof NetworkDisconnectedException) {
      errorMsg = getString(R.string.NETWORK);
    } else if (ex instanceof ABVException) {
      Throwable cause = ex.getCause();
      if (cause != null && cause instanceof AcmsException) {
        errorMsg = ErrorMessage.getErrorMessage(this, cause);
      }
    }

    final ABookAlertDialog messageDialog = AlertDialogUtil.createAlertDialog(mContext, R.string.app_name);
    messageDialog.setMessage(errorMsg);
    messageDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Confirm only dismisses the dialog and leaves the activity open, whereas the offline
        // dialog in noAuthenticatedShowMain finishes it.
        messageDialog.dismiss();
      }
    });
    messageDialog.show();
  }


  /**
   * Root view whose child references are unbound in onStop; ABVSplashActivity returns null.
   */
  protected abstract View getContentViewId();

  /**
   * ABVSplashActivity implements this by starting the logo animation.
   */
  protected abstract void goNext();

  /**
   * Logoアニメーション処理
   */
  protected void startLogoAnimation() {
    // Looks up img_logo in the current layout, so the subclass must already have set a content
    // view that contains it.
    final ImageView logoView = (ImageView) findViewById(R.id.img_logo);

    // アニメーション処理
    Animation alphaAnimation = new AlphaAnimation(1, 0);
    // Fades alpha from 1 to 0 over 2000 ms. When the fade ends, the logo is set invisible so it
    // does not snap back to full opacity, and then showMain runs.
    alphaAnimation.setDuration(2000);

    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        logoView.setVisibility(View.INVISIBLE);

        //アプリのバージョンをチェック
        showMain();
      }
    });
    // The start is posted through the inherited handler so that it runs on that handler's thread
    // rather than the caller's, such as the executor thread in noAuthenticatedShowMain.
    final Animation anime = alphaAnimation;
    //アニメーションを開始
    handler.post(new Runnable() {
      @Override
      public void run() {
        logoView.startAnimation(anime);
      }
    });
  }


  /**
   * Refreshes service options, then either goes straight home or offers an update.
   * isNeedCheckNewAppVersion may query the server, and any exception from this chain ends in the
   * fallback below.
   */
  private void showMain() {
    try {
      final ABVDataCache dataCache = ABVDataCache.getInstance();
      dataCache.refreshServiceOptions();
      final ABVEnvironment abvEnvironment = ABVEnvironment.getInstance();
      // 別ストア版なら実行
      if (isNeedCheckNewAppVersion()) {
        // アプリのバージョン更新確認
        Callback cb = new Callback() {
          @Override
          public Object callback(Object data) {
            // A true result removes checkNewVersionDate so that the next launch checks again, then
            // kills this process; false continues to home.
            boolean result = (Boolean) data;
            if (result) {
              // アップデートファイルが保存された場合は日付をクリアにして起動時に再チェックされるようにする
              PreferenceUtil.removeUserPref(ABVNoAuthenticatedActivity.this, "checkNewVersionDate");

              android.os.Process.killProcess(android.os.Process.myPid());
            } else {
              moveToHome();
            }
            return null;
          }
        };

        int requestCode = 0;
        ABookPermissionHelper mPermission = new ABookPermissionHelper(this, requestCode, cb);

        // 外部ストレージアクセスに対する権限チェック
        if (mPermission.checkMultiPermissions(true)) {
          // 権限が有る場合はそのまま続行
        } else {
          // 権限がない場合はここで一時停止するが、ユーザのPermission確認後のコールバックが実行されるので問題ない。
          Logger.w(TAG, "ReadExternalStorage checkMultiPermissions false");
          // Returns with the screen still open, so moving on depends on cb being invoked after the
          // user answers the permission prompt.
          return;
        }

        final ABookAlertDialog dlg = AlertDialogUtil.createABookAlertDialog(mContext);
        dlg.setTitle(R.string.app_update);
        dlg.setMessage(R.string.need_to_application_update);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            //Preference保存
            PreferenceUtil.put(getApplicationContext(), "appVersionProcessingFlag", true);

            // On API 26 and above, BackgroundDownloadService is started as a foreground service to
            // download the APK; older versions enqueue it with DownloadManager directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              Intent startIntent = new Intent(mContext, BackgroundDownloadService.class);
              startForegroundService(startIntent);

            } else {
              DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
              // The timestamp is passed as the date argument of the download URL built from the
              // ACMS address, URL path and session id.
              String createDate = DateTimeUtil.toString(DateTimeUtil.getCurrentTimestamp(), "yyyyMMddHHmmss000");
              final String downloadUrl = AcmsApis.getDownloadApplicationFileUrl(
                      abvEnvironment.acmsAddress,
                      dataCache.getUrlPath(),
                      dataCache.getMemberInfo().sid,
                      createDate);

              Logger.d(TAG, "downloadUrl=%s", downloadUrl);
              DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
              request.setDescription("ABook Plus New Version File");
              // The APK always goes to abook_plus.apk in the app's external Downloads directory.
              File downloadFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
              Logger.d(TAG, "download local file=%s", downloadFile.getAbsolutePath());

              // listFiles returns null for a missing or unreadable directory. Otherwise the first
              // listed entry is deleted, which clears the name when that entry is the earlier
              // download.
              File[] files = downloadFile.getParentFile().listFiles();
              if (files != null && files.length > 0) {
                // 先にファイルが存在したら先に削除して同じファイル名でDLするようにする
                if (files[0].exists()) {
                  files[0].delete();
                }
              }
              request.setDestinationUri(Uri.fromFile(downloadFile));
              downloadManager.enqueue(request);

              // This receiver is registered on this activity's context for
              // ACTION_DOWNLOAD_COMPLETE.
              OnAppDownloadReceiver receiver = new OnAppDownloadReceiver();
              registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            // Records the time of leaving the app through the inherited saveLeaveAppTime before
            // the task is moved to the background.
            saveLeaveAppTime();

            //インストール後に処理を継続させるために終了しない
            moveTaskToBack(true);
          }
        });
        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            //バージョンアップせずにアプリを起動
            moveToHome();
          }
        });
        // Navigation continues only from one of the two buttons: OK starts the download and
        // backgrounds the task, Cancel goes home.
        this.showAlertDialog(dlg);
      }
      // アプリアップデートが不要な場合は処理を抜ける
      else {
        moveToHome();
      }

    } catch (Exception e) {
      // Any failure during the version check, such as a network or ACMS error, still tries to go
      // home. If that also throws, LoginActivity opens with NO_HISTORY and this screen finishes.
      try {
        moveToHome();
      } catch (Exception ex) {
        Logger.e("ABVException Login", ex);
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext().getPackageName(), LoginActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

        finish();
      }
    }

  }

  /**
   * アプリの更新が必要かチェックするのに必要な情報を取得する
   *
   * @return true: アプリのアップデートが必要false: アプリのアップデートが不要
   * @throws AcmsException
   * @throws NetworkDisconnectedException
   */
  private boolean isNeedCheckNewAppVersion() throws AcmsException, NetworkDisconnectedException {
    // Queries the server at most once per calendar day. When no date is stored (-1), or the stored
    // date truncated to yyyyMMdd is before today, isNeedCheck becomes true. A check made earlier
    // today gives an equal date, which is not before today, so isNeedCheck stays false.
    boolean isNeedCheck = false;

    long checkDate = getUserPref("checkNewVersionDate", -1L);

    // NEW APP VERSION CHECK
    Date today = DateTimeUtil.formatDate(DateTimeUtil.getCurrentDate(), "yyyyMMdd");
    if (checkDate != -1) {
      Date check = DateTimeUtil.formatDate(new Date(checkDate), "yyyyMMdd");

      Logger.d(TAG, "checkedDate=%s", check.toString());
      Logger.d(TAG, "currentDate=%s", today.toString());
      // 今日未だチェックしていないか確認
      isNeedCheck = check.before(today);
    } else {
      isNeedCheck = true;
    }

    if (isNeedCheck) {
      ABVDataCache dataCache = ABVDataCache.getInstance();
      ABVEnvironment mEnvironment = ABVEnvironment.getInstance();
      AppLastVersionParameters param;

      // id_typeは3固定で送信
      if (ABVEnvironment.getInstance().deviceIdType == 0) {
        param = new AppLastVersionParameters(dataCache.getMemberInfo().sid,
                mEnvironment.appVersion, String.valueOf(3), null, mEnvironment.deviceId);
      } else {
        param = new AppLastVersionParameters(dataCache.getMemberInfo().sid,
                mEnvironment.appVersion, String.valueOf(3), mEnvironment.deviceId, null);
      }

      AcmsClient client = AcmsClient.getInstance(ABVDataCache.getInstance().getUrlPath(), ABVEnvironment.getInstance().networkAdapter);
      String latestVersion = client.appLatestVersion(param);

      Logger.d(TAG, "Last Version=%s, Current Version=%s", latestVersion, ABVEnvironment.getInstance().appVersion);
      // The date is saved only when the server reports a version different from the current one. A
      // null, empty or matching reply leaves the date unsaved, so the server is asked again on the
      // next call.
      if (latestVersion == null || latestVersion.length() <= 0 || latestVersion.equals(ABVEnvironment.getInstance().appVersion)) {
        // アプリの最新バージョンの取得に失敗、またはサーバから取得できたバージョンが現在のバージョンと同じ場合は更新不要
        isNeedCheck = false;
      } else {
        // 現在の日付をチェック日付として保存(チェックして更新が必要な場合のみ)
        PreferenceUtil.putUserPref(this, "checkNewVersionDate", today.getTime());
      }
    }

    // アプリのアップデートが必要でない場合は処理を抜ける
    // Google Playでのバージョンチェックは不要なためここで判断する。
    if(getRBoolean(R.bool.store_version)){
      // A true store_version resource always reports no update, although the server query above
      // has still run if it was due.
      isNeedCheck = false;
    }
    return isNeedCheck;
  }

  /**
   * Main画面に遷移する
   */
  protected void moveToHome() {
    // Copies "data" from the launching intent when it is non-empty. An operationId takes priority
    // over a chat roomName; a roomName also sets isChatPushMessageOpenOperationList in the UI data
    // cache.
    try {
      Bundle args = getIntent().getExtras();
      Intent intent = new Intent();
      if (args != null && !StringUtil.isNullOrEmpty(args.getString("data"))) {
        String txt = args.getString("data");
        intent.putExtra("data", txt);
      }

      if (args != null && !StringUtil.isNullOrEmpty(args.getString("operationId"))) {
        intent.putExtra("operationId", args.getString("operationId"));
        intent.putExtra("message", args.getString("message"));
      } else if (args != null && !StringUtil.isNullOrEmpty(args.getString("roomName"))) {
        intent.putExtra("roomId", args.getLong("roomId"));
        intent.putExtra("roomName", args.getString("roomName"));
        intent.putExtra("pushSendLoginId", args.getString("pushSendLoginId"));
        intent.putExtra("pushSendDate", args.getLong("pushSendDate"));
        intent.putExtra("roomType", args.getString("roomType"));
        intent.putExtra("collaborationType", args.getString("collaborationType"));

        getABVUIDataCache().isChatPushMessageOpenOperationList = true;
      }
      intent.setClassName(getApplicationContext().getPackageName(), getMainActivityClassName()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Uri uri = getIntent().getData();
      Logger.i(TAG, "call from URI intent : %s", uri);
      // A deep-link URI whose scheme matches scheme_url adds cid, page, url, password and message.
      // A missing or non-numeric cid or page becomes 0, and page is cast to int.
      if (uri != null && uri.getScheme() != null && uri.getScheme().equals(getString(R.string.scheme_url))) {
        intent.putExtra("cid", getLongValFromURI(uri, "cid"));
        intent.putExtra("page", (int) getLongValFromURI(uri, "page"));
        intent.putExtra("url", getValFromURI(uri, "url"));
        intent.putExtra("password", getValFromURI(uri, "password"));
        intent.putExtra("message", getValFromURI(uri, "message"));
      }

      startActivity(intent);

      finish();
    } catch (Exception e) {
      // Any failure while building or starting the intent falls back to LoginActivity, which is
      // started with NO_HISTORY so it is not kept in the back stack.
      Logger.e("ABVException Login", e);
      Intent intent = new Intent();
      intent.setClassName(getApplicationContext().getPackageName(), LoginActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      startActivity(intent);

      finish();
    }
  }

  /**
   * Long.valueOf throws for null or non-numeric text; both cases are caught and give 0, so
   * "cid=abc" or a missing cid yields 0.
   */
  private long getLongValFromURI(Uri uri, String name) {
    String val = uri.getQueryParameter(name);
    Logger.d(TAG, "call from uri %s : %s", name, val);
    try {
      return Long.valueOf(val);
    } catch (Exception e) {
      Logger.w(TAG, e.toString());
      return 0;
    }
  }

  private String getValFromURI(Uri uri, String name) {
    String str = uri.getQueryParameter(name);
    // パスワードの値はログに出さない
    Logger.d(TAG, "call from uri %s : %s", name, "password".equals(name) ? "****" : str);
    // Returns null when the query parameter is absent.
    return str;
  }

  /**
   * メイン表示するActivityを定義する
   *
   * @return クラス名
   */
  protected String getMainActivityClassName() {
    // Subclasses override this to change the screen opened by showMainActivity and moveToHome.
    return OperationListActivity.class.getName();
  }
}
