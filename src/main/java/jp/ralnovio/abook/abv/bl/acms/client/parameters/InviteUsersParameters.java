package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ルームへのユーザ招待(user)のパラメータ
 */
public class InviteUsersParameters extends AcmsParameters {
	private Integer roomId;
	/**
	 * This is a comma-separated list of user IDs, e.g. "3,7"; it is not split here.
	 */
	private String userIds;
	/**
	 * This is stored as given and may be null.
	 */
	private String appendMessage;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 * @param userIds 招待するユーザID（カンマ区切り）
	 * @param appendMessage 追加メッセージ
	 */
	public InviteUsersParameters(String sid, String cmd, Integer roomId, String userIds, String appendMessage) {
		super(sid, cmd);
		this.roomId = roomId;
		this.userIds = userIds;
		this.appendMessage = appendMessage;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public String getUserIds() {
		return userIds;
	}

	public String getAppendMessage() {
		return appendMessage;
	}
}
