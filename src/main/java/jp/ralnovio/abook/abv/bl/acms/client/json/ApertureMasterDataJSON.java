/*
 * Reads the aperture master data object and its last edit date; each stays null when the server
 * sends nothing for it.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

/**
 * 開口情報（アパーチャマスタ）取得のレスポンス。更新が無い場合lastEditDateはnull
 */
public class ApertureMasterDataJSON extends AcmsCommonJSON {

	public static final String LastEditDate = "lastEditDate";
	public static final String ApertureData = "apertureData";

	public String lastEditDate;
	public JSONObject apertureData;

	public ApertureMasterDataJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// isNull covers both a missing key and an explicit JSON null, so lastEditDate stays null
		// in either case.
		if (!json.isNull(LastEditDate)) {
			lastEditDate = getString(json, LastEditDate);
		}
		apertureData = json.optJSONObject(ApertureData);
	}
}
