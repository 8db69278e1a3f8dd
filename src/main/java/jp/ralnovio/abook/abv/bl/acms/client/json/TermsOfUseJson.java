package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class TermsOfUseJson extends AcmsCommonJSON {

	public String message;

		public TermsOfUseJson(String response) throws AcmsException {

			super(response);
		}

		@Override
		protected void parse(JSONObject jsonObj) throws JSONValidationException, JSONException {
			super.parse(jsonObj);
			// Read after the common fields. Null is passed as the third argument of getString for
			// message.
			message = getString(jsonObj, "message", null);
		}
}
