/*
 * Checked exception that keeps the JSON text that failed validation, so handlers can log or
 * inspect it together with the message.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * JSONの内容が想定と異なるときに発生する例外。
 */
public class JSONValidationException extends Exception {
	private static final long serialVersionUID = -4405766632366434592L;
	private String json;

	public JSONValidationException(String json, String message) {
		super(message);
		this.json = json;
	}

	/**
	 * @return 検証に失敗したJSON文字列
	 */
	public String getJson() {
		return json;
	}
}
