package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class RequirePasswordChangeJSON extends AcmsCommonJSON {

	public static final String RequirePasswordChange = "requirePasswordChange";

	public RequirePasswordChangeCode requirePasswordChange;

	public RequirePasswordChangeJSON(String response) throws AcmsException {
		super(response);
	}

	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		super.parse(jsonObj);
		// Read after the common fields. The integer is turned into its decimal text before the
		// code lookup, so 1 becomes "1".
		requirePasswordChange = RequirePasswordChangeCode.parse(String.valueOf(getInt(jsonObj, RequirePasswordChange)));
	}

}
