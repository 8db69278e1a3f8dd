package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 協作の変更(collaboration)のパラメータ
 */
public class ChangeCollaborationParameters extends AcmsParameters {
	/**
	 * Primitive ints, so every request carries all three values. None of them can be null.
	 */
	private int roomId;
	private int collaborationType;
	private int meetingId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param roomId ルームID
	 * @param collaborationType 協作の種類
	 * @param meetingId 会議ID
	 */
	public ChangeCollaborationParameters(String sid, String cmd, int roomId, int collaborationType, int meetingId) {
		// cmd is required here, together with the room and meeting.
		super(sid, cmd);
		this.roomId = roomId;
		this.collaborationType = collaborationType;
		this.meetingId = meetingId;
	}

	public int getRoomId() {
		return roomId;
	}

	public int getCollaborationType() {
		return collaborationType;
	}

	public int getMeetingId() {
		return meetingId;
	}
}
