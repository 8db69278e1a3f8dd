package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ログイン(newAppStoreLogin)のパラメータ
 */
public class NewAppStoreLoginParameters extends AbstractAcmsLoginParameters {
	/**
	 * AcmsApis.baseUrl appends this account path after the server address.
	 */
	private String urlPath;
	private int appId;
	private String appVersion;
	private int deviceTypeId;
	private String deviceToken;
	/**
	 * This is a MAC-address device ID; there is no UUID field in this login.
	 */
	private String ma;

	/**
	 * コンストラクタ
	 * @param urlPath URLパス（アカウント）
	 * @param loginId ログインID
	 * @param password パスワード
	 * @param appId アプリID
	 * @param appVersion アプリバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param deviceToken デバイストークン
	 * @param ma 端末ID（MACアドレス）
	 */
	public NewAppStoreLoginParameters(String urlPath, String loginId, String password, int appId, String appVersion, int deviceTypeId, String deviceToken, String ma) {
		// Only the credentials go to the base class. urlPath is kept here because it shapes the
		// URL, not the login fields.
		super(loginId, password);
		this.urlPath = urlPath;
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceTypeId = deviceTypeId;
		this.deviceToken = deviceToken;
		this.ma = ma;
	}

	public String getUrlPath() {
		return urlPath;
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

	public String getMa() {
		return ma;
	}
}
