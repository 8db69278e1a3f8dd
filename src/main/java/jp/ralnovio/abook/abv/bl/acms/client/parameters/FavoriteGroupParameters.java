package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * お気に入りグループ登録・削除(favorite)のパラメータ
 */
public class FavoriteGroupParameters extends AcmsParameters {
	/**
	 * The group ID is boxed and may be null. cmd decides whether this adds or removes a favorite.
	 */
	private Integer groupId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param groupId グループID
	 */
	public FavoriteGroupParameters(String sid, String cmd, Integer groupId) {
		super(sid, cmd);
		this.groupId = groupId;
	}

	public Integer getGroupId() {
		return groupId;
	}
}
