package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class UserUpdateJSON extends AcmsCommonJSON {

	public ShopMemberDto shopMemberDto;
	
	public UserUpdateJSON(String response) throws AcmsException {
		
        super(response);
    }
	
	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		if(!jsonObj.has("body")) return;
		
		JSONObject bodyObject = jsonObj.getJSONObject("body");
		
		if(bodyObject == null) return;
		
		// shopMemberDto is created only when body exists, and only its groupIdList is filled.
		shopMemberDto = new ShopMemberDto();
		
		 ArrayList<Integer> userids = new ArrayList<Integer>();
		 
        // The cast requires groupIds to be a JSON array; any other type throws ClassCastException.
        JSONArray groupIdArray = (JSONArray) bodyObject.get("groupIds");
            for (int idx = 0; idx < groupIdArray.length(); idx++) {
                userids.add(groupIdArray.getInt(idx));
            }
       shopMemberDto.groupIdList = userids;
		
	}

}
