/*
 * Reads page sizes from the "pagesInfo" array and converts the one-based pageNo stored in JSON
 * into a zero-based index.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class PageInfoJSON extends AbstractJSON
{
	public static final String PAGE_INFO = "pagesInfo";
	public static final String PAGE_NO = "pageNo";
	public static final String PAGE_WIDTH = "pageWidth";
	public static final String PAGE_HEIGHT = "pageHeight";
	
	public PageInfoJSON(String jsonString) {
		super(jsonString);
	}
	
	public PageInfoJSONData getPageData(int pageIndex) {
		JSONArray array = root.getJSONArray(PAGE_INFO);
		for(int i=0; i < array.length(); i++) {
			JSONObject eachInfo = array.getJSONObject(i);
			// pageIndex is zero-based, so index 0 matches the entry with pageNo 1; with no match
			// the result is null.
			if(pageIndex == eachInfo.getInt(PAGE_NO) - 1) {
				return parse(eachInfo);
			}
		}
		return null;
	}
	
	public PageInfoJSONData parse(JSONObject eachInfo) {
		PageInfoJSONData data = new PageInfoJSONData();
		// Stored zero-based, so pageNo 3 becomes 2, matching the index getPageData was asked for.
		data.pageNo = eachInfo.getInt(PAGE_NO) - 1;
		data.pageWidth = eachInfo.getInt(PAGE_WIDTH);
		data.pageHeight = eachInfo.getInt(PAGE_HEIGHT);
		return data;
	}
	
	public class PageInfoJSONData {
		public int pageNo;
		public int pageWidth;
		public int pageHeight;
	}
}
