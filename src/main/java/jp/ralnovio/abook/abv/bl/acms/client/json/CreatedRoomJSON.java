/*
 * Reads a newly created chat room from the response's body.chatRoomInfo object into chatRoomDto.
 * It takes the id, name and type from that object and the member count from the length of its
 * attendUsers array. When body is absent, parse returns early and chatRoomDto stays unset.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class CreatedRoomJSON extends AcmsCommonJSON {
	public ChatRoomDto chatRoomDto;
	public ArrayList<ShopMemberDto> attendUsers;

	public CreatedRoomJSON(String jsonText) throws AcmsException {
		super(jsonText);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		if(!json.has("body")){
			return;
		}
		JSONObject body = json.getJSONObject("body");
		JSONObject groupInfoList = body.getJSONObject("chatRoomInfo");
		if(groupInfoList==null){
			return;
		}
		JSONArray users = groupInfoList.getJSONArray("attendUsers");
		chatRoomDto = new ChatRoomDto();
		// Only the size of attendUsers is used here; the member entries themselves are not read.
		chatRoomDto.userCount = users.length();
		chatRoomDto.chatRoomId = groupInfoList.getInt("roomId");
		chatRoomDto.chatRoomName = groupInfoList.getString("roomName");
		chatRoomDto.type = groupInfoList.getInt("roomType");
	}
}
