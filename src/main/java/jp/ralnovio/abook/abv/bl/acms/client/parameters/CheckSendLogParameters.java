package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ログファイル転送可否確認(checkSendLogFile)のパラメータ
 */
public class CheckSendLogParameters extends AcmsParameters {
	private int deviceTypeId;
	private String uid;
	private String ma;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param uid 端末ID（UUIDの場合）
	 * @param ma 端末ID（MACアドレスの場合）
	 */
	public CheckSendLogParameters(String sid, int deviceTypeId, String uid, String ma) {
		// This uses the sid-only base constructor, so no chat command code is sent, unlike the
		// room and favorite classes.
		super(sid);
		this.deviceTypeId = deviceTypeId;
		// Which of uid or ma holds the device ID depends on the ID kind. Both are stored exactly
		// as given.
		this.uid = uid;
		this.ma = ma;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public String getUid() {
		return uid;
	}

	public String getMa() {
		return ma;
	}
}
