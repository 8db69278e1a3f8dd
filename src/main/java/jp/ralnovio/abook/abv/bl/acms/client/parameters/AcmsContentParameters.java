package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * コンテンツを対象とするACMS APIのパラメータ
 */
public class AcmsContentParameters extends AcmsParameters {
	private long contentId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param contentId コンテンツID
	 */
	public AcmsContentParameters(String sid, long contentId) {
		super(sid);
		// Exposed through getContentId, so every content request carries it.
		this.contentId = contentId;
	}

	public long getContentId() {
		return contentId;
	}
}
