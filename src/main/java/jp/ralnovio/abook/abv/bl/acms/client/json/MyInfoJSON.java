/*
 * Builds a single ShopMemberDto for the current user from the body object of a my-info response,
 * marking it with the self flag. The profile image path, member id and name are read with no
 * presence check, while loginId is copied only when present. shopMemberDto stays null if body is
 * missing.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;

import org.json.adf.JSONObject;

/**
 * [bo]getMyInfo API response
 */
public class MyInfoJSON extends AcmsCommonJSON {

    public MyInfoJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    ///////////////////////////////////////////////////////////////////////////
    // body data analyze
    ///////////////////////////////////////////////////////////////////////////

    private static final String PROFILE_IMAGE_PATH = "profileImagePath";
    private static final String SHOP_MEMBER_ID = "shopMemberId";
    private static final String MEMBER_NAME = "memberName";
    private static final String LOGIN_ID = "loginId";

    public ShopMemberDto shopMemberDto;

    @Override
    protected void parse(JSONObject mainJsonObj) throws JSONValidationException {
        if (mainJsonObj.has("body") == false) {
            // body must be exist, if not, flow 'return'
            return;
        }

        JSONObject jsonObject = mainJsonObj.getJSONObject("body");
        if(jsonObject == null) {
            return;
        }
        // selfFlg is set to ON here, whereas MessageInfoListJSON builds ShopMemberDto objects
        // without touching it.
        shopMemberDto = new ShopMemberDto();
        shopMemberDto.selfFlg = ABookCommConstants.FLAG.SELF_FLAG.ON;
        shopMemberDto.profileUrl = jsonObject.getString(PROFILE_IMAGE_PATH);
        shopMemberDto.shopMemberId = jsonObject.getInt(SHOP_MEMBER_ID);
        shopMemberDto.shopMemberName = jsonObject.getString(MEMBER_NAME);
        // loginId is optional, unlike the three fields above, which getString and getInt read with
        // no has check.
        if(jsonObject.has(LOGIN_ID)){
            shopMemberDto.loginId = jsonObject.getString(LOGIN_ID);
        }
    }

}
