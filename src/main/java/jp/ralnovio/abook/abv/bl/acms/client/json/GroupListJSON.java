/*
 * Builds the chat group list from body.groupInfoList, filling each group's members from its
 * groupMemberList. It also records the server's presentTime as a Date and as a compact string in
 * lastRequestDate. If body or groupInfoList is missing, parse returns before groupList is created.
 * In that case groupList stays null and presentTime is not read.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.dto.ChatGroupDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class GroupListJSON extends AcmsCommonJSON {

	public ArrayList<ChatGroupDto> groupList;
	public String lastRequestDate;

	public GroupListJSON(String jsonText) throws AcmsException {
		super(jsonText);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		if(!json.has("body")){
			return;
		}
		if(!json.getJSONObject("body").has("groupInfoList")){
			return;
		}

		JSONArray groupInfoList = json.getJSONObject("body").getJSONArray("groupInfoList");
		if(groupInfoList==null){
			return;
		}
		groupList = new ArrayList<ChatGroupDto>();
		// The first empty group object ends the loop, so any entries after it are left out.
		for(int i=0;i<groupInfoList.length();i++){
			//グループの取得
			if(groupInfoList.getJSONObject(i).length() == 0){
				break;
			}
			JSONObject groupInfo = groupInfoList.getJSONObject(i);
			ChatGroupDto group = new ChatGroupDto();
			group.groupId = groupInfo.getInt("groupId");
			// parentGroupId is optional and keeps the dto's default when absent.
			if(groupInfo.has("parentGroupId")){
				group.parentGroupId = groupInfo.getInt("parentGroupId");
			}
			group.groupName = groupInfo.getString("groupName");
			group.delFlg = groupInfo.getInt("delFlg");

			//メンバーの取得
			if(groupInfo.has("groupMemberList")){
				// A group without groupMemberList keeps groupMembers at the dto's default.
				JSONArray userInfoList = groupInfo.getJSONArray("groupMemberList");
				ArrayList<ShopMemberDto> groupMembers = new ArrayList<ShopMemberDto>();
				for(int j=0;j<userInfoList.length();j++){
					JSONObject userInfo = userInfoList.getJSONObject(j);
					ShopMemberDto user = new ShopMemberDto();
					user.shopMemberId = userInfo.getInt("shopMemberId");
					user.shopMemberName= userInfo.getString("memberName");
					user.loginId = userInfo.getString("loginId");
					user.delFlg = userInfo.getInt("delFlg");
					// profileImagePath is optional for each member.
					if(userInfo.has("profileImagePath")) {
						user.profileUrl = userInfo.getString("profileImagePath");
					}
					groupMembers.add(user);
				}
				group.groupMembers  = groupMembers;
			}
			groupList.add(group);
		}
		// presentTime is stored in the inherited field, then reformatted without separators, from
		// the "yyyy-MM-dd HH:mm:ss" layout to "yyyyMMddHHmmss".
		presentTime = DateTimeUtil.toDate(JsonUtil.getString(json, "presentTime"), "yyyy-MM-dd HH:mm:ss");
		lastRequestDate = DateTimeUtil.toString(presentTime,"yyyyMMddHHmmss");
	}
}
