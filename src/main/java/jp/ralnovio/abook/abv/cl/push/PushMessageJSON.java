/*
 * Parses a push payload JSON string once in the constructor and exposes its fields through
 * getters. getMessage lets a missing key throw. The data, operationId, roomName and
 * pushSendLoginId getters fall back to an empty string, and roomId and pushSendDate fall back to
 * zero.
 */
package jp.ralnovio.abook.abv.cl.push;

import org.json.adf.JSONObject;

public class PushMessageJSON {

    private JSONObject jsonObject;

    /**
     * Throws if the text is not valid JSON; the listener service builds this only after finding
     * pushSendLoginId in the text.
     */
    public PushMessageJSON(String json) {
        jsonObject = new JSONObject(json);
    }

    /// メッセージを取得します
    public String getMessage() {
        // Unlike the other lookups, this one has no fallback, so a payload without message makes
        // the caller's handler run.
        return jsonObject.getString("message");
    }

    /// データを取得します
    public String getData() {
        try{
            return jsonObject.getString("data");
        }catch (Exception e){
            return "";
        }
    }

    /// オペレーションIDを取得します
    public String getOperationID() {
        try{
            return jsonObject.getString("operationId");
        }catch (Exception e){
            return "";
        }
    }

    /// ルーム名を取得します
    public String getRoomName() {
        try{
            return jsonObject.getString("roomName");
        }catch (Exception e){
            return "";
        }
    }

    /// ルームIDを取得します
    public Long getRoomId() {
        try{
            // A missing or non-numeric roomId yields 0, which callers pass on as the roomId extra.
            return jsonObject.getLong("roomId");
        }catch (Exception e){
            return new Long(0L);
        }
    }

    /// 送信者IDを取得します
    public String getPushSendLoginId() {
        try{
            return jsonObject.getString("pushSendLoginId");
        }catch (Exception e){
            return "";
        }
    }

    /// 送信日時を取得します
    public long getPushSendDate() {
        try{
            // A missing or non-numeric pushSendDate yields 0.
            return jsonObject.getLong("pushSendDate");
        }catch (Exception e){
            return 0L;
        }
    }

    /// ルーム種別を取得します
    public String getRoomType() {
        return "";
    }
}
