/*
 * Turns a chat message list response into two lists in a single pass over body.messageInfoList:
 * one ChatMessageDto per message entry and one ShopMemberDto per distinct sender. A HashMap local
 * to parse tracks which sender ids already have a member record, so the member list keeps
 * first-seen order. After the loop, presentTime is read from the top-level object and reformatted
 * into updateDate. Both lists stay null when the body or the message array is missing, and
 * presentTime and updateDate are then not set either.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * [bo]getMessageInfoListAndroid API response
 */
public class MessageInfoListJSON extends AcmsCommonJSON {

    public MessageInfoListJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    ///////////////////////////////////////////////////////////////////////////
    // body data analyze
    ///////////////////////////////////////////////////////////////////////////

    private static final String MESSAGE_INFO_LIST = "messageInfoList";

    /**
     * Null until parse reaches the message array; then holds the messages in response order, up to
     * the first empty entry.
     */
    public ArrayList<ChatMessageDto> chatMessageDtoArrayList;

    /**
     * One entry per distinct shopMemberId; e.g. senders 5, 7, 5 give three messages but only two
     * members (5 and 7).
     */
    public ArrayList<ShopMemberDto> shopMemberDtoArrayList;

    /*
     * handling for last edit time
     */
    public  String updateDate;

    @Override
    protected void parse(JSONObject mainJsonObj) throws JSONValidationException {
        if (mainJsonObj.has("body") == false) {
            // body must be exist, if not, flow 'return'
            return;
        }

        // Used as a set of sender ids already added to shopMemberDtoArrayList; key and value are
        // both the member id.
        final Map<Integer, Integer> shopMemberHashMap = new HashMap<Integer, Integer>();

        JSONArray messageArray = mainJsonObj.getJSONObject("body").getJSONArray(MESSAGE_INFO_LIST);
        if(messageArray == null) {
            return;
        }
        chatMessageDtoArrayList = new ArrayList<>();
        shopMemberDtoArrayList = new ArrayList<>();
        ChatMessageDto chatMessageDto ;
        JSONObject chatMessageJos;
        for(int j = 0; j < messageArray.length(); j++) {
            // An empty object ends the loop with break, so every entry after it is dropped, not
            // just that one skipped.
            if(messageArray.getJSONObject(j).length()==0){
                break;
            }
            chatMessageDto = new ChatMessageDto();
            chatMessageJos = messageArray.getJSONObject(j);
            if(chatMessageJos != null ) {
                chatMessageDto.shopMemberId = chatMessageJos.getInt("shopMemberId");
                chatMessageDto.loginId = chatMessageJos.getString("loginId");
                chatMessageDto.chatMessageId = chatMessageJos.getInt("messageId");

                {
                    chatMessageDto.messageType=chatMessageJos.getInt("messageType");
                    // Collaboration start and end messages carry a JSON object, stored as its
                    // serialized text; every other message type carries a plain string.
                    if(ABookCommConstants.FLAG.MESSAGE_TYPE.COLLABORATION_START.equals(chatMessageDto.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.COLLABORATION_END.equals(chatMessageDto.messageType)){
                        chatMessageDto.message = chatMessageJos.getJSONObject("message").toString();
                    }else {
                        chatMessageDto.message = chatMessageJos.getString("message");
                    }

                }
                if(chatMessageJos.has("time")) {
                    // The timestamp is nested as time.time in milliseconds; insertDate stays unset
                    // when the key is absent.
                    long millTime = chatMessageJos.getJSONObject("time").getLong("time");
                    chatMessageDto.insertDate = DateTimeUtil.millToDateString(millTime);
                }

                chatMessageDtoArrayList.add(chatMessageDto);
                //because 메세지작성자는 한 번만 저장한다.
                if(shopMemberHashMap.get(chatMessageDto.shopMemberId)==null){
                    ShopMemberDto shopMemberDto = new ShopMemberDto();
                    // Member fields are read again from the same message object, including
                    // memberName and the optional profileImagePath, which only the member record
                    // keeps.
                    shopMemberDto.shopMemberId = chatMessageJos.getInt("shopMemberId");
                    shopMemberDto.shopMemberName = chatMessageJos.getString("memberName");
                    shopMemberDto.loginId = chatMessageJos.getString("loginId");
                    if(chatMessageJos.has("profileImagePath")){
                        shopMemberDto.profileUrl = chatMessageJos.getString("profileImagePath");
                    }
                    shopMemberHashMap.put(shopMemberDto.shopMemberId, shopMemberDto.shopMemberId);
                    shopMemberDtoArrayList.add(shopMemberDto);
                }

            }

        }

        // presentTime
        presentTime = DateTimeUtil.toDate(JsonUtil.getString(mainJsonObj, "presentTime"), "yyyy-MM-dd HH:mm:ss");
        // Same instant as presentTime with the separators dropped: the yyyy-MM-dd HH:mm:ss input
        // becomes yyyyMMddHHmmss.
        updateDate = DateTimeUtil.toString(presentTime, "yyyyMMddHHmmss");
    }

}
