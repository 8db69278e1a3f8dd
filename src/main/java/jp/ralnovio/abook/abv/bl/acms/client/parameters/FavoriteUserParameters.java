package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * お気に入りユーザ登録・削除(favorite)のパラメータ
 */
public class FavoriteUserParameters extends AcmsParameters {
	/**
	 * The user ID is boxed and may be null. cmd decides whether this adds or removes a favorite.
	 */
	private Integer userId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param userId ユーザID
	 */
	public FavoriteUserParameters(String sid, String cmd, Integer userId) {
		super(sid, cmd);
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}
}
