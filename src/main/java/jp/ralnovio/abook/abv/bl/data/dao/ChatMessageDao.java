/*
 * Stores and queries chat messages in t_chat_message, joining m_shop_member to add each sender's
 * name, profile URL and self flag. convert copies only the columns present in a row into a
 * ChatMessageDto, so the joined reads and any narrower query can share it. Room reads page through
 * messages newest first in blocks of MESSAGE_PAGING_SIZE, using a message id as the boundary for
 * older pages, and the search method filters text messages by keywords and senders. The write
 * methods insert or replace messages, update one message, reset a room's unread counts, or clear
 * the whole table.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.adf.util.StringUtil;

public class ChatMessageDao extends AbstractCommunicationDao {

    ChatMessageDao() {
    }

    @Override
    protected ChatMessageDto convert(Cursor cursor) {

        ChatMessageDto dto = new ChatMessageDto();
        int idx;

        idx = cursor.getColumnIndex("chat_message_id");
        if (idx != -1) {
            dto.chatMessageId = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("chat_room_id");
        if (idx != -1) {
            dto.chatRoomId = cursor.getInt(idx);
        }
        
        idx = cursor.getColumnIndex("shop_member_id");
        if(idx != -1) {
        	dto.shopMemberId = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("login_id");
        if(idx != -1) {
        	dto.loginId = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("message");
        if (idx != -1) {
        	dto.message = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("message_type");
        if(idx != -1) {
        	dto.messageType = cursor.getInt(idx);
        }
        
        idx = cursor.getColumnIndex("image_name");
        if(idx != -1) {
        	dto.imageName = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("download_file_name");
        if(idx != -1) {
        	dto.downloadFileName = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("save_path");
        if(idx != -1) {
        	dto.savePath = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("insert_date");
        if(idx != -1) {
        	dto.insertDate = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("shop_member_name");
        if(idx != -1) {
        	dto.shopMemberName = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("profile_url");
        if(idx != -1) {
        	dto.profileUrl = cursor.getString(idx);
        }
        
        idx = cursor.getColumnIndex("self_flg");
        if(idx != -1) {
        	dto.selfFlg = cursor.getInt(idx);
        }
        
        idx = cursor.getColumnIndex("unread_count");
        if(idx != -1) {
        	dto.unreadCount = cursor.getInt(idx);
        }
        return dto;
    }

    /**
     * チャットルーム内のメッセージ一覧の表示
     * @param ChatRoomId
     * @return
     */
    public List<ChatMessageDto> getChatMessage(int ChatRoomId) {
        // Returns the newest MESSAGE_PAGING_SIZE messages of the room, newest first. The inner
        // join drops any message whose sender has no m_shop_member row.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT ")
                .append("      cm.chat_message_id ")
                .append("      ,cm.chat_room_id ")
                .append("      ,cm.shop_member_id ")
                .append("      ,cm.login_id ")
                .append("      ,cm.message ")
                .append("      ,cm.message_type ")
                .append("      ,cm.image_name ")
                .append("      ,cm.download_file_name ")
                .append("      ,cm.save_path ")
                .append("      ,cm.insert_date ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url ")
                .append("      ,sm.self_flg ")
                .append("      ,cm.unread_count ")
                .append(" FROM ")
                .append("      t_chat_message AS cm ")
                .append(" INNER JOIN ")
                .append("      m_shop_member AS sm ")
                .append("   ON cm.shop_member_id = sm.shop_member_id ")
                .append(" WHERE cm.chat_room_id = ? ")
                .append(" ORDER BY cm.insert_date DESC ")
                .append(" LIMIT " + ABookCommConstants.SIZE.MESSAGE_PAGING_SIZE);

        return rawQueryGetDtoList(sb.toString(), new String[] {ChatRoomId + ""}, ChatMessageDto.class);
    }

    /**
     * チャットルーム内で、指定したメッセージIDより小さいIDのメッセージを
     * 登録日時の降順で取得する。
     *
     * @param chatroomId
     * @param messageId
     * @return
     */
    public List<ChatMessageDto> getChatMessageFromMessageId(int chatroomId, String messageId) {
        // Gives the next older page: pass the smallest chat_message_id shown so far. Rows are
        // filtered by id but ordered by insert_date, so pages line up only where ids grow along
        // with insert time. messageId is bound as text.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT ")
                .append("      cm.chat_message_id ")
                .append("      ,cm.chat_room_id ")
                .append("      ,cm.shop_member_id ")
                .append("      ,cm.login_id ")
                .append("      ,cm.message ")
                .append("      ,cm.message_type ")
                .append("      ,cm.image_name ")
                .append("      ,cm.download_file_name ")
                .append("      ,cm.save_path ")
                .append("      ,cm.insert_date ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url ")
                .append("      ,sm.self_flg ")
                .append("      ,cm.unread_count ")
                .append(" FROM ")
                .append("      t_chat_message AS cm ")
                .append(" INNER JOIN ")
                .append("      m_shop_member AS sm ")
                .append("   ON cm.shop_member_id = sm.shop_member_id ")
                .append(" WHERE cm.chat_room_id = ? ")
                .append(" AND cm.chat_message_id < ? ")
                .append(" ORDER BY cm.insert_date DESC ")
                .append(" LIMIT " + ABookCommConstants.SIZE.MESSAGE_PAGING_SIZE);

        return rawQueryGetDtoList(sb.toString(), new String[] {""+ chatroomId, ""+ messageId}, ChatMessageDto.class);
    }
    
    /**
     * ルームID、メンバーID、キーワードごとに検索
     * @param chatroomId
     * @param words
     * @param shopmemberId
     * @return
     */
    public List<ChatMessageDto> searchChatMessage(int chatroomId, String[] words, String shopmemberId) {
    	// Searches only rows with message_type 0. Each non-empty word becomes a LIKE clause with
    	// quotes doubled, and the clauses are joined with AND, so a message must contain every
    	// word. When no word remains, no keyword filter is added.
    	StringBuffer sql = new StringBuffer();
    	sql.append(" SELECT ")
                .append("      cm.chat_message_id ")
                .append("      ,cm.chat_room_id ")
                .append("      ,cm.shop_member_id ")
                .append("      ,cm.login_id ")
                .append("      ,cm.message ")
                .append("      ,cm.message_type ")
                .append("      ,cm.image_name ")
                .append("      ,cm.download_file_name ")
                .append("      ,cm.save_path ")
                .append("      ,cm.insert_date ")
                .append("      ,sm.shop_member_name ")
                .append("      ,sm.profile_url ")
                .append("      ,sm.self_flg ")
                .append("      ,cm.unread_count ")
                .append(" FROM ")
                .append("      t_chat_message AS cm ")
                .append(" INNER JOIN ")
                .append("      m_shop_member AS sm ")
                .append("   ON cm.shop_member_id = sm.shop_member_id ")
                .append(" WHERE cm.message_type = 0 ");

            // 引数パラメーター
            List<String> conditions = new ArrayList<String>();

            // '%キーワード%'の形にし条件リストへ追加
            for (String word : words) {
                if (!StringUtil.isNullOrEmpty(word)) {
                    conditions.add("cm.message LIKE  " + "'%" + word.replace("'", "''") + "%'");
                }
            }

            // キーワード条件句セット
            String wordSql = StringUtil.join(" AND ", conditions);
            if (!StringUtil.isNullOrEmpty(wordSql) ) {
            	sql.append("AND (" + wordSql + ")");
            }

            // args must be filled in placeholder order: any member ids first, then the room id
            // last, matching their positions in the SQL.
            List<String> args = new ArrayList<String>();

            // 検索対象メンバーの条件句セット
            if (!StringUtil.isNullOrEmpty(shopmemberId) ) {
                // shopmemberId is a comma-separated list; each part is trimmed and bound to its
                // own placeholder. For example, "3, 7" gives IN (?,?) with the args "3" and "7".
                List<String> placeholders = new ArrayList<String>();
                for (String memberId : shopmemberId.split(",")) {
                    placeholders.add("?");
                    args.add(memberId.trim());
                }
        	sql.append("   AND cm.shop_member_id IN (" + StringUtil.join(",", placeholders) + ") ");
            }
            
            sql.append("AND cm.chat_room_id = ? ");
            // There is no LIMIT here, so a search returns every match in the room.
            sql.append("ORDER BY cm.insert_date DESC ");
            args.add(chatroomId + "");
            
            return rawQueryGetDtoList(sql.toString(), args.toArray(new String[args.size()]), ChatMessageDto.class);

    }
    

    public void insertChatMessage(ChatMessageDto dto) {
        // OR REPLACE overwrites a row that conflicts on a unique key instead of failing.
        // getInsertValues must supply eleven values in the listed column order. This method opens
        // no transaction of its own.
        String sql = "INSERT OR replace INTO t_chat_message (chat_message_id, chat_room_id, shop_member_id, login_id, message, message_type, image_name, download_file_name, save_path, insert_date, unread_count) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

        insert(sql, dto.getInsertValues());
    }

    /**
     * Wraps the single-row inserts in one transaction, so a failing message rolls back the whole
     * batch.
     */
    public void insertChatMessage(List<ChatMessageDto> chatMessage) {
        try {
            beginTransaction();

            for (ChatMessageDto message : chatMessage) {
                insertChatMessage(message);
            }

            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("insertChatRoomList failed.", e);
            throw new RuntimeException(e);
        }
    }
    
    public boolean updateChatMessage(ChatMessageDto dto) {
    	// getUpdateValues must give the ten SET values in order, followed by chat_message_id. The
    	// method returns true only when the update reports more than zero affected rows.
    	String sql = "UPDATE t_chat_message SET chat_room_id=?, shop_member_id=?, login_id=?,message=?, message_type=?, image_name=?, download_file_name=?, save_path=?, insert_date=?, unread_count=? WHERE chat_message_id=?";
    	
    	return update(sql, dto.getUpdateValues()) > 0;
    }
    
    /**
     * 引数messageList　の未読者数をmessageListの値に更新、
     * その他を未読者数0に。
     * 
     * @param messageList
     */
    public void updatUnreadCount(List<ChatMessageDto> messageList, String chatroomId) {
        // The room-wide reset must run before the per-message writes, or it would overwrite them.
        // For example, a room with messages 1, 2 and 3 and a list holding message 2 with count 4
        // ends as 0, 4, 0. Listed messages are matched by id alone and are not checked against
        // chatroomId.
        beginTransaction();
	    
	    // 1. 対象roomのUnreadCountを0で。
	    String sql = "UPDATE t_chat_message SET unread_count = 0 WHERE chat_room_id=?";
	    update(sql, new String[] {chatroomId+ ""});
	    
	    // 2. 引数のメッセージのUnReadCountのみを上書き
	    String sql2 = "UPDATE t_chat_message SET unread_count = ? WHERE chat_message_id=?";
	    for(ChatMessageDto message : messageList) {
	        update(sql2, new String[] {message.unreadCount + "", message.chatMessageId + ""});
	    }
	    
	    commit();
    }

    public void deleteChatMessage() {
        // Clears every message inside one transaction; the group and member tables are left alone.
        try {
            //トランザクション開始
            beginTransaction();

            //t_chat_messageテーブルデータ削除
            delete("t_chat_message", null, null);

            //コミット
            commit();

        } catch (Exception e) {
            rollback();
            Logger.e("deleteChatMessage failed.", e);
            throw new RuntimeException(e);

        }
    }
}
