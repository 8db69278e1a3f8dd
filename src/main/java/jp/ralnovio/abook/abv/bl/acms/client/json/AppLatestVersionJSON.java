/*
 * Reads the latest app version string, alongside the common fields filled by parseCommon.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

/**
 * アプリ最新バージョン取得のレスポンス
 */
public class AppLatestVersionJSON extends AcmsCommonJSON {

	public static final String AppLatestVersion = "appLatestVersion";

	public String appLatestVersion;

	public AppLatestVersionJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// Skips super.parse, which is empty in AcmsCommonJSON.
		appLatestVersion = getString(json, AppLatestVersion);
	}
}
