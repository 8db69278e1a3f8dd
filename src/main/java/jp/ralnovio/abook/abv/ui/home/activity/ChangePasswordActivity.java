/*
 * Screen that reads the current, new and repeated new password fields and asks
 * UserAuthenticateLogic to change the password. Input checks run on the UI thread and stop at the
 * first failure with a toast. The server call runs on CommonExecutor, between showProgressPopup
 * and closeProgressPopup. changePassword is static and package-visible, so another screen in this
 * package can reuse it with its own fields, afterLogin flag and success action; here success
 * finishes the activity.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVActivity;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.adf.util.StringUtil;

/**
 * 設定画面からのパスワード変更Activity
 */
public class ChangePasswordActivity extends ABVAuthenticatedActivity {
	private static final String TAG = "ChangePasswordActivity";

	private EditText mEdtPwdNow;
	private EditText mEdtPwdNew;
	private EditText mEdtPwdReNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_change_password);

		mEdtPwdNow = (EditText) findViewById(R.id.edt_pwd_now);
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
				finish();
			}
		});
	}

	/**
	 * Success closes the screen; on any failure it stays open so the user can fix the input and
	 * retry.
	 */
	private void tryChangePassword() {
		changePassword(this, mEdtPwdNow, mEdtPwdNew, mEdtPwdReNew, false, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * 入力を確認してパスワードを変更する。成功すればonChangedをUIスレッドで実行する。
	 * ログイン直後の変更画面(LoginPasswordChangeActivity)も使う。
	 */
	static void changePassword(final ABVActivity activity, EditText edtPwdNow, EditText edtPwdNew, EditText edtPwdReNew, final boolean afterLogin, final Runnable onChanged) {
		final String nowPassword = edtPwdNow.getText().toString();
		final String newPassword = edtPwdNew.getText().toString();
		String reNewPassword = edtPwdReNew.getText().toString();

		// Checks run in field order: empty current (E101), empty new (E102), empty confirmation
		// (E103), then mismatch (E104). Only the first failure is reported; for example, new "abc"
		// with confirmation "abd" passes the empty checks and stops at E104.
		if (StringUtil.isNullOrEmpty(nowPassword)) {
			activity.handleErrorMessageToast(ErrorCode.E101);
			return;
		} else if (StringUtil.isNullOrEmpty(newPassword)) {
			activity.handleErrorMessageToast(ErrorCode.E102);
			return;
		} else if (StringUtil.isNullOrEmpty(reNewPassword)) {
			activity.handleErrorMessageToast(ErrorCode.E103);
			return;
		} else if (!newPassword.equals(reNewPassword)) {
			activity.handleErrorMessageToast(ErrorCode.E104);
			return;
		}

		activity.showProgressPopup();
		// The password change is a server call, so it runs on the executor thread rather than the
		// UI thread.
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isSuccess = AbstractLogic.getLogic(UserAuthenticateLogic.class).changePassword(nowPassword, newPassword, afterLogin);
					// Only a true result runs onChanged, posted with runOnUiThread because this
					// code is on the executor thread.
					if (isSuccess) {
						activity.handleErrorMessageToast(R.string.change_password_ok);
						activity.runOnUiThread(onChanged);
					} else {
						// A false result gets E107, the same code used below for unexpected
						// exceptions.
						activity.handleErrorMessageToast(ErrorCode.E107);
					}
				} catch (NetworkDisconnectedException e) {
					Logger.e(TAG, "NetworkDisconnectedException", e);
					activity.handleErrorMessageToast(ErrorCode.NETWORK);
				} catch (AcmsException e) {
					// サーバーのエラーメッセージを表示
					Logger.e(TAG, "AcmsException " + e.toString());
					activity.handleErrorMessageToast(e);
				} catch (ABVException e) {
					Logger.e(TAG, "ABVException " + e.toString());
					activity.handleErrorMessageToast(ErrorMessage.getErrorCode(e));
				} catch (IllegalArgumentException e) {
					Logger.e(TAG, "IllegalArgumentException", e);
					activity.handleErrorMessageToast(ErrorCode.E109);
				} catch (Exception e) {
					Logger.e(TAG, "Exception", e);
					activity.handleErrorMessageToast(ErrorCode.E107);
				} finally {
					// The progress popup is closed on every path, success or failure, after the
					// toast has been requested.
					activity.closeProgressPopup();
				}
			}
		});
	}
}
