/*
 * Passes the session ID to the superclass and stores the last-update date string unparsed, so a
 * null value passes straight through getLastUpdateDate.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 開口情報取得(getApertureMasterData)のパラメータ
 */
public class GetApertureMasterDataParameters extends AcmsParameters {
	private String lastUpdateDate;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param lastUpdateDate 前回取得日時（初回はnull）
	 */
	public GetApertureMasterDataParameters(String sid, String lastUpdateDate) {
		super(sid);
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
}
