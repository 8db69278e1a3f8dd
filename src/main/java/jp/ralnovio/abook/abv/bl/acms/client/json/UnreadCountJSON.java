package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Reads per-message unread counts from a body that is a JSON array, not an object as in the room
 * responses.
 */
public class UnreadCountJSON extends AcmsCommonJSON {

	public ArrayList<ChatMessageDto> chatMessageDtoArrayList ;
	
	
    public UnreadCountJSON(String response) throws AcmsException {
        super(response);
    }
	
	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {
		// chatMessageDtoArrayList stays null when the response has no body.
		if(!jsonObj.has("body")) return;
		Map<String, JSONObject> map = new HashMap<>();  
		JSONArray chatRoomInfoListArray = jsonObj.getJSONArray("body");
		if(chatRoomInfoListArray == null)
			return;
		chatMessageDtoArrayList = new ArrayList<ChatMessageDto>();
		
		for(int idx = 0; idx < chatRoomInfoListArray.length(); idx++)
		{
			
			ChatMessageDto chatMessageDto = new ChatMessageDto();
			JSONObject jsonObject = chatRoomInfoListArray.getJSONObject(idx);
			if(jsonObject != null)
			{
			// Only messageId and unreadCount are filled. chatRoomId and the other message fields
			// keep their defaults.
			chatMessageDto.chatMessageId = jsonObject.getInt("messageId");
			chatMessageDto.unreadCount = jsonObject.getInt("unreadCount");
			 chatMessageDtoArrayList.add(chatMessageDto);
			}
		}
				
	}

}
