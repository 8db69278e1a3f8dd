/*
 * Turns the groupList array into GroupDto objects and flags each group whose id appears in the
 * userGroupIds array. A missing groupList raises JSONValidationException carrying the raw JSON
 * text.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.Arrays;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.GroupDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class GroupsJSON extends AcmsCommonJSON {

	public static final String GroupList = "groupList";
	public static final String GroupId = "groupId";
	public static final String GroupName = "groupName";
	public static final String GroupLevel = "groupLevel";
	public static final String ParentGroupId = "parentGroupId";
	public static final String UserGroupIds = "userGroupIds";

	public ArrayList<GroupDto> groupList;
	public Integer[] userGroupIds;

	public GroupsJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		if (!json.has(GroupList)) {
			throw new JSONValidationException(json.toString(), "groupList property not found.");
		}

		JSONArray groupListJson = json.getJSONArray(GroupList);
		int length = groupListJson.length();

		this.groupList = new ArrayList<GroupDto>();

		// userGroupIds is filled only from a non-empty array and then sorted ascending, e.g. [5,
		// 2] becomes [2, 5]. When the array is empty, the field stays null.
		JSONArray userGroupIdsJson = json.getJSONArray(UserGroupIds);
		if(userGroupIdsJson != null && userGroupIdsJson.length() > 0) {
			int userGroupIdsLength = userGroupIdsJson.length();
			userGroupIds = new Integer[userGroupIdsLength];

			for(int i=0; i<userGroupIdsLength; i++) {
				userGroupIds[i] = userGroupIdsJson.getInt(i);
			}

			Arrays.sort(userGroupIds);
		}

		for (int i=0; i<length; i++) {
			JSONObject groupJson = groupListJson.getJSONObject(i);

			int id = getInt(groupJson, GroupId);
			String name = getString(groupJson, GroupName);
			// The level is narrowed to short, so values outside short's range wrap.
			short level = (short)getInt(groupJson, GroupLevel);
			int parentId = getInt(groupJson, ParentGroupId);
			boolean flag = false;

			// With ids [2, 5], a group whose id is 5 gets flag true. When userGroupIds is null,
			// every flag is false.
			if(userGroupIds != null) {
				flag = Arrays.asList(userGroupIds).contains(id);
			}

			this.groupList.add(new GroupDto(id, name, level, parentId, flag));
		}
	}

}
