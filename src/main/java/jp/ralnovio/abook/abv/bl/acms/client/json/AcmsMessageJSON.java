/*
 * Parses responses that may carry error messages. errorMessage may come as an array or as a single
 * string, and there is an optional login error message.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * エラーメッセージ(errorMessage, loginErrorMessage)を持つACMSレスポンス。
 */
public class AcmsMessageJSON extends AcmsCommonJSON {

	public static final String ErrorMessage = "errorMessage";
	public static final String LoginErrorMessage = "loginErrorMessage";

	/** エラーメッセージ。先頭はエラーコード(L001, P001など)。無い場合はnull */
	public String[] errorMessage;
	/** ログインエラー時の表示メッセージ */
	public String loginErrorMessage;

	public AcmsMessageJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		super.parse(json);
		if (json.has(ErrorMessage)) {
			// optJSONArray gives null when the value is not an array; e.g. ["L001","text"] becomes
			// two elements, while "P001" becomes a one-element array.
			JSONArray messages = json.optJSONArray(ErrorMessage);
			if (messages != null) {
				errorMessage = new String[messages.length()];
				for (int i = 0; i < messages.length(); i++) {
					errorMessage[i] = messages.getString(i);
				}
			} else {
				errorMessage = new String[] { getString(json, ErrorMessage) };
			}
		}
		loginErrorMessage = getString(json, LoginErrorMessage);
	}
}
