package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * アプリ最新バージョン取得(appLatestVersion)のパラメータ
 */
public class AppLastVersionParameters extends AcmsParameters {
	/**
	 * The getter names set the parameter names, so renaming a getter changes the request.
	 */
	private String appVersion;
	private String deviceTypeId;
	private String uid;
	private String ma;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param appVersion アプリバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param uid 端末ID（UUIDの場合）
	 * @param ma 端末ID（MACアドレスの場合）
	 */
	public AppLastVersionParameters(String sid, String appVersion, String deviceTypeId, String uid, String ma) {
		// Uses the sid-only constructor, so getCmd returns null.
		super(sid);
		this.appVersion = appVersion;
		this.deviceTypeId = deviceTypeId;
		this.uid = uid;
		this.ma = ma;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceTypeId() {
		return deviceTypeId;
	}

	public String getUid() {
		return uid;
	}

	public String getMa() {
		return ma;
	}
}
