package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * アーカイブ一覧取得(archive)のパラメータ
 */
public class ArchiveRequestParameters extends AcmsParameters {
	private String lastUpdateDate;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param lastUpdateDate 前回取得日時
	 */
	public ArchiveRequestParameters(String sid, String cmd, String lastUpdateDate) {
		// cmd is passed through, unlike CategoriesParameters.
		super(sid, cmd);
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
}
