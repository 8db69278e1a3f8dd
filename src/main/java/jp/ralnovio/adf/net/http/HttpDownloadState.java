/*
 * Lists the five states of an HTTP download. Each carries a lower-case label equal to its constant
 * name, returned by state().
 */
package jp.ralnovio.adf.net.http;

/**
 * HttpDownloadStateはHttp通信によるコンテンツのダウンロード処理の状態に関する列挙クラスです。
 */
public enum HttpDownloadState {
	downloading("downloading"), paused("paused"), finished("finished"), canceled(
			"canceled"), failed("failed");;

	private final String state;

	HttpDownloadState(String state) {
		this.state = state;
	}

	/**
	 * ダウンロードの状態を表す文字列を返却します。
	 *
	 * @return ダウンロードの状態
	 */
	public String state() {
		return this.state;
	}

}
