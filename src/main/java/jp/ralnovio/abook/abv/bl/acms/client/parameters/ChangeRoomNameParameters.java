package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ルーム名変更(room)のパラメータ
 */
public class ChangeRoomNameParameters extends AcmsParameters {
	/**
	 * The room ID is boxed, so it may be null. Neither the constructor nor the getter rejects a
	 * null.
	 */
	private String roomName;
	private Integer roomId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomName 新しいルーム名
	 * @param roomId ルームID
	 */
	public ChangeRoomNameParameters(String sid, String cmd, String roomName, Integer roomId) {
		super(sid, cmd);
		this.roomName = roomName;
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public Integer getRoomId() {
		return roomId;
	}
}
