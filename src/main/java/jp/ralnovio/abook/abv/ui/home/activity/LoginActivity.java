/*
 * Login screen: it builds the form from the login mode and contract data, hides fields whose
 * values are already known, slides in the logo and fades in the form, then runs tryLogin on the
 * login button or Enter. tryLogin checks the password lock and validates input, then takes one of
 * two paths. A member stored with limit-login status logs in offline. Anyone else logs in on the
 * server from a worker thread, after device-ID policy consent if needed. A server result leads to
 * the main screen, a password-change dialog, or a change-user dialog that wipes local data before
 * saving the new member. The m* inputs captured in tryLogin, the oldMemberInfoDto loaded in
 * onCreate and the passwordLockInfoDto loaded per attempt are shared by all of these later steps.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.ralnovio.abook.abv.bl.acms.client.json.CmsUrlJSON;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.AcmsDao;
import jp.ralnovio.abook.abv.bl.data.dao.MemberInfoDao;
import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.PasswordLockInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.CommunicationLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.bl.repo.RepoClient;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVLoginActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ABVViewUnbindHelper;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ログインActivity
 */
public class LoginActivity extends ABVLoginActivity {

	private final static String TAG = "LoginActivity";
	
	private ImageButton mBtnDeviceInfo;
	private EditText mEdtSiteId;//壁紙ID
	private TextView mTxtRequestLogin;
	/**
	 * Stays null unless the site-ID field is visible when tryLogin runs; checkSiteId uses null to
	 * skip the repository lookup.
	 */
	private String mSiteId;//壁紙ID
	private String mUrlPath; //URLパス
	private String mLoginId; //ログインID
	private String mPassword; //パスワード
	private EditText mEdtUrlPath; //URLパス入力用
	private EditText mEdtLoginId; //ID入力用
	private EditText mEdtPassword; //パスワード入力用
	/**
	 * Set in onCreate when the URL path is prefilled; after the fade-in it steers focus away from
	 * the hidden field.
	 */
	private boolean mEdtUrlPathGoneFlg = false; //入力フィールド(URL)が非表示か
	/**
	 * Set only when the stored member is in limit-login status, so focus goes straight to the
	 * password field.
	 */
	private boolean mEdtLoginIdGoneFlg = false; //入力フィールド(ID)が非表示か

	/**
	 * All four are fetched once in onCreate and used later from both UI callbacks and worker
	 * threads.
	 */
	private ContractLogic contractLogic;
	private UserAuthenticateLogic userAuthenticateLogic;
	private CommunicationLogic communicationLogic;
	private MemberInfoDao memberInfoDao;
	
	//IMManager
	private InputMethodManager imm;
	/**
	 * Member record stored before this screen opened, read once in onCreate; its loginStatus
	 * decides offline versus server login and is not reloaded after a login.
	 */
	private MemberInfoDto oldMemberInfoDto;
	/**
	 * Reloaded on every tryLogin; handingLoginABVException changes its invalidPasswordCount on
	 * this object, and this class never saves it.
	 */
	private PasswordLockInfoDto passwordLockInfoDto;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ac_login);
        
        //ログイン用に生成
		contractLogic = AbstractLogic.getLogic(ContractLogic.class);
		userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
		communicationLogic = AbstractLogic.getLogic(CommunicationLogic.class);
		memberInfoDao = AbstractDao.getDao(MemberInfoDao.class);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	

        mEdtSiteId = (EditText) findViewById(R.id.edt_site_id);
        mEdtUrlPath = (EditText) findViewById(R.id.edt_url_path);
        mEdtLoginId = (EditText) findViewById(R.id.edt_id);
        mEdtPassword = (EditText) findViewById(R.id.edt_pwd);
        mTxtRequestLogin = (TextView) findViewById(R.id.login_label);
		mBtnDeviceInfo = (ImageButton) findViewById(R.id.btn_deviceId);
        
        // ログイン中のメッセージ部分は初期状態では非表示にする
        mTxtRequestLogin.setVisibility(View.GONE);

        // フィールド初期値
        String urlPath;
        
        // URLバスの初期設定値
		if (getRInteger(R.integer.login_mode) == 1) {
			// URLパスを設定
			urlPath = getString(R.string.account_path);
		} else {
			// 契約情報よりURLパスを取得
			urlPath = contractLogic.getUrlPath();
		}
        // A non-blank path, from the string resource in mode 1 or from the contract otherwise, is
        // filled in and hidden; a blank one leaves the field visible, so validate then requires
        // it.
        if (!StringUtil.isNullOrWhiteSpace(urlPath)) {
        	// フィールドにセット
        	mEdtUrlPath.setText(urlPath);
        	// 入力フィールドを非表示にする
        	mEdtUrlPath.setVisibility(View.GONE);
        	// 入力フィールド非表示のフラグ
        	mEdtUrlPathGoneFlg = true;
        }
        // Only login mode 3 can reveal the site-ID field here, and only while no ACMS address is
        // known yet.
        if (getRInteger(R.integer.login_mode) == 3) {
        	// ACMSアドレスが未設定なら壁紙ID入力欄を表示する
        	if(StringUtil.isNullOrWhiteSpace(ABVEnvironment.getInstance().acmsAddress)) {
    			mEdtSiteId.setVisibility(View.VISIBLE);
            }
        }
        // Only the Enter key-down is consumed, so one press starts one login attempt; other keys
        // fall through to normal editing.
        mEdtPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					tryLogin();
					return true;
				}
				return false;
			}
        });

    	//ログインボタン
        findViewById(R.id.btn_login).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLogin();
			}
        });

		// Build.VERSION_CODES.M以上の場合は表示する
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mBtnDeviceInfo.setVisibility(View.VISIBLE);
		} else {
			mBtnDeviceInfo.setVisibility(View.INVISIBLE);
		}
		// Shows the device ID held in ABVEnvironment in a dialog with one button that closes it.
		mBtnDeviceInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ABookAlertDialog alert = AlertDialogUtil.createAlertDialog(LoginActivity.this, R.string.deviceId_title);
				alert.setMessage(ABVEnvironment.getInstance().deviceId);

				alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
				alert.show();
			}
		});

		// When a member exists, service options are refreshed, and both limit-login and
		// forced-logout show L110. Only limit-login fills in and hides the login ID, so the user
		// can only type the password.
		oldMemberInfoDto = AbstractDao.getDao(MemberInfoDao.class).getMemberInfo();
		if (oldMemberInfoDto != null) {
			ABVDataCache.getInstance().refreshServiceOptions();
			if (oldMemberInfoDto.loginStatus == LoginStatus.LimitLogin.statusCode()) {
				//ID入力フィールドを非表示にする
				mEdtLoginId.setText(oldMemberInfoDto.loginId);
				mEdtLoginId.setVisibility(View.GONE);
				ErrorMessage.showErrorMessageDialog(this,R.string.app_name, ErrorCode.L110);
				//flgを設定する
				mEdtLoginIdGoneFlg = true;
			} else if(oldMemberInfoDto.loginStatus == LoginStatus.ForceLoggedOut.statusCode()) {
				ErrorMessage.showErrorMessageDialog(this,R.string.app_name, ErrorCode.L110);
			}
		}
    }
    
    @Override
    public void onResume() {
		// Automatic content refresh is stopped while this screen is shown, and the logo animation
		// restarts on every resume.
		Logger.i("LoginActivity", "onResume");
		super.onResume();
		 //コンテンツダウンロード停止(自動更新停止)
		ContentRefresher.getInstance().stopRefresh();
		getABVUIDataCache().isFirstLaunching = true;
		startLoadingAnimation();
    }
    
  @Override
  public void onStop() {
  	super.onStop();
		// Releases view references under the root layout that getContentViewId returns.
		ABVViewUnbindHelper.unbindReferences(getContentViewId());
  }

	@Override
	public void onPause() {
		super.onPause();
		// The screen finishes whenever it loses the foreground, so returning to it creates a new
		// instance and onCreate reads the stored member again.
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back is consumed: the keyboard is hidden and the task is moved to the background instead
		// of finishing; the pause that follows then finishes this activity through onPause.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//ソフトキーボードが表示されてたら非表示にする
			imm.hideSoftInputFromWindow(mEdtLoginId.getWindowToken(), 0);
			//PW画面から遷移した場合のキーボード制御
			if (mEdtPassword != null) {
				imm.hideSoftInputFromWindow(mEdtPassword.getWindowToken(), 0);
			}

			// タスクをバックグラウンドに移す
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected View getContentViewId() {
		return findViewById(R.id.linear_main);
	}
	
	/*------------------------------------------------------
		ログイン関連
	-------------------------------------------------------*/
    
	/**
	 * ログインのアニメーション
	 */
	private void startLoadingAnimation() {
		// The logo slides up from 100 pixels below its place to 0 over 1000 ms; the form fade-in
		// is chained from its end.
		TranslateAnimation anim1 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 100, Animation.ABSOLUTE, 0);
		anim1.setDuration(1000);
		findViewById(R.id.img_logo).startAnimation(anim1);
        
		anim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Logger.d(TAG, "onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.d(TAG, "onAnimationEnd");

				// The login panel fades from transparent to opaque over 2000 ms and is made
				// VISIBLE only when the fade ends.
				AlphaAnimation anim2 = new AlphaAnimation(0, 1);
				anim2.setDuration(2000);
				findViewById(R.id.login_panel).startAnimation(anim2);
				
				anim2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.login_panel).setVisibility(View.VISIBLE);
						// Focus order: the site ID if shown, else the URL path if not hidden, else
						// the login ID if not hidden, else the password. For example, a prefilled
						// path and a limit-login member give the password field focus.
						if (mEdtSiteId.getVisibility() == View.VISIBLE) {
							mEdtSiteId.requestFocus();
							imm.showSoftInput(mEdtSiteId, InputMethodManager.SHOW_IMPLICIT);
						}
						else 
						if (!mEdtUrlPathGoneFlg) {
							//URLパスが未入力の場合はフォーカスを移動
							mEdtUrlPath.requestFocus();
							imm.showSoftInput(mEdtUrlPath, InputMethodManager.SHOW_IMPLICIT);
						} else if (!mEdtLoginIdGoneFlg) {//ID入力フィールドが表示されている場合はIDにフォーカス
							mEdtLoginId.requestFocus();
							imm.showSoftInput(mEdtLoginId, InputMethodManager.SHOW_IMPLICIT);
						} else {//ID入力フィールドが表示されていない場合はPWにフォーカス
							mEdtPassword.requestFocus();
							imm.showSoftInput(mEdtPassword, InputMethodManager.SHOW_IMPLICIT);
						}
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		});
	}
	
	/**
	 * ログインを試行する
	 */
	private void tryLogin(){
		// Site ID, URL path and login ID lose every space character, but not tabs. The password is
		// taken exactly as typed.
		if (mEdtSiteId.getVisibility() == View.VISIBLE) {
			mSiteId = mEdtSiteId.getText().toString().replaceAll(" ", "");
		}
		mUrlPath = mEdtUrlPath.getText().toString().replaceAll(" ", "");
		mLoginId = mEdtLoginId.getText().toString().replaceAll(" ", "");
		mPassword = mEdtPassword.getText().toString();
		//パスワードロック中か確認
		passwordLockInfoDto = userAuthenticateLogic.getPasswordLockInfoDto();
		// A lock counts only when both the DTO and its lock date exist and the logic reports the
		// date as still locked; L117 is then shown and nothing else runs.
		if (passwordLockInfoDto != null && passwordLockInfoDto.passwordLockDate != null && userAuthenticateLogic.isPasswordLocked(passwordLockInfoDto.passwordLockDate)){
			handleErrorMessageToast(ErrorCode.L117);
		}else {
			if (validate()){
				// Limit-login members are checked offline right here on the calling thread; only
				// other members go through consent and threadLogin.
				if(oldMemberInfoDto != null && oldMemberInfoDto.loginStatus == LoginStatus.LimitLogin.statusCode()){
					offlineLogin();
				}else {
					//問題なければServerLogin
					boolean agreeMacInfo = getUserPref("agreeMacInfo", false);

					int deviceIdType = 0;
					try {
						deviceIdType = DeviceInfo.getDeviceIdType(this, false);
					} catch (ABVException ignored){ }

					if (agreeMacInfo == false && deviceIdType == 0)
					{
						showPolicyInfoDialog();
					}
					else {
						threadLogin();
					}
				}
			}
		}
	}

	/**
	 * Only the site ID and URL path are checked, and each only while its field is visible; login
	 * ID and password pass through unchecked to the login calls.
	 */
	private boolean validate(){
		//ソフトキーボードが表示されてたら非表示にする
		imm.hideSoftInputFromWindow(mEdtLoginId.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEdtPassword.getWindowToken(), 0);

		//壁紙ID入力欄が表示されている場合はIDのチェック
		if (mEdtSiteId.getVisibility() == View.VISIBLE) {
			if (StringUtil.isNullOrWhiteSpace(mSiteId)) {
				handleErrorMessageToast(ErrorCode.E003);
				mEdtSiteId.requestFocus();
				return false;
			}
		}
		//URLパス入力欄が表示されている場合はURLパスのチェック
		if (mEdtUrlPath.getVisibility() == View.VISIBLE) {
			if (StringUtil.isNullOrWhiteSpace(mUrlPath)) {
				handleErrorMessageToast(ErrorCode.E000);
				mEdtUrlPath.requestFocus();
				return false;
			}
		}
		return true;
	}



	private void showPolicyInfoDialog()
	{
		// Disagree has no listener and just closes the dialog; Agree stores the consent flag so
		// later attempts skip this dialog, then starts threadLogin.
		final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(this, R.string.app_name);
		dialog.setMessage(R.string.abook_policy_information1);
		dialog.setNegativeButton(R.string.disagree,null);
		dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				putUserPref("agreeMacInfo", true);
				threadLogin();
			}
		});
		showAlertDialog(dialog);
	}

	private void threadLogin(){
		// Both checks run on the UI thread before the progress popup appears, so failing them
		// shows an alert with no popup to close.
		if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()){
			showSimpleAlertDialog(R.string.error, R.string.NETWORK);
			return;
		}
		try {
			loadWifiMacAddress();
		} catch (ABVException e) {
			Logger.e("LoginActivity", "loadWifiMacAddress error. " + e.toString());
			showSimpleAlertDialog(R.string.error, R.string.C_E_SYSTEM_0004);
			return;
		}

		// The popup is shown before handing off; the worker either logs in offline or calls
		// fcmRegister, which the base login activity provides.
		showProgressPopup();
		CommonExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(oldMemberInfoDto != null && oldMemberInfoDto.loginStatus == LoginStatus.LimitLogin.statusCode()){
					offlineLogin();
				}
				else {
					fcmRegister();
				}
			}
		});
	}

	private void offlineLogin(){
		try {
			// On success, the main screen opens with mLoginId, which for limit-login members was
			// prefilled from the stored member. ABVException goes to the shared message handler,
			// and other exceptions are only logged. The popup is closed after either outcome.
			userAuthenticateLogic .offLineLogin(oldMemberInfoDto, mPassword);
			showMainActivity(mLoginId);
		} catch (ABVException e) {
			Logger.e("ABVException", e.toString());
			handingLoginABVException(e);
		}catch(Exception e){
			Logger.e(TAG,"",e);
		}
		closeProgressPopup();
	}

	@Override
	protected void serverLoginAndCheckChangeUser(String fcmToken) {
		try {
			//壁紙IDからACMSのURLを取得する
			checkSiteId();
			//acmsアドレス取得できなかったら、処理しない
			if(ABVEnvironment.getInstance().acmsAddress == null)
				return;

			MemberInfoDto memberInfoDto =
					userAuthenticateLogic.serverLogin(mUrlPath, mLoginId, mPassword, fcmToken);

			// A type of 0 means the stored data can be kept and the member is saved at once; any
			// other type goes to the change-user dialog, where 1 selects the full wipe.
			int type = userAuthenticateLogic.isRequiredDeleteLocalData(memberInfoDto);
			if (type == 0) {
				//ログイン成功
				saveAndShowNextView(memberInfoDto);
			} else {
				//ユーザーが変わっているので
				showChangeUserDialog(memberInfoDto, type);
			}
		}catch (NetworkDisconnectedException e) {
			// Only the exact message "server is disconnected." maps to L120; any other
			// disconnection, including a null message, shows the generic network error.
			Logger.e("NetworkDisconnectedException serverLoginAndCheckChangeUser ", e);
			String message = e.getMessage();
			if (message != null && message.equals("server is disconnected.")) {
				handleErrorMessageToast(ErrorCode.L120);
			} else {
				handleErrorMessageToast(ErrorCode.NETWORK);
			}
		} catch (ABVException e) {
			Logger.e("ABVException", e.toString());
			handingLoginABVException(e);
		} catch (NumberFormatException e) {
			Logger.e(TAG,"",e);
			handleErrorMessageToast(ErrorCode.E003);
		} catch (Exception e) {
			Logger.e(TAG,"",e);
		}
	}


	private void checkSiteId(){
		// With a site ID, the repository host resource, the numeric site ID and the URL path fetch
		// the server URLs and store them in ABVEnvironment; either failure shows a toast and
		// passes null to setAddress.
		if (mSiteId != null) {
		 	try {
		 		RepoClient client = RepoClient.getInstance();
		 		CmsUrlJSON cmsUrlJSON = client.getCmsUrl(getString(R.string.repository_fqdn),
						Integer.parseInt(mSiteId), mUrlPath);
		 		ABVEnvironment.getInstance().setAddress(cmsUrlJSON);
		 		Logger.i(TAG, "acmsAddress=%s,", ABVEnvironment.getInstance().acmsAddress);
				Logger.i(TAG, "downloadServerAddress=%s,", ABVEnvironment.getInstance().downloadServerAddress);
		 		Logger.i(TAG, "websocketServerHttpUrl=%s,", ABVEnvironment.getInstance().websocketServerHttpUrl);
		 		Logger.i(TAG, "websocketServerWsUrl=%s,", ABVEnvironment.getInstance().websocketServerWsUrl);
			}catch (AcmsException e) {
				handleErrorMessageToast(e.getMessage());
				ABVEnvironment.getInstance().setAddress(null);
			}catch (NetworkDisconnectedException e) {
				handleErrorMessageToast(e);
				ABVEnvironment.getInstance().setAddress(null);
			}
		}
	}

	private void handingLoginABVException(ABVException e){
		// With the count check on, each failure adds one and the message gets L117 once the count
		// reaches 5, or else L118 with the attempts left. For example, a count of 2 becomes 3 and
		// shows 5-3 = 2. With the check off, the count resets to 0 and only the base message
		// appears.
		if (e.getCode() == ABVExceptionCode.S_E_ACMS_L001) {
			// Without loaded lock info, only the server's error message is shown, with no count.
			if(passwordLockInfoDto != null) {
				boolean isCheckCount = ABVEnvironment.getInstance().isCheckInvalidPasswordLimit;
				// 数値表示をするのか判定
				if (isCheckCount){
					passwordLockInfoDto.invalidPasswordCount++;
				}else {
					passwordLockInfoDto.invalidPasswordCount = 0;
				}
				String message = "";
				// The text comes from the cause when one exists, otherwise from the exception's
				// own message; the branches below without lock info follow the same rule.
				if (e.getCause() == null) {
					message = ErrorMessage.getErrorMessage(LoginActivity.this, e.getMessage());
				} else {
					message = ErrorMessage.getErrorMessage(LoginActivity.this, e.getCause());
				}
				if (isCheckCount){
					if (passwordLockInfoDto.invalidPasswordCount >= 5) {
						message += "\n" + ErrorMessage.getMessageByErrorCode(this, ErrorCode.L117);
					}else {
						message += "\n" + String.format(ErrorMessage.getMessageByErrorCode(this, ErrorCode.L118), 5-passwordLockInfoDto.invalidPasswordCount);
					}
				}
				handleErrorMessageToast(message);
			} else if (e.getCause() == null) {
				handleErrorMessageToast(ErrorMessage.getErrorMessage(LoginActivity.this, e.getMessage()));
			} else {
				handleErrorMessageToast(ErrorMessage.getErrorMessage(LoginActivity.this, e.getCause()));
			}
		}else if (e.getCode() == ABVExceptionCode.C_E_SECURITY_1001) {
			handleErrorMessageToast(ErrorMessage.getErrorCode(e));
		}else {
			if (e.getCause() != null && e.getCause() instanceof AcmsException) {
				handleErrorMessageToast(ErrorMessage.getErrorMessage(LoginActivity.this, e.getCause()));
			} else {
				handleErrorMessageToast(ErrorMessage.getErrorCode(e));
			}
		}
	}

	/**
	 * 正常なログインの場合
	 * ユーザ情報をDBに保存し、もし初回ログインパスワード変更のフラグが立っていた
	 * 場合はパスワード変更、そうでない場合はTOPページに遷移する
	 * @param memberInfoDto
	 */
	private void saveAndShowNextView(MemberInfoDto memberInfoDto) {
		//初回ログインのパスワード変更フラグを取得
		int type = 	RequirePasswordChangeCode.getRequirePasswordChangeType(memberInfoDto.requiredPasswordChange);
		// パスワード変更フラグの値から、ログイン状態という概念のフラグの設定をする
		memberInfoDto.loginStatus = userAuthenticateLogic.convertLoginStatusFromChangePasswordType(type);
		//DTOに入れたパスワードを暗号化
		memberInfoDto.password = SecurityUtil.getEncriptPassword(memberInfoDto.password, memberInfoDto.loginId) ;
		//Dbに保存
		userAuthenticateLogic.saveMemberInfo(memberInfoDto,mUrlPath);
		//パスワード変更の必要がないとき
		if (type == 0) {
			//Mainにいく
			showMainActivity(mLoginId);
		//パスワード変更フラグが入っていた場合	
		}else {
			//パスワード変更ダイアログを表示
			showChangePasswordDialog(type);
		}
	}

	/**
	 * パスワード変更ダイアログを表示し何が必要か知らせる
	 * @param type
	 */
	private void showChangePasswordDialog(final int type) {
		// Types 1 and 2 are reminders and types 3 and 4 are forced changes; any other type leaves
		// the message empty but still shows the dialog.
		String message = "";
		switch (type) {
		
		//通知タイプの場合のメッセージ
		case 1:
			//パスワード変更をしますか？
			message = getResources().getString(R.string.pwd_change_newlogin_reminder_message);
			break;
		case 2:
			//有効期限が近い場合の通知
			message = getResources().getString(R.string.pwd_change_reminder_message);
			break;
		
		//強制変更の場合
		case 3:
			//初回ログイン時に、手動でのパスワードを変更する必要があります。
			message = getResources().getString(R.string.pwd_change_newlogin_enforcement_message);
			
			break;
		case 4:
			//有効期限が切れました。パスワードを変更してください。
			message = getResources().getString(R.string.pwd_change_reminder_enforcement_message);
			
			break;
		default: break;
		}
		
		final String finalMessage = message;
		// Posted to the handler because this is also reached from worker threads, such as the
		// change-user runnable below.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				//ダイアログ表示
				final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(LoginActivity.this, R.string.pwd_change);
				dialog.setMessage(finalMessage);
				//キャンセル押した
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//パスワード変更は1か2（通知変更）の場合のみキャンセル出来る
						if (type == 1 || type == 2) {
							showMainActivity(mLoginId);
						}
					}
				});
				//OK押した
				dialog.setPositiveButton(R.string.pwd_change, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//パスワード変更画面に飛ばす
						Intent intent = new Intent();
						// The change screen gets the type, the login ID and the password as typed;
						// NO_HISTORY keeps it off the back stack, and this screen finishes.
						intent.putExtra("type", type);
						intent.putExtra("loginId", mLoginId);
						intent.putExtra("password", mPassword);
				    	intent.setClassName(getApplicationContext().getPackageName(), LoginPasswordChangeActivity.class.getName())
				    		.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
				
				// The login progress popup is closed just before the dialog is shown, so the two
				// never overlap.
				closeProgressPopup();
				showAlertDialog(dialog);
			}
		});
    }
	
	/**
	 * ユーザーが変わった時のダイアログ表示
	 * @param memberInfoDto
	 * @param deleteType
	 */
	private void showChangeUserDialog(final MemberInfoDto memberInfoDto, final int deleteType) {
		// No only closes the dialog. Yes runs on a worker: the full wipe for type 1 or the partial
		// wipe otherwise, then the chat, ABookComm and fetch-date clears, then
		// saveAndShowNextView. The wipe must come before the save, or deleteMemberInfo would
		// remove the newly saved member.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				//ダイアログ表示
				final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(LoginActivity.this, R.string.change_user);
				if(1 == deleteType) {
					dialog.setMessage(R.string.change_user_message);
				} else {
					dialog.setMessage(R.string.change_user_message2);
				}
				//いいえを押した
				dialog.setNegativeButton(R.string.no, null);
				//はいを押した
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 表示中のダイアログを閉じる
						if (mAlertDialog != null && mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}
						showProgressPopup();
						CommonExecutor.execute(new Runnable() {
							@Override
							public void run() {
								Logger.i("LoginActivity", "Try change user login");
								if (1 == deleteType) {
									changeUserInit();
								} else {
									changeUserInit2();
								}
								clearChatLastRoom();
								abookCommClear();
								//取得日時のクリア
								AbstractDao.getDao(AcmsDao.class).clearFetchDate();
								saveAndShowNextView(memberInfoDto);
								closeProgressPopup();
							}
						});
					}
				});

				closeProgressPopup();
				showAlertDialog(dialog);
			}
		});
	}
	
	/**
	 * ユーザーが変わった時の処理
	 */
	private void changeUserInit() {
		// The full wipe clears preferences, the UI cache, member info, content marks, contents,
		// operations and member download info. When not_delete_all_contents is 1, false is passed
		// to the content and member-info deletes so they keep part of the data.
		PreferenceUtil.clear(this);
		getABVUIDataCache().clear();
		PreferenceUtil.clearUserPref(this);
		//ログイン情報全消去
		memberInfoDao.deleteMemberInfo();		
		//コンテンツ情報を削除
		contentLogic.deleteContentMarkingData();
		boolean isDelJyugyoContent = true;
		//全コンテンツを削除
		if (getRInteger(R.integer.not_delete_all_contents) == 1){
			isDelJyugyoContent = false;
		}
		contentLogic.deleteAllContent(isDelJyugyoContent);
		//オペレーション削除
		AbstractLogic.getLogic(OperationLogic.class).deleteAllOperation();
		//メンバーダウンロード情報テーブル削除
		memberInfoDao.deleteMemberContentInfo(isDelJyugyoContent);
		// agreeMacInfo is written back as true so the consent given for this login is still
		// recorded after the clearing above. The per-user session and meeting keys are removed,
		// and commit writes them synchronously.
		SharedPreferences.Editor editor = PreferenceUtil.getUserEditor(this);
		editor.putBoolean("agreeMacInfo", true);
		editor.remove("skey");
		editor.remove("meetingId");
		editor.remove("meetingPassword");
		editor.remove("meetingEnteredFlg");
		editor.remove("meetingEnteredTime");
		editor.commit();
	}
	
	/**
	 * ユーザーが変わった時の処理
	 */
	private void changeUserInit2() {
		//ログイン情報全消去
		memberInfoDao.deleteMemberInfo();		
		//コンテンツ情報を削除
		contentLogic.deleteContentMarkingData();
		// The partial wipe removes only member info, content marks and member mydata; contents and
		// preferences are kept.
		memberInfoDao.deleteMemberMydataInfo();
	}
	
    //10回タップでACMSアドレスを表示する
    private int clickCount = 0;
    /**
     * Counts calls on this instance only; every tenth call shows the acms_address string as a long
     * toast and resets the counter, so 10 taps show it and 20 show it twice.
     */
    public void showAcmsAddress(View view) {
        clickCount ++;
        if (clickCount >= 10) {
        	Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.acms_address), Toast.LENGTH_LONG);
        	// Android11以降は表示位置を指定しない
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				toast.setGravity(Gravity.TOP,0,0);
			}
			toast.show();
            clickCount = 0;
         }
    }

	@Override
	protected void goNext() {
		// Hook for the base login activity; it opens the main screen with the login ID captured at
		// the last attempt.
		showMainActivity(mLoginId);
	}

	/**
	 * トークの最終アクセスを消す
	 */
	private void clearChatLastRoom() {
		// Both keys are set to empty strings rather than removed.
		PreferenceUtil.putUserPref(getApplicationContext(), "chatLastRoom", "");
		PreferenceUtil.putUserPref(getApplicationContext(), "chatLastRoomId", "");
	}

	/**
	 * ABookCommを消す
	 */
	private void abookCommClear() {
		// Removes the whole ABookComm preferences file through the Context API, then clears the
		// communication logic's data.
		deleteSharedPreferences("ABookComm");
		communicationLogic.clearAllData();
	}

}
