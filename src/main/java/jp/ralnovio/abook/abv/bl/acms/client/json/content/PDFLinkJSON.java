/*
 * Holds a JSON array of link entries, one per page, and looks up a page's link list by its "page"
 * number. A null or empty input string gives an empty array.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * 
 * PDFリンク用のJSON
 */
public class PDFLinkJSON {
	
	public final static String PAGE = "page";
	public final static String LINKLIST = "linkList";
	
	
	private JSONArray root;
	
	public PDFLinkJSON(String jsonString){
		if (StringUtil.isNullOrEmpty(jsonString)) {
			this.root = new JSONArray();
		}else{
			this.root = new JSONArray(jsonString);
		}
	}
	
	public JSONArray getJsonArray(){
		return root; 
	}
	
	public JSONObject getJsonObject(int index){
		JSONObject result;
		try {
			// An out-of-range index or a non-object element is logged and returned as null instead
			// of thrown.
			result = this.root.getJSONObject(index);
		} catch (JSONException e) {
			Logger.e("[PDFLinkJSONException]new", e);
			result = null;
		}
		return result;
	}

	/**
	 * 対象ページ数で集めたJSON
	 * @param pageNumber 対象ページ数
	 * @return
	 */
	public JSONArray getPageObject(int pageNumber){
		try {
			for (int i = 0; i < this.root.length(); i++) {				
				JSONObject page = this.root.getJSONObject(i);
				// The first entry whose page matches wins; no match, or any JSON error while
				// scanning, gives null.
				if (pageNumber == JsonUtil.getInt(page, PAGE)) {
					return JsonUtil.getJSONArray(page, LINKLIST);
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
}
