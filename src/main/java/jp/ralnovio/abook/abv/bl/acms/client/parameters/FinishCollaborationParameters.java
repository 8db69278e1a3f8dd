package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 協作の終了(collaboration)のパラメータ
 */
public class FinishCollaborationParameters extends AcmsParameters {
	/**
	 * The room ID is a primitive int here, unlike the Integer in the join and invite classes, so
	 * it can never be null.
	 */
	private int roomId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 */
	public FinishCollaborationParameters(String sid, String cmd, int roomId) {
		super(sid, cmd);
		this.roomId = roomId;
	}

	public int getRoomId() {
		return roomId;
	}
}
