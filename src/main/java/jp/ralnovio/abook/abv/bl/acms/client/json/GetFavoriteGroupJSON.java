/*
 * Reads the ids in body.favoriteGroupIds into favoriteGroupIds, in array order.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class GetFavoriteGroupJSON extends AcmsCommonJSON {

	public List<Integer> favoriteGroupIds;

	public GetFavoriteGroupJSON(String jsonText) throws AcmsException {
		super(jsonText);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// The list is created first, so every early return leaves it empty instead of null.
		favoriteGroupIds = new ArrayList<>();
		
		if (!json.has("body")) {
			return;
		}
		JSONObject body = json.getJSONObject("body");
		
		if (body == null) {
			return;
		}
		JSONArray favoriteGroupIdsJson = body.getJSONArray("favoriteGroupIds");
		
		if (favoriteGroupIdsJson == null || favoriteGroupIdsJson.length() == 0) {
			return;
		}
	
		for (int i = 0; i < favoriteGroupIdsJson.length(); i++) {
			// Each element is cast from Object to int, which requires it to be an Integer.
			int favoriteGroupId = (int) favoriteGroupIdsJson.get(i);
			favoriteGroupIds.add(favoriteGroupId);
		}
	}
}
