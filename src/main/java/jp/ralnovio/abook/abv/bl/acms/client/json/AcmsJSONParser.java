/*
 * Base for ACMS response parsers. The constructor turns the text into a JSONObject, then calls
 * parseCommon and then parse. Subclass fields are therefore filled before the subclass constructor
 * body runs. A JSON syntax error or a failed validation is logged with the raw text and rethrown
 * as AcmsException with S_E_ACMS_INVALID_RESPONSE.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * JSON文字列を解析する基底クラス。<br>
 * コンストラクタで文字列を解析し、共通項目(parseCommon)、個別項目(parse)の順に取り出す。
 * 空の文字列は項目の無いJSONとして扱う。解析に失敗した場合はAcmsExceptionとする。
 */
public abstract class AcmsJSONParser {
	private static final String TAG = "AcmsJSONParser";

	public AcmsJSONParser(String json) throws AcmsException {
		try {
			// A null or blank body becomes an empty object, so parsers see every key as missing
			// instead of failing on syntax.
			JSONObject root = StringUtil.isNullOrWhiteSpace(json) ? new JSONObject() : new JSONObject(json);
			parseCommon(root);
			// These calls run inside the superclass constructor, so a subclass field with an
			// initializer would be reset after parse returns; parsed fields must be declared
			// without one.
			parse(root);
		} catch (JSONException e) {
			Logger.e(TAG, "json parse error. " + json, e);
			throw new AcmsException(ABVExceptionCode.S_E_ACMS_INVALID_RESPONSE, null);
		} catch (JSONValidationException e) {
			Logger.e(TAG, "json validation error. " + json, e);
			throw new AcmsException(ABVExceptionCode.S_E_ACMS_INVALID_RESPONSE, null);
		}
	}

	/**
	 * 全レスポンス共通の項目を取り出す。
	 */
	protected void parseCommon(JSONObject json) {
	}

	/**
	 * 個別の項目を取り出す。
	 */
	protected abstract void parse(JSONObject json) throws JSONValidationException;

	protected String getString(JSONObject json, String key) {
		return JsonUtil.getString(json, key);
	}

	protected String getString(JSONObject json, String key, String defaultValue) {
		return JsonUtil.getString(json, key, defaultValue);
	}

	protected int getInt(JSONObject json, String key) {
		return JsonUtil.getInt(json, key);
	}

	protected int getInt(JSONObject json, String key, int defaultValue) {
		return JsonUtil.getInt(json, key, defaultValue);
	}

	protected long getLong(JSONObject json, String key) {
		return JsonUtil.getLong(json, key);
	}
}
