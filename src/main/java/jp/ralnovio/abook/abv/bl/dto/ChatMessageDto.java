/*
 * Holds one chat message: the stored columns, plus sender display data (profile URL, name, self
 * flag) that none of the three arrays include. The insert array puts chatMessageId first, and the
 * update array repeats the same columns with chatMessageId moved to the end.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * 通報できます。チャットメッセージリスト
 *
 */
public class ChatMessageDto extends AbstractDto {
    //column
	public Integer chatMessageId;       // チャットメッセージID(主キー)
	public Integer chatRoomId;          // チャットルームID
	public Integer shopMemberId;        // 参加したユーザーのメンバーID
	public String loginId;              // 参加したユーザーログイン名
	public String message;              // メッセージ
	public Integer messageType;         // メッセージタイプ (5:システムでパッシング, 1:チャットメッセージ, 2:イメージメッセージ, 3:PDFコンテンツメッセージ,　4:ePubコンテンツメッセージ)
    public String imageName;            // メッセージの添付ファイル名 (ファイル名)
	public String downloadFileName;     // サーバーに添付ファイルダウンロード名
	public String savePath;             // 添付ファイル保存場所
	public String insertDate;           // メッセージの挿入時間 (メッセージ作成時間)
	public Integer unreadCount;         // 既読・未読数

    //no column
	public String profileUrl;           // メッセージを送信したユーザーのプロフィール写真保存場所
	public String shopMemberName;       // メッセージを送信したユーザーの名前
	/**
	 * This is an Integer, so it stays null until set; per its comment only 0 and 1 are meaningful.
	 */
	public Integer selfFlg;             // メッセージの送信者かどうかを判別 (0:it's not myself, 1:it's myself)

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            	chatMessageId,
            	chatRoomId,
            	shopMemberId,
            	loginId,
            	message,
            	messageType,
            	imageName,
            	downloadFileName,
            	savePath,
            	insertDate,
            	unreadCount
        };
    }

    /**
     * Same eleven values as the insert array, reordered so that the key is the last element;
     * anything that reads this array by position depends on that order.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
            	chatRoomId,
            	shopMemberId,
            	loginId,
            	message,
            	messageType,
            	imageName,
            	downloadFileName,
            	savePath,
            	insertDate,
            	unreadCount,
            	chatMessageId
        };
    }

    @Override
    public String[] getKeyValues() {
        // The key is the message id as text: 57 gives {"57"} and null gives {"null"}.
        return new String[]{
                "" + chatMessageId
        };
    }
}
