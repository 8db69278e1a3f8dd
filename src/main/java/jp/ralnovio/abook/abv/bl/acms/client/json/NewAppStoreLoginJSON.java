/*
 * Reads a login response on top of the boolean-result handling of AcmsBooleanResultJSON.
 * super.parse runs first, then the session id, user name and password-change code are read from
 * the top-level object, followed by user id and worker code when present.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;

import org.json.adf.JSONObject;

public class NewAppStoreLoginJSON extends AcmsBooleanResultJSON {

    public NewAppStoreLoginJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    ///////////////////////////////////////////////////////////////////////////
    // body data analyze
    ///////////////////////////////////////////////////////////////////////////

    public static final String Sid = "sid";

    public String sid;

    /**
     * ユーザID
     */
    public static final String UserId = "userId";

    /**
     * ユーザ名
     */
    public static final String UserName = "userName";
    /**
     * 作業コード
     */
    public static final String WorkerCode = "workerCode";

    public int userId;

    public String userName;

    public String workerCode;
    /**
     * パスワード更新要否フラグ
     * 必須
     */
    public RequirePasswordChangeCode requirePasswordChange;

    @Override
    protected void parse(JSONObject mainJsonObj) throws JSONValidationException {
        super.parse(mainJsonObj);

        sid = getString(mainJsonObj, Sid);
        userName = getString(mainJsonObj, UserName,"");

        // The integer flag is turned into its decimal text (1 becomes "1") because
        // RequirePasswordChangeCode.parse takes a String.
        requirePasswordChange = RequirePasswordChangeCode.parse(getInt(mainJsonObj, "requirePasswordChange")+"");

        // userId keeps its default 0 and workerCode stays null when their keys are absent.
        if(mainJsonObj.has(UserId)){
            userId = getInt(mainJsonObj, UserId);
        }
        if (mainJsonObj.has(WorkerCode)){
            workerCode = getString(mainJsonObj, WorkerCode ,"");
        }
    }

}
