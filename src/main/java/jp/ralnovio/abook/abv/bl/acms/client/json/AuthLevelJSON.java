/*
 * Reads the user's authority level as an int, alongside the common fields.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

/**
 * 権限レベル取得のレスポンス
 */
public class AuthLevelJSON extends AcmsCommonJSON {

	public static final String AuthLevel = "authLevel";

	public int authLevel;

	public AuthLevelJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// Skips super.parse, which is empty in AcmsCommonJSON.
		authLevel = getInt(json, AuthLevel);
	}
}
