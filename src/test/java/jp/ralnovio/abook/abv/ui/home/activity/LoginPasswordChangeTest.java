/*
 * Logs user02 in through LoginActivity against the AcmsServer and follows a password change that
 * the server requires. The polling loop clicks the positive button of each showing dialog until it
 * meets one whose positive button reads pwd_change; clicking that one must queue
 * LoginPasswordChangeActivity, which is built from the queued intent. A mismatched confirmation
 * must toast E104, and a matching one must reach OperationListActivity with a change_password_ok
 * toast.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user the server asks to change the password: login leads to LoginPasswordChangeActivity, the change goes to the server, then home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class LoginPasswordChangeTest {

    @BeforeClass
    public static void startServer() {
        AcmsServer.start();
    }

    @Test
    public void requiredPasswordChangeThenHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_id)).setText("user02");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("pass02");
        login.findViewById(R.id.btn_login).performClick();

        // 同意・ユーザ切替の確認を経て、パスワード変更の案内が出る
        AlertDialog dialog = null;
        // Polls up to 200 times at 100 ms, about 20 s, running the main looper each time.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Skips rounds with no dialog yet, or when the latest dialog is already dismissed.
            if (d == null || !d.isShowing()) continue;
            CharSequence positive = d.getButton(DialogInterface.BUTTON_POSITIVE).getText();
            if (login.getString(R.string.pwd_change).contentEquals(positive)) {
                dialog = d;
            } else {
                // Any other showing dialog, such as the consent or user switch questions, is
                // accepted to move the flow on.
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        assertNotNull("no password change dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent intent = nextStarted(LoginPasswordChangeActivity.class);
        assertNotNull(intent);
        LoginPasswordChangeActivity change = Robolectric.buildActivity(LoginPasswordChangeActivity.class, intent).setup().get();
        // The change screen must show pwd_change_newlogin_enforcement_message.
        assertEquals(login.getString(R.string.pwd_change_newlogin_enforcement_message),
                ((TextView) change.findViewById(R.id.txt_message)).getText().toString());

        // 確認用が一致しない場合はアプリのメッセージ
        ShadowToast.reset();
        ((EditText) change.findViewById(R.id.edt_pwd_new)).setText("newpass2");
        ((EditText) change.findViewById(R.id.edt_pwd_renew)).setText("other");
        change.findViewById(R.id.btn_pwd_change).performClick();
        idle();
        // E104 must be toasted for the mismatch.
        assertEquals(login.getString(R.string.E104), ShadowToast.getTextOfLatestToast());

        ((EditText) change.findViewById(R.id.edt_pwd_renew)).setText("newpass2");
        // The loop below runs idle, so none is needed right after this click.
        change.findViewById(R.id.btn_pwd_change).performClick();
        Intent home = null;
        for (int i = 0; i < 200 && home == null; i++) {
            Thread.sleep(100);
            idle();
            home = nextStarted(OperationListActivity.class);
        }
        assertNotNull("home screen not started", home);
        // The latest toast, checked after home starts, must be change_password_ok.
        assertEquals(login.getString(R.string.change_password_ok), ShadowToast.getTextOfLatestToast());
    }

    private static Intent nextStarted(Class<?> clazz) {
        Intent intent;
        // Drains the started-activity queue, dropping other classes and intents with no component;
        // returns null when it is empty.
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
