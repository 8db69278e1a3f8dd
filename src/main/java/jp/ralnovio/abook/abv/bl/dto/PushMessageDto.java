/*
 * Holds one received push message with its operation, sender, time, text, read flag and room. Only
 * the insert values and a key are defined, and update values inherit the base class null.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * Push message information.<br>
 * Used to hold the push message information.
 */
public class PushMessageDto extends AbstractDto {
	public Long pushMessageId;                                               // プッシュメッセージID
	public Long operationId;                                                 // オペレーションID(ルームID)
    public String pushSendLoginId;                                           // プッシュ送信者
    public Date pushSendDate;												 // プッシュ受信時間
    public String pushMessage;                                               // プッシュメッセージ内容
    public boolean readingFlg;                                               // 既読・未読
    public Long roomId;                                                      // チャットID(プッシュタイプが"1"の時はroomIdを取得すればいいためNULL)
    /**
     * operationName is not in the insert array, while roomName is.
     */
    public String operationName;                                             // オペレーション名
    public String roomName;                                                  // ルーム名


    @Override
    public Object[] getInsertValues() {
        // Unset boxed ids such as roomId go in as null, while readingFlg is a primitive and cannot
        // be null.
        return new Object[]{
                pushMessageId,
                operationId,
                pushSendLoginId,
                pushSendDate,
                pushMessage,
                readingFlg,
                roomId,
                roomName
        };
    }

    @Override
    public String[] getKeyValues() {
        // A null pushMessageId gives {"null"}.
        return new String[]{ "" + pushMessageId};
    }
}
