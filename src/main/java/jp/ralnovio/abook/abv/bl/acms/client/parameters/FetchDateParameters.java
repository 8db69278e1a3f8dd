package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * コンテンツバージョン取得(contentVersion)のパラメータ
 */
public class FetchDateParameters extends AcmsParameters {
	/**
	 * This is null on the first fetch, and the getter passes the null through unchanged.
	 */
	private String fetchDate;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param fetchDate 前回取得日時（初回はnull）
	 */
	public FetchDateParameters(String sid, String fetchDate) {
		super(sid);
		this.fetchDate = fetchDate;
	}

	public String getFetchDate() {
		return fetchDate;
	}
}
