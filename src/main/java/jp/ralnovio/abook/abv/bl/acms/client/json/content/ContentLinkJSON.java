/*
 * Reads the referenced content's name and id from a link object through JsonUtil. Unlike most
 * wrappers here, it does not extend AbstractJSON and keeps its own object reference.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;

import org.json.adf.JSONObject;

/**
 * 
 * コンテンツから参照コンテンツへのリンク
 */
public class ContentLinkJSON {
	/**
	 * id
	 */
	public static final String CONTENT_ID = "contentId";
	
	/**
	 * コンテンツ名
	 */
	public static final String CONTENT_NAME = "contentName";

	private JSONObject contentLinkJson;
	
	public ContentLinkJSON(JSONObject root) {
		this.contentLinkJson = root;
	}
	
	/**
	 * リンクコンテンツ名
	 * @return
	 */
	public String getContentName() {
		return JsonUtil.getString(contentLinkJson, CONTENT_NAME);
	}
	
	/**
	 * リンクコンテンツID
	 * @return
	 */
	public long getContentId() {
		return JsonUtil.getLong(contentLinkJson, CONTENT_ID);
	}
}
