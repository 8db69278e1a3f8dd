package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * グループ情報取得(user)のパラメータ
 */
public class GetGroupInfoParameters extends AcmsParameters {
	/**
	 * This is stored as given; nothing checks its date format.
	 */
	private String lastUpdateDate;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param lastUpdateDate 前回取得日時
	 */
	public GetGroupInfoParameters(String sid, String cmd, String lastUpdateDate) {
		super(sid, cmd);
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
}
