package jp.ralnovio.abook.abv.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVNoAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ログイン直後のパスワード変更Activity
 * LoginActivityから、type（1,2:通知 3,4:強制）、loginId、password（入力したパスワード）を受け取る。
 */
public class LoginPasswordChangeActivity extends ABVNoAuthenticatedActivity {
	private static final String TAG = "LoginPasswordChangeActivity";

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
		default:
			break;
		}

		EditText edtId = (EditText) findViewById(R.id.edt_id);
		edtId.setText(mLoginId);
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
		showMainActivity(mLoginId);
	}

	/**
	 * 通知（1,2）の場合は変更せずにメインへ、強制（3,4）の場合はログイン画面に戻る
	 */
	private void cancel() {
		if (mType == 1 || mType == 2) {
			goNext();
		} else {
			callLoginActivity(true, false, false);
		}
	}

	private void tryChangePassword() {
		final String nowPassword = mEdtPwdNow.getText().toString();
		final String newPassword = mEdtPwdNew.getText().toString();
		String reNewPassword = mEdtPwdReNew.getText().toString();

		if (StringUtil.isNullOrEmpty(nowPassword)) {
			handleErrorMessageToast(ErrorCode.E101);
			return;
		} else if (StringUtil.isNullOrEmpty(newPassword)) {
			handleErrorMessageToast(ErrorCode.E102);
			return;
		} else if (StringUtil.isNullOrEmpty(reNewPassword)) {
			handleErrorMessageToast(ErrorCode.E103);
			return;
		} else if (!newPassword.equals(reNewPassword)) {
			handleErrorMessageToast(ErrorCode.E104);
			return;
		}

		showProgressPopup();
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isSuccess = AbstractLogic.getLogic(UserAuthenticateLogic.class).changePassword(nowPassword, newPassword, true);
					if (isSuccess) {
						handleErrorMessageToast(R.string.change_password_ok);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								goNext();
							}
						});
					} else {
						handleErrorMessageToast(ErrorCode.E107);
					}
				} catch (NetworkDisconnectedException e) {
					Logger.e(TAG, "NetworkDisconnectedException", e);
					handleErrorMessageToast(ErrorCode.NETWORK);
				} catch (AcmsException e) {
					// サーバーのエラーメッセージを表示
					Logger.e(TAG, "AcmsException " + e.toString());
					handleErrorMessageToast(e);
				} catch (ABVException e) {
					Logger.e(TAG, "ABVException " + e.toString());
					handleErrorMessageToast(ErrorMessage.getErrorCode(e));
				} catch (IllegalArgumentException e) {
					Logger.e(TAG, "IllegalArgumentException", e);
					handleErrorMessageToast(ErrorCode.E109);
				} catch (Exception e) {
					Logger.e(TAG, "Exception", e);
					handleErrorMessageToast(ErrorCode.E107);
				} finally {
					closeProgressPopup();
				}
			}
		});
	}
}
