package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import jp.ralnovio.abook.abv.bl.acms.type.ContentZipType;

/**
 * コンテンツ（詳細情報・本体）ダウンロードのパラメータ。<br>
 * ダウンロードURLは AcmsApis.getDownloadUrl で作る。productId, purchaseToken, account, loginId は設定されていればクエリに付く。
 */
public class GetContentParameters extends AcmsContentParameters {
	/**
	 * name() of this enum becomes a path segment of the download URL, so it must match the
	 * server's path.
	 */
	private ContentZipType contentType;
	private String productId;
	private String purchaseToken;
	private String account;
	/** ログインID（設定されている場合、ダウンロードURLに鍵を付ける） */
	public String loginId;

	/**
	 * コンストラクタ
	 * @param contentId コンテンツID
	 * @param sid セッションID
	 * @param contentType ダウンロードするzipの種類
	 */
	public GetContentParameters(long contentId, String sid, ContentZipType contentType) {
		// The constructor takes contentId first, but the base class takes (sid, contentId); keep
		// this order when editing.
		super(sid, contentId);
		this.contentType = contentType;
	}

	public ContentZipType getContentType() {
		return contentType;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getAccount() {
		return account;
	}
}
