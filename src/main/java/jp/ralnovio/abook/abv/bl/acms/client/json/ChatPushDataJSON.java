/*
 * Converts a chat push message list into PushMessageDto entries, each marked unread.
 * pushMessageList is always non-null after parsing and is empty when the array is absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * チャットのプッシュ通知一覧取得のレスポンス
 */
public class ChatPushDataJSON extends AcmsCommonJSON {

	public static final String PushMessageList = "pushMessageList";
	public static final String PushMessageId = "pushMessageId";
	public static final String OperationId = "operationId";
	public static final String RoomId = "roomId";
	public static final String RoomName = "roomName";
	public static final String PushSendLoginId = "pushSendLoginId";
	public static final String PushSendDate = "pushSendDate";
	public static final String PushMessage = "pushMessage";

	public List<PushMessageDto> pushMessageList;

	public ChatPushDataJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		pushMessageList = new ArrayList<PushMessageDto>();
		JSONArray messages = json.optJSONArray(PushMessageList);
		if (messages == null) {
			return;
		}
		for (int i = 0; i < messages.length(); i++) {
			// A non-object entry makes getJSONObject throw JSONException, which the base
			// constructor reports as AcmsException.
			JSONObject messageJson = messages.getJSONObject(i);
			PushMessageDto dto = new PushMessageDto();
			dto.pushMessageId = getLong(messageJson, PushMessageId);
			// operationId and roomId are set only when their keys exist; otherwise they keep the
			// value a new PushMessageDto starts with.
			if (messageJson.has(OperationId)) {
				dto.operationId = getLong(messageJson, OperationId);
			}
			if (messageJson.has(RoomId)) {
				dto.roomId = getLong(messageJson, RoomId);
			}
			dto.roomName = getString(messageJson, RoomName);
			dto.pushSendLoginId = getString(messageJson, PushSendLoginId);
			// The send date text uses the same yyyy-MM-dd HH:mm:ss layout as presentTime.
			dto.pushSendDate = DateTimeUtil.toDate(getString(messageJson, PushSendDate), "yyyy-MM-dd HH:mm:ss");
			dto.pushMessage = getString(messageJson, PushMessage);
			// 受信したメッセージは未読
			dto.readingFlg = false;
			pushMessageList.add(dto);
		}
	}
}
