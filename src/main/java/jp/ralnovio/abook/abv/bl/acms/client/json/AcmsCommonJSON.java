/*
 * Pulls out the fields any ACMS response may carry, in parseCommon. The base constructor runs
 * parseCommon before every subclass parse, so subclasses can read these fields afterwards.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONObject;

/**
 * ACMSレスポンスの共通項目(httpStatus, presentTime, status)を持つJSONクラス。
 */
public class AcmsCommonJSON extends AcmsJSONParser {

	public static final String HttpStatus = "httpStatus";
	public static final String PresentTime = "presentTime";
	public static final String Status = "status";

	/** レスポンス本文のHTTPステータス（無い場合は-1） */
	public int httpStatus;
	/** サーバ時刻 (yyyy-MM-dd HH:mm:ss) */
	public Date presentTime;
	/** チャットAPIの処理結果ステータス（無い場合はnull） */
	public Integer status;

	public AcmsCommonJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parseCommon(JSONObject json) {
		httpStatus = getInt(json, HttpStatus);
		String time = getString(json, PresentTime);
		// presentTime stays null when the key is absent.
		if (time != null) {
			presentTime = DateTimeUtil.toDate(time, "yyyy-MM-dd HH:mm:ss");
		}
		// Checked first, so status stays null rather than a number for responses without the key.
		if (json.has(Status)) {
			status = getInt(json, Status);
		}
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// 共通項目はparseCommonで取得済み
	}
}
