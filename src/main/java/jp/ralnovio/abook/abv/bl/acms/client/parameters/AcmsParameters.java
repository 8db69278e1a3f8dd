package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import jp.ralnovio.adf.net.http.HttpParameterObject;

/**
 * ACMS APIの基本パラメータ。<br>
 * getterの名前（先頭を小文字にしたもの）がHTTPパラメータ名になる。
 */
public class AcmsParameters extends HttpParameterObject {
	private String sid;
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private String cmd;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 */
	public AcmsParameters(String sid) {
		this.sid = sid;
	}

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPI(room, user, message, favorite, archive, collaboration)の処理コード
	 */
	public AcmsParameters(String sid, String cmd) {
		this.sid = sid;
		// cmd selects the operation for the chat APIs listed above.
		this.cmd = cmd;
	}

	public String getSid() {
		return sid;
	}

	public String getCmd() {
		return cmd;
	}
}
