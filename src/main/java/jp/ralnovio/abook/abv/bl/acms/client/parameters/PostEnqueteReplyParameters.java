/*
 * Holds a map of reply items. The map reference is stored, not copied, so later changes the caller
 * makes show through getMapParams.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import java.util.Map;

import jp.ralnovio.adf.net.http.HttpParameterObject;

/**
 * アンケート回答送信(enqueteReply)のPOSTデータ。マップの各項目がそのままパラメータになる。
 */
public class PostEnqueteReplyParameters extends HttpParameterObject {
	private Map<String, String> params;

	/**
	 * コンストラクタ
	 * @param params 回答項目
	 */
	public PostEnqueteReplyParameters(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getMapParams() {
		return params;
	}
}
