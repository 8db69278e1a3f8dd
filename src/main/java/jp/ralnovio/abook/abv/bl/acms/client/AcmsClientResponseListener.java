package jp.ralnovio.abook.abv.bl.acms.client;

import jp.ralnovio.adf.net.http.HttpResponse;

/**
 * ACMS APIのレスポンスを受け取るリスナー
 */
public interface AcmsClientResponseListener {

	/**
	 * ACMS APIがレスポンスを返したときに呼ばれる
	 *
	 * @param taskName レスポンスを返したAPI
	 * @param result レスポンスの成否
	 * @param response APIの実行結果
	 * @param exception APIの実行中に発生した例外
	 */
	void onResponse(String taskName, boolean result, HttpResponse response, Exception exception);
}
