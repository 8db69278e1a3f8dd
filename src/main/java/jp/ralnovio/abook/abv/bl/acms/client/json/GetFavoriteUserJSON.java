/*
 * Reads the ids in body.favoriteUserIds into favoriteUserIds, in array order.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class GetFavoriteUserJSON extends AcmsCommonJSON {
	public List<Integer> favoriteUserIds;
	
	public GetFavoriteUserJSON(String jsonText) throws AcmsException {
		super(jsonText);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// The list is created first, so every early return leaves it empty instead of null.
		this.favoriteUserIds = new ArrayList<>();
		
		if (!json.has("body")) {
			return;
		}
		JSONObject body = json.getJSONObject("body");
		
		if (body == null) {
			return;
		}
		JSONArray favoriteUserIdsJson = body.getJSONArray("favoriteUserIds");
		
		if (favoriteUserIdsJson == null || favoriteUserIdsJson.length() == 0) {
			return;
		}
		
		for (int i = 0; i < favoriteUserIdsJson.length(); i++) {
			// Each element is cast from Object to int, which requires it to be an Integer.
			int favoriteUserId = (int) favoriteUserIdsJson.get(i);
			this.favoriteUserIds.add(favoriteUserId);
		}
	}
}
