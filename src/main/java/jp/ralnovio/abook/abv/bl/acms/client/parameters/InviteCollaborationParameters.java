package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 協作への招待(collaboration)のパラメータ
 */
public class InviteCollaborationParameters extends AcmsParameters {
	private Integer roomId;
	private String roomName;
	/**
	 * The IDs and names are separate comma-separated strings. Nothing checks that they have the
	 * same count or order.
	 */
	private String userIds;
	private String userNames;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 * @param roomName ルーム名
	 * @param userIds 招待するユーザID（カンマ区切り）
	 * @param userNames 招待するユーザ名（カンマ区切り）
	 */
	public InviteCollaborationParameters(String sid, String cmd, Integer roomId, String roomName, String userIds, String userNames) {
		super(sid, cmd);
		this.roomId = roomId;
		this.roomName = roomName;
		this.userIds = userIds;
		this.userNames = userNames;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getUserIds() {
		return userIds;
	}

	public String getUserNames() {
		return userNames;
	}
}
