package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ルーム作成(room)のパラメータ
 */
public class CreateRoomParameters extends AcmsParameters {
	private String roomName;
	/**
	 * This is one comma-separated string, e.g. "12,34,56". This class neither splits nor validates
	 * it.
	 */
	private String memberIds;
	private String roomType;
	private String ownerId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomName ルーム名
	 * @param memberIds 参加ユーザID（カンマ区切り）
	 * @param roomType ルーム種別
	 * @param ownerId 作成者ID
	 */
	public CreateRoomParameters(String sid, String cmd, String roomName, String memberIds, String roomType, String ownerId) {
		// cmd picks the operation on the shared room API, which also serves the rename parameters.
		super(sid, cmd);
		this.roomName = roomName;
		this.memberIds = memberIds;
		this.roomType = roomType;
		this.ownerId = ownerId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getMemberIds() {
		return memberIds;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getOwnerId() {
		return ownerId;
	}
}
