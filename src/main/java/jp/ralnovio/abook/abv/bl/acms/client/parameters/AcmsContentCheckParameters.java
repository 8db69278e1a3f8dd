package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * コンテンツダウンロード可否確認(contentCheckDeliverable)のパラメータ
 */
public class AcmsContentCheckParameters extends AcmsContentParameters {
	private int platform;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param contentId コンテンツID
	 * @param platform プラットフォーム
	 */
	public AcmsContentCheckParameters(String sid, long contentId, int platform) {
		// sid and contentId are handled by the parent classes.
		super(sid, contentId);
		this.platform = platform;
	}

	/**
	 * Per the AcmsParameters rule, this getter supplies the platform parameter.
	 */
	public int getPlatform() {
		return platform;
	}
}
