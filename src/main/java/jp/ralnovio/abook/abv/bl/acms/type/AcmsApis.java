package jp.ralnovio.abook.abv.bl.acms.type;

import jp.ralnovio.adf.util.StringUtil;

/**
 * 【利用目的】<br>
 * ACMS API の URL を組み立てるクラス<br>
 * API : {acmsAddress}{urlPath}/api/{method}<br>
 * コンテンツ : {downloadServerAddress}{urlPath}/download/{ContentZipType}/{contentId}/{sid}<br>
 * アプリファイル : {acmsAddress}{urlPath}/api/downloadApplicationFile?sid=..&amp;time=..
 */
public class AcmsApis {

	/** API のパス */
	private static final String ApiPath = "/api/";
	/** コンテンツダウンロードのパス */
	private static final String DownloadPath = "/download/";
	/** アプリファイルダウンロードの API 名 */
	private static final String DownloadApplicationFile = "downloadApplicationFile";

	/**
	 * Private so the class cannot be created; it has only static helpers.
	 */
	private AcmsApis() {
	}

	/**
	 * API の URL を返す。
	 * @param acmsAddress ACMS のアドレス（末尾の/は無くてもよい）
	 * @param urlPath URL パス（アカウント）
	 * @param apiName API 名
	 * @return URL
	 */
	public static String getApiUrl(String acmsAddress, String urlPath, String apiName) {
		// The result is base + "/api/" + apiName, e.g. apiName "enterpriseLogin" ends the URL with
		// "/api/enterpriseLogin".
		return baseUrl(acmsAddress, urlPath) + ApiPath + apiName;
	}

	/**
	 * コンテンツ（詳細情報またはコンテンツ本体）の zip のダウンロード URL を返す。クエリは付けない。
	 */
	public static String getDownloadUrl(String downloadServerAddress, String urlPath, long contentId, String sid, ContentZipType contentZipType) {
		// This uses the enum name(), so renaming a ContentZipType constant changes the URL. For
		// content 42 and ContentInfo the URL ends with "/download/ContentInfo/42/" followed by the
		// sid.
		return baseUrl(downloadServerAddress, urlPath) + DownloadPath + contentZipType.name() + StringUtil.Slash + contentId + StringUtil.Slash + sid;
	}

	/**
	 * アプリケーションファイル（apk）のダウンロード URL を返す。
	 * @param leaveAppTime 要求日時 (yyyyMMddHHmmss000)
	 */
	public static String getDownloadApplicationFileUrl(String acmsAddress, String urlPath, String sid, String leaveAppTime) {
		// The query is appended with "?", so the API name must not already carry a query.
		return getApiUrl(acmsAddress, urlPath, DownloadApplicationFile) + "?sid=" + sid + "&time=" + leaveAppTime;
	}

	private static String baseUrl(String address, String urlPath) {
		// A trailing slash is added, so urlPath joins directly after it.
		String base = StringUtil.addSlashToUrlString(address);
		if (base == null) {
			// URL として解釈できない場合はそのまま使う
			base = address;
		}
		// A null urlPath becomes empty rather than the text "null".
		return base + StringUtil.toString(urlPath, StringUtil.Empty);
	}
}
