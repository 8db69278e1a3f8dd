package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class UserInviteResultJSON extends AcmsCommonJSON {

	public Integer roomId;

	public UserInviteResultJSON(String response) throws AcmsException {
		
        super(response);
    }
	
	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		if(!jsonObj.has("body")) return;
		
		JSONObject bodyObject = jsonObj.getJSONObject("body");
		
		if(bodyObject == null) return;
		
		// roomId stays null when body or its roomId property is missing, so readers must expect
		// null.
		if(bodyObject.has("roomId"))
			roomId = bodyObject.getInt("roomId");
		
	}
}
