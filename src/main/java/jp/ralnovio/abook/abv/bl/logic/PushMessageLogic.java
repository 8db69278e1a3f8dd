/*
 * Sends push messages and lists them. Fixed message templates and send requests go to the ACMS
 * server with the member's sid from cache. Received messages are read from and marked in the local
 * PushMessageDao table, and can be exported to a JSON file in a given directory.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.IOException;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.SendPushMessageParameters;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.PushMessageDao;
import jp.ralnovio.abook.abv.bl.dto.FixPushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.adf.util.FileUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class PushMessageLogic extends AbstractLogic {
	private static final String TAG = "OperationRelatedContentActivity";
	private PushMessageDao mPushMessageDao = AbstractDao.getDao(PushMessageDao.class);

	public List<FixPushMessageDto> getFixPushMessage() throws IOException, AcmsException, NetworkDisconnectedException {
		// Returns only the list held in the server response.
		return AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).getFixPushMessage(cache.getMemberInfo().sid).fixPushMessageDtoList;
	}

	/**
	 * Reports the server's answer as a boolean: HTTP status 200 gives true and any other status
	 * gives false. Exceptions from the client call still propagate.
	 */
	public boolean sendPushMessageRequest(int sendType, String sendMessage, long operationIds) throws IOException, AcmsException, NetworkDisconnectedException {
		// The constructor takes the operation id before the send type and the message.
		SendPushMessageParameters params = new SendPushMessageParameters(cache.getMemberInfo().sid, operationIds, sendType, sendMessage);
		AcmsMessageJSON ret = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).sendPushMessageRequest(params);
		Logger.d(TAG, " status=" + ret.httpStatus);
		if(ret.httpStatus == 200) {
			Logger.v(TAG, "sendPushMessageRequest httpStatus=" + ret.httpStatus);
			return true;
		} else {
			return false;
		}
	}

	public List<PushMessageDto> getAllPushMessageList() {
		// Returns every stored message as the DAO's selectAll gives them.
		return mPushMessageDao.selectAll();
	}

	public PushMessageDto getPushMessage(long pushMessageId) {
		return mPushMessageDao.select(pushMessageId);
	}

	public void updateReadingFlg(long pushMessageId) {
		// Marks one stored message as read through the DAO.
		mPushMessageDao.updateReadingFlg(pushMessageId);
	}

	public List<PushMessageDto> getAllPushMessage() {
		// Makes the same DAO call as getAllPushMessageList; the JSON export below reads through
		// this method.
		return mPushMessageDao.selectAll();
	}

	/**
	 * Writes pushMessageList.json in copyPath with each stored message's id, operation id and
	 * name, sender login id, send date, text and read flag. Failures are printed and not rethrown.
	 */
	public void createOperationPushMessageListJson(String copyPath){
		List<PushMessageDto> pushMessageDtos = getAllPushMessage();
		JSONObject pushMessageListJson = new JSONObject();

		try {
			JSONArray pushMessageListJsonArray = new JSONArray();
			for(int i = 0; i < pushMessageDtos.size(); i++){
				JSONObject pushMessageJson = new JSONObject();
				pushMessageJson.put("pushMessageId", pushMessageDtos.get(i).pushMessageId);
				pushMessageJson.put("operationId", pushMessageDtos.get(i).operationId);
				pushMessageJson.put("operationName", pushMessageDtos.get(i).operationName);
				pushMessageJson.put("pushSendLoginId", pushMessageDtos.get(i).pushSendLoginId);
				pushMessageJson.put("pushSendDate", pushMessageDtos.get(i).pushSendDate);
				pushMessageJson.put("pushMessage", pushMessageDtos.get(i).pushMessage);
				pushMessageJson.put("readingFlg", pushMessageDtos.get(i).readingFlg);
				pushMessageListJsonArray.put(pushMessageJson);
			}
			
			pushMessageListJson.put("pushMessageList", pushMessageListJsonArray);
			FileUtil.createFile(copyPath + "/pushMessageList.json", pushMessageListJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
