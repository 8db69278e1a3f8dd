/*
 * Base for login screens. It fetches the FCM push token and passes it to the subclass's server
 * login, and it closes the progress popup afterwards even if that login throws. On devices below
 * API 23 it also loads the device id and encryption key into the shared ABVEnvironment, choosing
 * the lookup mode from the configured log level.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.os.Build;
import android.widget.Toast;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.log.LogLevel;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.push.FcmManager;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;

public abstract class ABVLoginActivity extends ABVNoAuthenticatedActivity {

  private static final String TAG = "ABVLoginActivity";

  /**
   * Calls serverLoginAndCheckChangeUser synchronously, so the popup closes only after that login
   * returns or throws. A null token shows a toast on the UI thread, and the login goes on with the
   * fixed string "noneId".
   */
  protected void fcmRegister() {
    String fcmToken = FcmManager.getFcmToken(this);
    try {
      if (fcmToken == null) {
        Logger.w(TAG, "[fcmRegister]: FCM Token is null.");
        // エラーではないので、アプリの動作は継続し
        // Push受信が出来ない旨を告知するToastを表示する。
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ABVToastUtil.showMakeText(ABVLoginActivity.this, R.string.fcm_not_supported, Toast.LENGTH_SHORT);
          }
        });
        fcmToken = "noneId";
      }
      serverLoginAndCheckChangeUser(fcmToken);
    } finally {
      closeProgressPopup();
    }
  }

  protected abstract void serverLoginAndCheckChangeUser(String fcmToken);

  protected void loadWifiMacAddress() throws ABVException{
    // Android 6.0以上の場合は何もしない
    if(Build.VERSION.SDK_INT >= 23){
      return;
    }

    // Log Level取得
    // 開発環境とリリース環境でWi-Fi MACアドレス取得の方法を変えている。
    boolean isDebug = LogLevel.level(getRInteger(R.integer.log_level)).level() <= LogLevel.debug.level() ? true : false;
    ABVEnvironment.getInstance().deviceId = DeviceInfo.getDeviceId(this, isDebug);
    ABVEnvironment.getInstance().encryptKey = DeviceInfo.getEncryptKey(this, isDebug);
  }
}
