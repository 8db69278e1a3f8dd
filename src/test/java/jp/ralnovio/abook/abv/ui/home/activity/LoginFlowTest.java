/*
 * Walks the app's login screens with Robolectric against an AcmsServer started once for the class.
 * freshInstall resets the database helper, ABVDataCache and acmsAddress before each test, so no
 * login or address carries over. The tests cover first start with its permission request and a
 * rejected then accepted password, automatic login on a later start, the device ID dialog and
 * hidden server address, logout from settings, and login modes 2 and 3 through ModeLoginActivity.
 * Server results appear only after repeated sleeps and idle calls, so tryLogin, nextStarted,
 * waitForHome and waitForToast click, drain the started-activity queue and poll the main looper.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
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

import java.time.Duration;

import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.db.impl.StandardSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.data.DBConnector;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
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

    /**
     * Kept so the site ID test can compare acmsAddress with the server's base URL.
     */
    private static AcmsServer server;

    @BeforeClass
    public static void startServer() {
        server = AcmsServer.start();
    }

    /** 前のテストのDB・ログイン情報・アドレスを残さない */
    @Before
    public void freshInstall() {
        // Gives DBConnector a new StandardSQLiteOpenHelper for the "ABVJE" database before each
        // test.
        DBConnector.getInstance().setSqlLiteOpenHelper(new StandardSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ABVJE", 42));
        ABVDataCache.getInstance().removeCache();
        ABVDataCache.getInstance().setUrlPath(null);
        // Restores the address from the acms_address resource, since
        // siteIdModeGetsTheServerFromTheRepository sets it to null.
        ABVEnvironment.getInstance().acmsAddress = RuntimeEnvironment.getApplication().getString(R.string.acms_address);
    }

    @Test
    public void firstStartLogsInAgainstTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // 初回起動：権限を要求する
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen must have asked for permissions with request code 1001.
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1001, request.requestCode);

        // 権限を許可して戻ると、ユーザがいないのでログイン画面へ
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Pausing and resuming stands for returning from the permission prompt, after which the
        // splash screen is expected to move on to login because no user is saved.
        splash.pause().resume();
        // nextStarted discards any other started activities on the way to the login intent.
        Intent next = nextStarted(LoginActivity.class);
        assertNotNull(next);

        // login_mode 1：URLパスは設定値で、入力欄は出ない
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.edt_url_path).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.edt_site_id).getVisibility());

        // 誤ったパスワード：サーバのエラーが表示され、ホームには進まない
        tryLogin(login, "user01", "wrong");
        // waitForToast polls up to 200 times at 100 ms for the server's error toast.
        String error = waitForToast();
        assertNotNull("no error message", error);
        // The toast must contain R.string.L118 formatted with 4; the whole toast text is the
        // failure message.
        assertTrue(error, error.contains(String.format(login.getString(R.string.L118), 4)));
        // No home start may have been queued after the rejected password.
        assertNull(nextStarted(OperationListActivity.class));

        // 正しいパスワード：ホーム画面へ
        tryLogin(login, "user01", "pass01");
        Intent home = null;
        // Up to 200 tries at 100 ms, about 20 s, for the home screen start after the accepted
        // password.
        for (int i = 0; i < 200 && home == null; i++) {
            Thread.sleep(100);
            idle();
            home = nextStarted(OperationListActivity.class);
        }
        assertNotNull("home screen not started", home);
    }

    @Test
    public void nextStartLogsInByItselfAfterTheLogo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A saved LoggedIn member is what lets the splash screen skip the login screen.
        savedLogin();
        // 権限確認・本日の更新確認は済んでいる
        PreferenceUtil.putUserPref(app, "appPermissionCheck", false);
        PreferenceUtil.putUserPref(app, "checkNewVersionDate", System.currentTimeMillis());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // ロゴのフェードアウト（2秒）が終わってから、ログイン画面を経ずにホームへ
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.img_logo).getVisibility());
        assertNotNull(nextStarted(OperationListActivity.class));
        // The splash screen must finish itself after starting home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceIdButtonAndHiddenServerAddress() {
        // Built without an intent, as on a plain start of the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_deviceId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String deviceId = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(deviceId.length() > 0);
        // The dialog text must equal ABVEnvironment's deviceId and must not be empty.
        assertEquals(ABVEnvironment.getInstance().deviceId, deviceId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must dismiss the dialog.
        assertTrue(!dialog.isShowing());

        // ロゴを10回タップするとサーバアドレスを表示する
        View logo = login.findViewById(R.id.img_logo);
        // Nine taps must leave no toast; the tenth must toast the acms_address string.
        for (int i = 0; i < 9; i++) logo.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        logo.performClick();
        assertEquals(login.getString(R.string.acms_address), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        savedLogin();
        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        home.findViewById(R.id.btn_setting).performClick();
        idle();
        // If no settings intent was queued, nextStarted returns null and the activity is built
        // from a null intent.
        ABookSettingActivity settings = Robolectric.buildActivity(ABookSettingActivity.class, nextStarted(ABookSettingActivity.class)).setup().get();
        // The logout preference is found in the fragment tagged "setting_fragment" and its click
        // listener is called directly.
        Preference logout = ((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("setting_fragment")).findPreference("logout");
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        idle();
        // Confirms the logout question; afterwards the login screen must be queued and the
        // settings screen finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(nextStarted(LoginActivity.class));
        assertTrue(settings.isFinishing());

        // 次の起動でも自動ログインせず、ログイン画面
        PreferenceUtil.putUserPref(RuntimeEnvironment.getApplication(), "appPermissionCheck", false);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNotNull(nextStarted(LoginActivity.class));
    }

    @Test
    public void urlPathModeAsksForThePath() throws Exception {
        // Set before the activity is built, because getRInteger reads it while the screen sets up.
        ModeLoginActivity.mode = 2;
        LoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edt_url_path).getVisibility());

        // 空欄ならアプリのメッセージを出し、サーバには送らない
        tryLogin(login, "user01", "pass01");
        // The E000 toast must appear, and a null latest dialog shows that not even the consent
        // dialog was opened.
        assertEquals(login.getString(R.string.E000), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) login.findViewById(R.id.edt_url_path)).setText("test");
        tryLogin(login, "user01", "pass01");
        assertNotNull("home screen not started", waitForHome());
        // The entered path must be what ContractLogic now reports.
        assertEquals("test", AbstractLogic.getLogic(ContractLogic.class).getUrlPath());
    }

    @Test
    public void siteIdModeGetsTheServerFromTheRepository() throws Exception {
        // モード3の初回起動：ACMSアドレスは未設定
        ModeLoginActivity.mode = 3;
        // With the address null, only the site ID lookup can set it.
        ABVEnvironment.getInstance().acmsAddress = null;
        LoginActivity login = Robolectric.buildActivity(ModeLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.edt_site_id).getVisibility());

        ((EditText) login.findViewById(R.id.edt_site_id)).setText("1001");
        ((EditText) login.findViewById(R.id.edt_url_path)).setText("test");
        tryLogin(login, "user01", "pass01");
        assertNotNull("home screen not started", waitForHome());
        // Site ID 1001 must resolve to this class's AcmsServer.
        assertEquals(server.baseUrl(), ABVEnvironment.getInstance().acmsAddress);
    }

    /** ログインモードだけを変えたログイン画面（アプリのリソースはそのまま） */
    public static class ModeLoginActivity extends LoginActivity {
        /**
         * Static and shared by every ModeLoginActivity, so each mode test sets it before building
         * the screen.
         */
        static int mode;

        @Override
        protected int getRInteger(int resid) {
            // Returns mode only for R.integer.login_mode; with mode 2 that resource reads 2 while
            // every other integer comes from LoginActivity's own lookup.
            return resid == R.integer.login_mode ? mode : super.getRInteger(resid);
        }
    }

    /** 前回の起動でログイン済み */
    private static void savedLogin() throws Exception {
        // Same login as in the push tests: user01 with the token "token", marked LoggedIn and
        // saved under "test".
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto dto = logic.serverLogin("test", "user01", "pass01", "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, and returns null if no home start is queued by
     * then.
     */
    private static Intent waitForHome() throws InterruptedException {
        Intent home = null;
        for (int i = 0; i < 200 && home == null; i++) {
            Thread.sleep(100);
            idle();
            home = nextStarted(OperationListActivity.class);
        }
        return home;
    }

    private static void tryLogin(LoginActivity login, String id, String password) {
        // Clears earlier toasts so a later check sees only what this attempt shows.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_id)).setText(id);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        // 端末情報送信の同意（初回のみ）
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog whose positive button text equals R.string.agree, the consent
        // dialog, is accepted; any other dialog is left for the test.
        if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && login.getString(R.string.agree).contentEquals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private static String waitForToast() throws InterruptedException {
        // Stops at the first toast or after 200 rounds of 100 ms, then returns that toast text or
        // null.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** 起動されたActivityのうち、指定クラスのものを返す（それ以外は読み捨てる） */
    private static Intent nextStarted(Class<?> clazz) {
        Intent intent;
        // Reading consumes the queue: intents of other classes are dropped and a later call cannot
        // see them. Returns null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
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
