package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 協作への参加(collaboration)のパラメータ
 */
public class JoinCollaborationParameters extends AcmsParameters {
	/**
	 * The room ID is boxed and may be null, unlike in FinishCollaborationParameters.
	 */
	private Integer roomId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 */
	public JoinCollaborationParameters(String sid, String cmd, Integer roomId) {
		super(sid, cmd);
		this.roomId = roomId;
	}

	public Integer getRoomId() {
		return roomId;
	}
}
