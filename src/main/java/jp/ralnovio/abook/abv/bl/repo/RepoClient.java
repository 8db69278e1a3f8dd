/*
 * Resolves a site's ACMS/sync server URL with one HTTP GET to the repository server. The network
 * check runs first, the host is then given a scheme, and the reply is either parsed into
 * CmsUrlJSON or turned into an exception.
 */
package jp.ralnovio.abook.abv.bl.repo;

import java.io.IOException;

import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.CmsUrlJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.net.http.HttpParameterObject;
import jp.ralnovio.adf.net.http.HttpRequestSender;
import jp.ralnovio.adf.net.http.HttpResponse;

/**
 * 【利用目的】<br>
 * リポジトリサーバから、サイトIDに対応するACMS/同期サーバのURLを取得するクラス<br>
 * GET {scheme}://{repositoryFqdn}/repo/cmsUrl?siteId=..&amp;urlPath=..<br>
 * scheme はローカルホスト (127.0.0.1, localhost) の場合 http、それ以外は https。
 */
public class RepoClient {
	private static final String TAG = "RepoClient";
	private static final String CmsUrlPath = "/repo/cmsUrl";

	private static RepoClient instance;

	private RepoClient() {
	}

	/**
	 * The instance is created on the first call and reused afterwards; the class holds no
	 * per-request state.
	 */
	public static RepoClient getInstance() {
		if (instance == null) {
			instance = new RepoClient();
		}
		return instance;
	}

	/**
	 * サイトのACMS/同期サーバのURLを取得する。
	 *
	 * @param repositoryFqdn リポジトリサーバのホスト名（ポート付きも可）
	 * @param siteId サイトID
	 * @param urlPath URLパス（アカウント）
	 * @return URL情報
	 * @throws AcmsException 取得に失敗した
	 * @throws NetworkDisconnectedException ネットワークが切断されている
	 */
	public CmsUrlJSON getCmsUrl(String repositoryFqdn, int siteId, String urlPath) throws AcmsException, NetworkDisconnectedException {
		// The connectivity check is skipped when no network adapter is set, and in that case only
		// the request itself can fail.
		if (ABVEnvironment.getInstance().networkAdapter != null && !ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
			throw new NetworkDisconnectedException();
		}

		String url = getRepositoryUrl(repositoryFqdn) + CmsUrlPath;
		Logger.d(TAG, "[url : %s]", url);

		HttpResponse response;
		try {
			response = HttpRequestSender.get(url, new CmsUrlParameters(siteId, urlPath));
		} catch (IOException e) {
			Logger.w(TAG, "getCmsUrl failed.", e);
			throw new NetworkDisconnectedException("server is disconnected.", e);
		}

		// Any status other than 200 raises AcmsException, with a code mapped from the status and
		// the body read as a server message.
		if (response.httpResponseCode != 200) {
			throw new AcmsException(ABVExceptionCode.fromResponseCode(response.httpResponseCode), new AcmsMessageJSON(response.httpResponseBody));
		}
		return new CmsUrlJSON(response.httpResponseBody);
	}

	private String getRepositoryUrl(String repositoryFqdn) {
		// A value that already contains :// keeps its scheme. Otherwise localhost:8080, for
		// example, gets http, and any other bare host gets https.
		if (repositoryFqdn.contains("://")) {
			return repositoryFqdn;
		}
		if (repositoryFqdn.startsWith("127.0.0.1") || repositoryFqdn.startsWith("localhost")) {
			return "http://" + repositoryFqdn;
		}
		return "https://" + repositoryFqdn;
	}

	/**
	 * cmsUrl のパラメータ
	 */
	public static class CmsUrlParameters extends HttpParameterObject {
		/**
		 * These two values are the siteId and urlPath query parameters named in the class
		 * description.
		 */
		private int siteId;
		private String urlPath;

		public CmsUrlParameters(int siteId, String urlPath) {
			this.siteId = siteId;
			this.urlPath = urlPath;
		}

		public int getSiteId() {
			return siteId;
		}

		public String getUrlPath() {
			return urlPath;
		}
	}
}
