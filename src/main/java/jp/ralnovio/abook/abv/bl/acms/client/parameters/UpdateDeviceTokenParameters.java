package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * PUSH通知デバイストークン更新(updateDeviceToken)のパラメータ
 */
public class UpdateDeviceTokenParameters extends AcmsParameters {
	private String uid;
	private String ma;
	private String deviceToken;
	private int deviceTypeId;
	private String appVersion;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param uid 端末ID（UUIDの場合）
	 * @param ma 端末ID（MACアドレスの場合）
	 * @param deviceToken デバイストークン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param appVersion アプリバージョン
	 */
	public UpdateDeviceTokenParameters(String sid, String uid, String ma, String deviceToken, int deviceTypeId, String appVersion) {
		super(sid);
		// Which of uid or ma is filled depends on the device ID kind; both are passed through.
		this.uid = uid;
		this.ma = ma;
		this.deviceToken = deviceToken;
		this.deviceTypeId = deviceTypeId;
		this.appVersion = appVersion;
	}

	public String getUid() {
		return uid;
	}

	public String getMa() {
		return ma;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public String getAppVersion() {
		return appVersion;
	}
}
