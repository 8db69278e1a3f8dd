package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ログイン(appStoreNewLogin)のパラメータ
 */
public class AppStoreNewLoginParameters extends AbstractAcmsLoginParameters {
	/**
	 * Extends the login base class rather than AcmsParameters, so there is no sid or cmd.
	 */
	private String urlPath;
	private int appId;
	private String appVersion;
	/**
	 * An int here, while AppLastVersionParameters holds deviceTypeId as a String.
	 */
	private int deviceTypeId;
	private String deviceToken;
	private String uid;

	/**
	 * コンストラクタ
	 * @param urlPath URLパス（アカウント）
	 * @param loginId ログインID
	 * @param password パスワード
	 * @param appId アプリID
	 * @param appVersion アプリバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param deviceToken デバイストークン
	 * @param uid 端末ID（UUID）
	 */
	public AppStoreNewLoginParameters(String urlPath, String loginId, String password, int appId, String appVersion, int deviceTypeId, String deviceToken, String uid) {
		// loginId and password are kept by the base class.
		super(loginId, password);
		this.urlPath = urlPath;
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceTypeId = deviceTypeId;
		this.deviceToken = deviceToken;
		this.uid = uid;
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

	public String getUid() {
		return uid;
	}
}
