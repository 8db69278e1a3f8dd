/*
 * Wraps one object placed on a page and hands out wrappers for its media, action and location
 * sub-objects. Media and location lookups log and return null when the object is missing. The
 * action lookup lets the JSONException propagate.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class PageObjectJSON extends AbstractJSON{
	
	/**
	 * Not read from JSON; it holds 0 until setPageNumber is called.
	 */
	private int pageNumber;

	public PageObjectJSON(JSONObject root) {
		super(root);
	}
	
	public int getMediaType(){
		return root.getInt("mediaType");
	}
	
	public MediaInfoJSON getMediaInfo(){
		
		MediaInfoJSON obj;
		try {
			obj = new MediaInfoJSON(root.getJSONObject("mediaInfo"));
		}catch(JSONException e) {
			Logger.e("PageObjectJSON", "JSONException:mediaInfo");
			obj = null;
		}
		return obj;
	}
	
	public ActionInfoJSON getActionInfo(){
		return new ActionInfoJSON(root.getJSONObject("action"));
	}
	
	public LocationJSON getLocation() {
		LocationJSON obj;
		try {
			obj = new LocationJSON(root.getJSONObject("location"));
		}catch(JSONException e) {
			Logger.e("PageObjectJSON", "JSONException:location");
			obj = null;
		}
		return obj;
	}
	
	
	public void setPageNumber(int pageNumber){
		this.pageNumber = pageNumber;
	}
	
	public int getPageNumber(){
		return this.pageNumber;
	}
}
