package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * メッセージ・ルーム取得(message, room)のパラメータ
 */
public class GetMessagesParameters extends AcmsParameters {
	private String roomId;
	private String type;
	/**
	 * Only messages after this message ID are requested; a null is passed through.
	 */
	private String after;
	/**
	 * Every field is a String, so the caller converts numbers, e.g. a limit of 50 is passed as
	 * "50".
	 */
	private String limit;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 * @param type 取得種別
	 * @param after このメッセージID以降を取得
	 * @param limit 取得件数
	 */
	public GetMessagesParameters(String sid, String cmd, String roomId, String type, String after, String limit) {
		super(sid, cmd);
		this.roomId = roomId;
		this.type = type;
		this.after = after;
		this.limit = limit;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getType() {
		return type;
	}

	public String getAfter() {
		return after;
	}

	public String getLimit() {
		return limit;
	}
}
