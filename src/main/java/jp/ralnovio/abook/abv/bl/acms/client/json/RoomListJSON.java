package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Builds the chat room list, with each room's last message where one is present.
 */
public class RoomListJSON extends AcmsCommonJSON {

	public ArrayList<ChatRoomDto> roomList;
	
	
    public RoomListJSON(String response) throws AcmsException {
        super(response);
    }
	
	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		// roomList stays null when the response has no body.
		if(!jsonObj.has("body")) return;
		
		JSONObject bodyObject = jsonObj.getJSONObject("body");

		JSONArray chatRoomInfoListArray = bodyObject.getJSONArray("chatRoomInfoList");
		if(chatRoomInfoListArray == null)
			return;
		roomList = new ArrayList<ChatRoomDto>();
		
		for(int idx = 0; idx < chatRoomInfoListArray.length(); idx++)
		{
			// The first empty object ends the loop, so it and every entry after it are left out of
			// roomList.
			if( chatRoomInfoListArray.getJSONObject(idx).length() == 0)
			{
				break;
			}
			
			ChatRoomDto roomDto = new ChatRoomDto();
			ChatMessageDto chatMessageDto = new ChatMessageDto();
			
			roomDto.chatRoomId = chatRoomInfoListArray.getJSONObject(idx).getInt("roomId");
			roomDto.chatRoomName = chatRoomInfoListArray.getJSONObject(idx).getString("roomName");
			roomDto.type = chatRoomInfoListArray.getJSONObject(idx).getInt("roomType");
			// unreadCount is optional and defaults to 0.
			roomDto.unreadCount = chatRoomInfoListArray.getJSONObject(idx).has("unreadCount") ? chatRoomInfoListArray.getJSONObject(idx).getInt("unreadCount"):0;
			roomDto.userCount = chatRoomInfoListArray.getJSONObject(idx).getJSONArray("attendUsers").length();
			
			
			JSONObject lastMessageInfoObject =  (chatRoomInfoListArray.getJSONObject(idx).has("lastMessageInfo")) ? chatRoomInfoListArray.getJSONObject(idx).getJSONObject("lastMessageInfo") : null;
			
			// A lastMessageInfo without messageId leaves the room's lastMessageInfo unset.
			if((lastMessageInfoObject != null) && lastMessageInfoObject.has("messageId"))
			{
				chatMessageDto.chatRoomId = roomDto.chatRoomId;
				chatMessageDto.messageType = lastMessageInfoObject.getInt("messageType");
				// Collaboration start and end messages carry a JSON object, which is stored as its
				// JSON text. All other message types carry a plain string.
				if(ABookCommConstants.FLAG.MESSAGE_TYPE.COLLABORATION_START.equals(chatMessageDto.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.COLLABORATION_END.equals(chatMessageDto.messageType))
					chatMessageDto.message =  lastMessageInfoObject.getJSONObject("message").toString();
				else
					chatMessageDto.message =  lastMessageInfoObject.getString("message");
				// insertDate is optional. Its time field is a millisecond value passed to
				// millToDateString.
				if(lastMessageInfoObject.has("insertDate"))
					chatMessageDto.insertDate =  DateTimeUtil.millToDateString(lastMessageInfoObject.getJSONObject("insertDate").getLong("time"));
				// Once messageId is present, shopMemberId is required as well.
				chatMessageDto.shopMemberId = lastMessageInfoObject.getInt("shopMemberId");
				chatMessageDto.chatMessageId = lastMessageInfoObject.getInt("messageId");
				roomDto.lastMessageInfo = chatMessageDto;
				 
				 
			}
			
			JSONArray attendUserArray = chatRoomInfoListArray.getJSONObject(idx).getJSONArray("attendUsers");
			ArrayList<Integer> userids = new ArrayList<Integer>();
			for(int idx2 =0; idx2 < attendUserArray.length(); idx2++)
				userids.add((Integer)attendUserArray.get(idx2));
			
			roomDto.attendUsers = userids;
			roomList.add(roomDto);
		}
				
	}

}
