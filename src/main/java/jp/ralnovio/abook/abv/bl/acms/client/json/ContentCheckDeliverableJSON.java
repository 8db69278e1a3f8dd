/*
 * Extends the boolean result response with comparisonResult, which defaults to false when absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;

import org.json.adf.JSONObject;

/**
 * コンテンツダウンロード可否確認のレスポンス。result:配信可否、comparisonResult:比較結果
 */
public class ContentCheckDeliverableJSON extends AcmsBooleanResultJSON {

	public static final String ComparisonResult = "comparisonResult";

	public boolean comparisonResult;

	public ContentCheckDeliverableJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// Fills result through AcmsBooleanResultJSON; without this call result would stay false.
		super.parse(json);
		comparisonResult = JsonUtil.getBoolean(json, ComparisonResult, false);
	}
}
