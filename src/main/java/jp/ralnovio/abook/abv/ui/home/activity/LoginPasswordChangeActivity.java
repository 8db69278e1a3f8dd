/*
 * Shows a password change form right after login, with the login ID locked and the
 * current-password field prefilled from the "loginId" and "password" extras, and a reason message
 * chosen by the "type" extra. The change button passes the three password fields to
 * ChangePasswordActivity.changePassword with a callback that calls goNext, which opens the main
 * screen. Cancel decides the route from mType: types 1 and 2 go on to the main screen, and any
 * other value, including a missing extra, returns to the login screen.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVNoAuthenticatedActivity;

/**
 * ログイン直後のパスワード変更Activity
 * LoginActivityから、type（1,2:通知 3,4:強制）、loginId、password（入力したパスワード）を受け取る。
 */
public class LoginPasswordChangeActivity extends ABVNoAuthenticatedActivity {
	private static final String TAG = "LoginPasswordChangeActivity";

	/**
	 * Read from the "type" extra and 0 when it is absent, so a missing extra shows no reason
	 * message and makes cancel return to the login screen.
	 */
	private int mType;
	private String mLoginId;
	private EditText mEdtPwdNow;
	private EditText mEdtPwdNew;
	private EditText mEdtPwdReNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login_password_change);

		mType = getIntent().getIntExtra("type", 0);
		mLoginId = getIntent().getStringExtra("loginId");

		// 変更が必要な理由
		TextView txtMessage = (TextView) findViewById(R.id.txt_message);
		switch (mType) {
		case 1:
			txtMessage.setText(R.string.pwd_change_newlogin_reminder_message);
			break;
		case 2:
			txtMessage.setText(R.string.pwd_change_reminder_message);
			break;
		case 3:
			txtMessage.setText(R.string.pwd_change_newlogin_enforcement_message);
			break;
		case 4:
			txtMessage.setText(R.string.pwd_change_reminder_enforcement_message);
			break;
		// For types outside 1 to 4 the message view keeps whatever text the layout gives it.
		default:
			break;
		}

		EditText edtId = (EditText) findViewById(R.id.edt_id);
		edtId.setText(mLoginId);
		// Disabled so that the ID passed from the login screen cannot be edited here.
		edtId.setEnabled(false);
		mEdtPwdNow = (EditText) findViewById(R.id.edt_pwd_now);
		// ログイン画面で入力したパスワードを現在のパスワードとする
		mEdtPwdNow.setText(getIntent().getStringExtra("password"));
		mEdtPwdNew = (EditText) findViewById(R.id.edt_pwd_new);
		mEdtPwdReNew = (EditText) findViewById(R.id.edt_pwd_renew);

		findViewById(R.id.btn_pwd_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryChangePassword();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	protected View getContentViewId() {
		return findViewById(R.id.linear_main);
	}

	@Override
	protected void goNext() {
		// Shared by cancel for types 1 and 2 and by the completion callback given to
		// changePassword.
		showMainActivity(mLoginId);
	}

	/**
	 * 通知（1,2）の場合は変更せずにメインへ、強制（3,4）の場合はログイン画面に戻る
	 */
	private void cancel() {
		if (mType == 1 || mType == 2) {
			goNext();
		} else {
			// Every type other than 1 and 2 goes back to the login screen, including 0 when the
			// extra was missing.
			callLoginActivity(true, false, false);
		}
	}

	private void tryChangePassword() {
		// changePassword decides when the Runnable runs; this class only routes it to goNext.
		ChangePasswordActivity.changePassword(this, mEdtPwdNow, mEdtPwdNew, mEdtPwdReNew, true, new Runnable() {
			@Override
			public void run() {
				goNext();
			}
		});
	}
}
