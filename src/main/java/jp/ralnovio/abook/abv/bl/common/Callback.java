package jp.ralnovio.abook.abv.bl.common;

/**
 * コールバックを受け取るためのInterface。
 */
public interface Callback {
	/**
	 * 処理を行う。
	 * @param data execute時に渡されたデータ
	 * @return 処理を行った結果
	 */
	public Object callback(Object data);
}
