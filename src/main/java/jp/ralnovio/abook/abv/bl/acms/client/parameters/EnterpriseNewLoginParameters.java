package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * エンタープライズ新ログイン(enterpriseNewLogin)のパラメータ
 */
public class EnterpriseNewLoginParameters extends AbstractAcmsLoginParameters {
	private int appId;
	private String appVersion;
	private int deviceTypeId;
	private String deviceToken;
	private String uid;
	/**
	 * 1 means guest and 0 means normal login. Other values are not rejected here.
	 */
	private int guestLogin;

	/**
	 * コンストラクタ
	 * @param loginId ログインID
	 * @param password パスワード
	 * @param appId アプリID
	 * @param appVersion アプリバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param deviceToken デバイストークン
	 * @param uid 端末ID
	 * @param guestLogin ゲストログイン(1:ゲスト, 0:通常)
	 */
	public EnterpriseNewLoginParameters(String loginId, String password, int appId, String appVersion, int deviceTypeId, String deviceToken, String uid, int guestLogin) {
		// The base class holds the credentials; this class adds the app and device fields.
		super(loginId, password);
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceTypeId = deviceTypeId;
		this.deviceToken = deviceToken;
		// This is the device ID sent with the login. Unlike NewAppStoreLoginParameters, there is
		// no MAC address field here.
		this.uid = uid;
		this.guestLogin = guestLogin;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getUid() {
		return uid;
	}

	public int getGuestLogin() {
		return guestLogin;
	}
}
