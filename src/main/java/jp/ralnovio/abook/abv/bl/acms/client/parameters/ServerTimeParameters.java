/*
 * Holds only a key string, stored as given. It extends HttpParameterObject directly, so unlike the
 * session-based parameter classes it carries no sid.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import jp.ralnovio.adf.net.http.HttpParameterObject;

/**
 * サーバ時刻取得(serverTimeZone)のパラメータ。ログイン前に呼ぶためセッションIDは無い。
 */
public class ServerTimeParameters extends HttpParameterObject {
	private String key;

	/**
	 * コンストラクタ
	 * @param key 日時取得用の鍵
	 */
	public ServerTimeParameters(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
