/*
 * Wraps the outline text as a JSONArray, treating null or empty input as an empty array so callers
 * can iterate without a null check.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;

/**
 * PDFインデックス(目次 outline.json)用のJSON
 * 各要素は ID, parentID, title, destPageNumber を持つ。
 */
public class PDFIndexInfoJSON {

	private JSONArray root;

	/**
	 * nullまたは空文字の場合は空の配列とする
	 */
	public PDFIndexInfoJSON(String jsonString) throws JSONException {
		if (StringUtil.isNullOrEmpty(jsonString)) {
			this.root = new JSONArray();
		} else {
			// Text that is not a JSON array throws JSONException from the constructor, so no
			// half-built object is returned.
			this.root = new JSONArray(jsonString);
		}
	}

	public JSONArray getJsonArray() {
		return root;
	}
}
