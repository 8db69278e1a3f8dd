package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * お気に入り一覧取得(favorite)のパラメータ
 */
public class GetFavoriteParameters extends AcmsParameters {
	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 */
	public GetFavoriteParameters(String sid, String cmd) {
		// Only the session ID and command code are sent; no other fields.
		super(sid, cmd);
	}
}
