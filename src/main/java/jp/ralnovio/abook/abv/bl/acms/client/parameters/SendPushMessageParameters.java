package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ユーザ間Push通知(sendPushMessage)のパラメータ
 */
public class SendPushMessageParameters extends AcmsParameters {
	private long operationId;
	/**
	 * The send type is a plain int and is not checked against any fixed set here.
	 */
	private int sendType;
	private String message;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param operationId 作業ID
	 * @param sendType 送信種別
	 * @param message メッセージ
	 */
	public SendPushMessageParameters(String sid, long operationId, int sendType, String message) {
		super(sid);
		this.operationId = operationId;
		this.sendType = sendType;
		this.message = message;
	}

	public long getOperationId() {
		return operationId;
	}

	public int getSendType() {
		return sendType;
	}

	public String getMessage() {
		return message;
	}
}
