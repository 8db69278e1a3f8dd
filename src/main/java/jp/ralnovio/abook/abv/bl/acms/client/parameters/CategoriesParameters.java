/*
 * Carries the session ID from AcmsParameters and the last update date for a category list request;
 * the date is stored as given.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * カテゴリ一覧取得(category)のパラメータ
 */
public class CategoriesParameters extends AcmsParameters {
	private String lastUpdateDate;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param lastUpdateDate 前回の最終更新日（初回はnull）
	 */
	public CategoriesParameters(String sid, String lastUpdateDate) {
		super(sid);
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
}
