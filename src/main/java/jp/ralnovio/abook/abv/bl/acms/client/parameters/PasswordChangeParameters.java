package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * パスワード変更(passwordChange)のパラメータ
 */
public class PasswordChangeParameters extends AcmsParameters {
	private String loginId;
	/**
	 * Both the current and the new password are kept as plain Strings until the request is built.
	 */
	private String password;
	private String newPassword;
	private String appVersion;
	private int deviceTypeId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param loginId ログインID
	 * @param password 現在のパスワード
	 * @param newPassword 新しいパスワード
	 * @param appVersion アプリバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 */
	public PasswordChangeParameters(String sid, String loginId, String password, String newPassword, String appVersion, int deviceTypeId) {
		// The session ID goes to the base class, but the login ID is also sent explicitly.
		super(sid);
		this.loginId = loginId;
		this.password = password;
		this.newPassword = newPassword;
		this.appVersion = appVersion;
		this.deviceTypeId = deviceTypeId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getPassword() {
		return password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}
}
