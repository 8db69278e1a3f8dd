/*
 * Builds a POST body of "sid=" plus the session id, followed by "&key=value" for each map entry in
 * the map's iteration order.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.Map;

public class OnlineHTMLWebViewLogic extends AbstractLogic {
	private static final String TAG = "OnlineHTMLWebViewLogic";

	public byte[] getPostData(Map<String, String> urlParams) {
		String postString = "";
		postString += "sid=" + cache.getMemberInfo().sid;

		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			postString += "&";
			postString += entry.getKey();
			postString += "=";
			postString += entry.getValue();
		}

		// The no-argument getBytes uses the platform default charset.
		return postString.getBytes();
	}
}
