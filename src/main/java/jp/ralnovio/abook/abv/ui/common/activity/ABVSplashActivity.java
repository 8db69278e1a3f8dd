/*
 * Splash screen base that shows the splash layout and asks for runtime permissions only while the
 * appPermissionCheck preference is still true. abookMode then routes the user: it opens the login
 * screen when no member info exists, finishes when the forced offline logout or auth-time check
 * returns true, and otherwise starts the inherited logo animation that leads to the version check
 * and the main screen. If a password change is required, the animation waits until the user
 * confirms that dialog.
 */
package jp.ralnovio.abook.abv.ui.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.activity.LoginActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;

public abstract class ABVSplashActivity extends ABVNoAuthenticatedActivity {
  static final String TAG = ABVSplashActivity.class.getSimpleName();

  protected ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
  protected ContentDownloader contentDownloader = ContentDownloader.getInstance();

  /**
   * Holds the permissions the helper reports as missing; an empty list means every checked
   * permission is granted.
   */
  private ArrayList<String> mPermissionArray = new ArrayList<>();

  // 権限リクエストのリクエストコード
  protected static final int REQUEST_PERMISSIONS = 1001;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.i(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    // 戻り先コンテンツIDリストをリセット
    getABVUIDataCache().resetReturnContentIdList();
    // 表示
    setContentView(R.layout.ac_splash1);
    // 初回起動中フラグを設定
    getABVUIDataCache().isFirstLaunching = true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // 初回のみ権限をチェック
    if (PreferenceUtil.getUserPref(this, "appPermissionCheck", true)) {
      // 次回以降はチェックしない
      PreferenceUtil.putUserPref(this, "appPermissionCheck", false);

      ABookPermissionHelper obj = new ABookPermissionHelper(this);
      mPermissionArray = obj.checkMultiPermissions();
      // 起動許可を得ていた場合はそのまま進む
      if (mPermissionArray.size() == 0) {
        abookMode();
      } else {
        // abookMode is not called in this branch, so continuing depends on handling of the
        // REQUEST_PERMISSIONS result.
        ActivityCompat.requestPermissions(this,
                mPermissionArray.toArray(new String[mPermissionArray.size()]),
                REQUEST_PERMISSIONS);
      }
    } else {
      abookMode();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // パスワード変更されたときにも呼ばれる
  @Override
  protected void onPasswordChanged() {
    abookMode();
  }

  @Override
  protected View getContentViewId() {
    return null;
  }

  @Override
  protected void onApplicationBroughtFromBackground() {

  }

  private void abookMode() {
    // In the finally block, isError decides whether the splash finishes. It stays true on the
    // login, logout, auth-time and exception paths, and becomes false only when the animation is
    // started or deferred to the password dialog.
    boolean isError = true;
    try {
      MemberInfoDto memberInfo = AbstractLogic.getLogic(UserAuthenticateLogic.class).getMemberInfo();

      loadAddressIfSaasGeneral();

      if (memberInfo == null) {
        // エラーのためログイン画面表示
        callLoginActivity(false, false, false);
        isError = true;
      } else if (checkForceOfflineLogout()) {
        isError = true;
      } else if (checkValidAuthTime()) {
        isError = true;
      } else {
        // When checkRequiredChangePassword returns true, the animation starts from its dialog's
        // button; otherwise it starts immediately.
        if (checkRequiredChangePassword(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startLogoAnimation();
          }
        })) {
          isError = false;
        } else {
          isError = false;
          startLogoAnimation();
        }
      }
    } catch (Exception e) {
      // Unexpected errors open LoginActivity with NO_HISTORY, and finally then finishes the splash
      // because isError is still true.
      Logger.e("ABVException Login", e);
      Intent intent = new Intent();
      intent.setClassName(getApplicationContext().getPackageName(), LoginActivity.class.getName()).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      startActivity(intent);
    } finally {
      if (isError) {
        finish();
      }
    }
  }

  /**
   * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
   */
  private void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  @Override
  protected void goNext() {
    startLogoAnimation();
  }

}
