package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class ResultJSON extends AcmsCommonJSON {

	public static final String JSONPropertyResult = "result";

	public String result;

	public ResultJSON(String response) throws AcmsException {
		super(response);
	}

	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		super.parse(jsonObj);
		// Read after the common fields. Null is passed as the third argument of getString for the
		// result property.
		result = getString(jsonObj, JSONPropertyResult, null);
	}

}
