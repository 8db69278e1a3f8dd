package jp.ralnovio.abook.abv.ui.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First start without a user: permissions, login screen, a wrong password, then the right one leads home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class LoginFlowTest {

    @BeforeClass
    public static void startServer() {
        AcmsServer.start();
    }

    @Test
    public void firstStartLogsInAgainstTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // 初回起動：権限を要求する
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1001, request.requestCode);

        // 権限を許可して戻ると、ユーザがいないのでログイン画面へ
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        splash.pause().resume();
        Intent next = nextStarted(LoginActivity.class);
        assertNotNull(next);

        // login_mode 1：URLパスは設定値で、入力欄は出ない
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.edt_url_path).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.edt_site_id).getVisibility());

        // 誤ったパスワード：サーバのエラーが表示され、ホームには進まない
        tryLogin(login, "user01", "wrong");
        String error = waitForToast();
        assertNotNull("no error message", error);
        assertTrue(error, error.contains(String.format(login.getString(R.string.L118), 4)));
        assertNull(nextStarted(OperationListActivity.class));

        // 正しいパスワード：ホーム画面へ
        tryLogin(login, "user01", "pass01");
        Intent home = null;
        for (int i = 0; i < 200 && home == null; i++) {
            Thread.sleep(100);
            idle();
            home = nextStarted(OperationListActivity.class);
        }
        assertNotNull("home screen not started", home);
    }

    private static void tryLogin(LoginActivity login, String id, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_id)).setText(id);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        // 端末情報送信の同意（初回のみ）
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && login.getString(R.string.agree).contentEquals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private static String waitForToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** 起動されたActivityのうち、指定クラスのものを返す（それ以外は読み捨てる） */
    private static Intent nextStarted(Class<?> clazz) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && clazz.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
