/*
 * Reads a response's logSendFlg after running the inherited parsing, and uses 0 when the key is
 * absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class LogSendFlagJSON extends AcmsCommonJSON {

    public static final String JSONPropertyResult = "logSendFlg";

    public int logSendFlg;

    public LogSendFlagJSON(String json) throws AcmsException {
        super(json);
    }

    @Override
    protected void parse(JSONObject json) throws JSONValidationException {
        super.parse(json);
        this.logSendFlg = getInt(json, JSONPropertyResult, 0);
    }
}
