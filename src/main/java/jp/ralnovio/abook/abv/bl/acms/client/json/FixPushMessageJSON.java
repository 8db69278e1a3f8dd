/*
 * Collects the name/value pairs of the response's pushMessage array into fixPushMessageDtoList,
 * with one FixPushMessageDto per named entry.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.dto.FixPushMessageDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class FixPushMessageJSON extends AcmsCommonJSON {
	
	public static final String Name = "name";
	public static final String Value = "value";
	public static final String PushMessage = "pushMessage";

	public List<FixPushMessageDto> fixPushMessageDtoList;

	public FixPushMessageJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) {
		// The list is created before any check, so after parse it is empty, not null, when
		// pushMessage is absent.
		fixPushMessageDtoList = new ArrayList<>();
		
		if (json.has(PushMessage)) {
			JSONArray pushMessageList = json.getJSONArray(PushMessage);

			for (int i = 0; i < pushMessageList.length(); i++) {
				JSONObject fixPushMessageJson = pushMessageList.getJSONObject(i);
				FixPushMessageDto fixPushMessageDto = new FixPushMessageDto();
				
				// Entries without a name are skipped, so the list can be shorter than the array. A
				// named entry also reads its value key.
				if (fixPushMessageJson.has(Name)) {
					fixPushMessageDto.name = fixPushMessageJson.getString(Name);
					fixPushMessageDto.value = fixPushMessageJson.getString(Value);
					fixPushMessageDtoList.add(fixPushMessageDto);
				}
			}
		}
	}

}
