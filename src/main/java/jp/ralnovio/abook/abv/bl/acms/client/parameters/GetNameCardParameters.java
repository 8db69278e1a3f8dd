package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * ユーザ名刺取得(user)のパラメータ
 */
public class GetNameCardParameters extends AcmsParameters {
	/**
	 * The user ID is a String here, unlike the Integer in FavoriteUserParameters.
	 */
	private String userId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param userId ユーザID
	 */
	public GetNameCardParameters(String sid, String cmd, String userId) {
		super(sid, cmd);
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
