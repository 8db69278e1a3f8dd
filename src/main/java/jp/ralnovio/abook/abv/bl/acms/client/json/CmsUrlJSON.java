/*
 * Reads the ACMS URL and the sync server HTTP and WebSocket URLs; only url is required.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

/**
 * リポジトリサーバから取得したサイトのACMS/同期サーバのURL
 */
public class CmsUrlJSON extends AcmsCommonJSON {

	public static final String Url = "url";
	public static final String SyncHttpUrl = "syncHttpUrl";
	public static final String SyncWsUrl = "syncWsUrl";

	public String url;
	public String syncHttpUrl;
	public String syncWsUrl;

	public CmsUrlJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		// A missing url raises JSONValidationException, which the base constructor logs and
		// rethrows as AcmsException; the sync URLs may be absent.
		if (!json.has(Url)) {
			throw new JSONValidationException(json.toString(), Url + " property not found.");
		}
		url = getString(json, Url);
		syncHttpUrl = getString(json, SyncHttpUrl);
		syncWsUrl = getString(json, SyncWsUrl);
	}
}
