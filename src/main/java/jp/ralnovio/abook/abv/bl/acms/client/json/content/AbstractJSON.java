/*
 * Base for the JSON wrappers: holds one JSONObject root, either given directly or parsed from a
 * string, that subclasses read their keys from.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import org.json.adf.JSONObject;

/**
 * 
 * 各種JSON抽象クラス
 *
 */
public abstract class AbstractJSON {

	
	// JSONのルートオブジェクト
	protected JSONObject root;
	
	/**
	 * 内部属性rootの取得
	 * @return
	 */
	public JSONObject getRoot() {
		return root;
	}
	
	protected AbstractJSON(JSONObject root) {
		this.root = root;
	}
	/**
	 * コンストラクタ
	 * @param json json文字列
	 */
	protected AbstractJSON(String json) {
		this.root = new JSONObject(json);
	}

}
