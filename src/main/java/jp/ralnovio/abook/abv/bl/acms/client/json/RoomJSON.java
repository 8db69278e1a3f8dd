package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class RoomJSON extends AcmsCommonJSON {

	public ChatRoomDto chatRoomDto;
	
	
    public RoomJSON(String response) throws AcmsException {
        super(response);
    }
	
	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		// With no body, chatRoomDto stays null.
		if(!jsonObj.has("body")) return;
		
		JSONObject bodyObject = jsonObj.getJSONObject("body");
		
		chatRoomDto = new ChatRoomDto();
		chatRoomDto.chatRoomId = bodyObject.getInt("roomId");
		chatRoomDto.chatRoomName = bodyObject.getString("roomName");
		chatRoomDto.type = bodyObject.getInt("roomType");
		// userCount comes from the same attendUserIds array as attendUsers, so the two sizes
		// always match.
		chatRoomDto.userCount = bodyObject.getJSONArray("attendUserIds").length();
		
		JSONArray attendUserIdArray = bodyObject.getJSONArray("attendUserIds");
		ArrayList<Integer> userids = new ArrayList<Integer>();
		for(int idx =0; idx < attendUserIdArray.length(); idx++)
			userids.add((Integer)attendUserIdArray.get(idx));
		
		chatRoomDto.attendUsers = userids;
	}

}
