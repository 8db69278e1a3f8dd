/*
 * Parses responses that carry a boolean result on top of the common fields; result defaults to
 * false when the key is absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;

import org.json.adf.JSONObject;

/**
 * 処理結果(result)を返すACMSレスポンス。
 */
public class AcmsBooleanResultJSON extends AcmsCommonJSON {

	public static final String Result = "result";

	/** 処理結果（無い場合はfalse） */
	public boolean result;

	public AcmsBooleanResultJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// Keeps any parsing added to AcmsCommonJSON.parse running before result is read.
		super.parse(json);
		result = JsonUtil.getBoolean(json, Result, false);
	}
}
