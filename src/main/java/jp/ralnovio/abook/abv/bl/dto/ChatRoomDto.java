package jp.ralnovio.abook.abv.bl.dto;

import java.util.ArrayList;

/**
 * チャットルームの情報リスト
 * 2次元リストはグループチャットのみ利用
 * 最初リスト要素は、既読・未読メッセージ数に利用されます。
 * [Example]
 * attendUsers[0] = 既読・未読のためのルームID
 * attendUsers[1] = ルーム参加ユーザーのうちの1人ID
 * attendUsers[2] = ルーム参加ユーザーのうちの1人ID
 * ...
 */
public class ChatRoomDto extends AbstractDto {
    // Column values
    public Integer chatRoomId;														// チャットルームID(主キー)
    public String chatRoomName;														// ルーム名
    public Integer type;															// ルームタイプ(1:ペアチャット(1:1), 2:グループチャット(1:N))
    public String insertDate;														// チャットルームの挿入時間 (ルーム作成時間)
    public String message;															// 最後のチャットメッセージ
    public Integer messageType;														// 最後のメッセージタイプ (5:システムでパッシング, 1:チャットメッセージ, 2:イメージメッセージ, 3:PDFコンテンツメッセージ)
    public Integer viewFlg;															// 可視性(0:非表示, 1:可視)
    public String favoriteRegisterDate = "";										// お気に入り登録、または最後の訪問時間
    public Integer unreadCount = 0;													// 未読メッセージ数
    public Integer userCount;														// 参加したユーザー数
    //no column values
    public ArrayList<Integer> attendUsers;											// 1次元リスト - 既読・未読メッセージ数はできます。ルームIDをattendUsers[0]に入れてください。											// 2次元リスト - グループチャットのみ利用。個別チャットの時にnullに維持してください。
    public ChatMessageDto lastMessageInfo;                                          // ソートのためのメッセージ情報

    @Override
    public Object[] getInsertValues() {
        // attendUsers and lastMessageInfo are not stored; unreadCount defaults to 0 and
        // favoriteRegisterDate to "".
        return new Object[]{
        	chatRoomId,
            chatRoomName,
            type,
            unreadCount,
            userCount,
            favoriteRegisterDate
        };
    }

    @Override
    public Object[] getUpdateValues() {
        // favoriteRegisterDate is first here, unlike the insert order; chatRoomId comes last as
        // the key.
        return new Object[]{
            favoriteRegisterDate,
            chatRoomName,
            type,
            unreadCount,
            userCount,
            chatRoomId
        };
    }

    @Override
    public String[] getKeyValues() {
        // A null chatRoomId yields the key "null".
        return new String[]{"" + chatRoomId};
    }
}
