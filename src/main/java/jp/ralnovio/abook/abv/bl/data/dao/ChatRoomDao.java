/*
 * Reads and writes the local chat room tables t_chat_room and r_chat_room_shop_member, turning
 * each result row into a ChatRoomDto through convert. The list queries join each room to its
 * latest message and hide rooms whose view_flg is 1. insertChatRoom(List) keeps the local copy in
 * step with a received room list inside one transaction: it upserts each room, replaces its member
 * links, then deletes rooms whose ids were not in the list. deleteChatRoom clears both tables
 * together.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ChatRoomDao extends AbstractCommunicationDao {

	ChatRoomDao() {}

	@Override
	protected ChatRoomDto convert(Cursor cursor) {
		ChatRoomDto dto = new ChatRoomDto();
		int columnIndex;

		columnIndex = cursor.getColumnIndex("chat_room_id");
		if (columnIndex != -1) {
			dto.chatRoomId = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("chat_room_name");
		if (columnIndex != -1) {
			dto.chatRoomName = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("type");
		if (columnIndex != -1) {
			dto.type = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("unread_count");
		if (columnIndex != -1) {
			dto.unreadCount = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("user_count");
		if (columnIndex != -1) {
			dto.userCount = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("view_flg");
		if (columnIndex != -1) {
			dto.viewFlg = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("favorite_register_date");
		if (columnIndex != -1) {
			dto.favoriteRegisterDate = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("message");
		if (columnIndex != -1) {
			dto.message = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("message_type");
		if (columnIndex != -1) {
			dto.messageType = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("insert_date");
		if (columnIndex != -1) {
			dto.insertDate = cursor.getString(columnIndex);
		}
        return dto;
	}

	/**
	 * Returns the visible rooms of one type. The coalesce calls give '' or 0 in place of null for
	 * rooms with no messages or missing counts. Rooms with unread messages sort first, then newer
	 * latest messages first. For example, room A (unread 0, last message 10:00) and room B (unread
	 * 3, last message 09:00) come out as B, then A.
	 */
	public List<ChatRoomDto> getAllChatRoom(Integer type) {
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ");
		sb.append("      cr.chat_room_id ");
		sb.append("      ,cr.chat_room_name ");
		sb.append("      ,cr.type ");
		sb.append("      ,coalesce (cr.favorite_register_date,'') favorite_register_date");
		sb.append("      ,coalesce (cr.unread_count,0) unread_count");
		sb.append("      ,coalesce (cm.message,'') message");
		sb.append("      ,coalesce (cm.message_type,0) message_type");
		sb.append("      ,coalesce (cm.insert_date,'') insert_date");
		sb.append("      ,coalesce (cr.user_count,0) user_count ");
		sb.append(" FROM ");
		sb.append("      t_chat_room AS cr ");
		sb.append(" LEFT JOIN ");
		// Groups messages per room and takes max(insert_date). SQLite fills the bare message and
		// message_type columns of such a single-max aggregate from the row that holds the maximum,
		// so they belong to the latest message.
		sb.append("      ( SELECT max(insert_date) insert_date, message, message_type, chat_room_id FROM t_chat_message GROUP BY chat_room_id ) AS cm ");
		sb.append("   ON cr.chat_room_id = cm.chat_room_id ");
		sb.append(" WHERE cr.type =? ");
		sb.append(" AND (cr.view_flg IS null OR cr.view_flg != 1 )");
		sb.append(" GROUP BY cr.chat_room_id ");
		sb.append(" ORDER BY CASE WHEN unread_count = 0 THEN 0 ELSE 1 END DESC, cm.insert_date DESC ");
		return rawQueryGetDtoList(sb.toString(), new String[] { type + "" }, ChatRoomDto.class);
	}

	public ChatRoomDto getChatRoom(Integer chatRoomId) {
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ");
		sb.append("      cr.chat_room_id ");
		sb.append("      ,cr.chat_room_name ");
		sb.append("      ,cr.type ");
		sb.append(" FROM ");
		sb.append("      t_chat_room AS cr ");
		sb.append(" WHERE cr.chat_room_id =? ");
		return rawQueryGetDto(sb.toString(), new String[] { chatRoomId + "" }, ChatRoomDto.class);
	}

	/**
	 * Each keyword becomes its own LIKE '%key%' clause and the clauses are joined with AND, so a
	 * room name must contain every keyword. For example, ["sales","tokyo"] matches "tokyo sales
	 * room" but not "sales room". Unlike getAllChatRoom, there is no type filter.
	 */
	public List<ChatRoomDto> getAllChatRoombyKeyword(String[] keyword) {
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ");
		sb.append("      cr.chat_room_id ");
		sb.append("      ,cr.chat_room_name ");
		sb.append("      ,cr.type ");
		sb.append("      ,coalesce (cr.favorite_register_date,'') favorite_register_date");
		sb.append("      ,coalesce (cr.unread_count,0) unread_count");
		sb.append("      ,coalesce (cm.message,'') message");
		sb.append("      ,coalesce (cm.message_type,0) message_type");
		sb.append("      ,coalesce (cm.insert_date,'') insert_date");
		sb.append("      ,coalesce (cr.user_count,0) user_count ");
		sb.append(" FROM ");
		sb.append("      t_chat_room AS cr ");
		sb.append(" LEFT JOIN ");
		sb.append("      ( SELECT max(insert_date) insert_date, message, message_type, chat_room_id FROM t_chat_message GROUP BY chat_room_id ) AS cm ");
		sb.append("   ON cr.chat_room_id = cm.chat_room_id ");
		sb.append("  LEFT JOIN r_chat_room_shop_member rcrsm ");
		sb.append("   ON cr.chat_room_id = rcrsm.chat_room_id ");
		// Because this inner join follows the left join, rooms with no member link to an existing
		// m_shop_member row drop out. GROUP BY chat_room_id then collapses the one-row-per-member
		// join back to one row per room.
		sb.append("  INNER JOIN m_shop_member sm ");
		sb.append("   ON rcrsm.shop_member_id = sm.shop_member_id ");
		sb.append(" WHERE ");

		List<String> keywordParams = new ArrayList<String>();
		List<String> keywordArgs = new ArrayList<String>();
		for(String key : keyword) {
			keywordParams.add("( cr.chat_room_name LIKE  ? )");
			keywordArgs.add("%" + key + "%");
		}

		sb.append(StringUtil.join(" AND ", keywordParams));

		sb.append(" AND (cr.view_flg IS null OR cr.view_flg != 1 )");
		sb.append(" GROUP BY cr.chat_room_id ");
		sb.append(" ORDER BY CASE WHEN unread_count = 0 THEN 0 ELSE 1 END DESC, cm.insert_date DESC ");
		return rawQueryGetDtoList(sb.toString(), keywordArgs.toArray(new String[0]), ChatRoomDto.class);
	}

	public ChatRoomDto getFavoriteChatRoom() {
		return rawQueryGetDto("select * from t_chat_room where favorite_register_date is NOT NULL", null, ChatRoomDto.class);
	}

	public ChatRoomDto getNotFavoriteChatRoom() {
		return rawQueryGetDto("select * from t_chat_room where favorite_register_date is NULL", null, ChatRoomDto.class);
	}

	/**
	 * Upserts by chat_room_id through "insert or replace". The six placeholders are filled from
	 * getInsertValues in the listed column order, and the seventh value, view_flg, is built into
	 * the SQL.
	 */
	public void insertChatRoom(ChatRoomDto dto) {
		Integer chatRoomId = dto.chatRoomId;
		// With no unread messages, the room's current view_flg is read back by subselect, so a
		// hidden room stays hidden after the replace. A new room gets NULL, which the list queries
		// treat as visible.
		if(dto.unreadCount==0){
			insert("insert or replace into t_chat_room (chat_room_id, chat_room_name, type, unread_count, user_count, favorite_register_date, view_flg)"+
				" values (?,?,?,?,?,?, " +
					"(select view_flg from t_chat_room where chat_room_id =" + chatRoomId + ")" +
				")", dto.getInsertValues());
			} else {
				// 未読がある場合は表示フラグを0に戻す
				insert("insert or replace into t_chat_room (chat_room_id, chat_room_name, type, unread_count, user_count, favorite_register_date, view_flg)"+
					" values (?,?,?,?,?,?,0)", dto.getInsertValues());
			}
	}

	public void updateChatRoomName(String chatRoomName, Integer chatRoomId) {
		update("update t_chat_room set chat_room_name = ? where chat_room_id = ?",
			new Object[] { chatRoomName, chatRoomId });
	}

	/**
	 * A value of 1 hides the room from getAllChatRoom and getAllChatRoombyKeyword. NULL or any
	 * other value shows it.
	 */
	public void changeRoomViewFlg(Integer chatRoomId, Integer viewFlg) {
		update("update t_chat_room set view_flg = ? where chat_room_id = ?",
			new Object[] { viewFlg, chatRoomId });
	}

	/**
	 * Each room is handled in a fixed order: upsert the room, delete its member links, then insert
	 * the new ones, so its link set is replaced and not merged. Any exception rolls back every
	 * change in the batch and is rethrown unchecked.
	 */
	public void insertChatRoom(List<ChatRoomDto> chatRoomList) {
		try {
			beginTransaction();
			ArrayList<Integer> chatRoomIdList = new ArrayList<Integer>();
			for(ChatRoomDto dto : chatRoomList) {
				chatRoomIdList.add(dto.chatRoomId);
				insertChatRoom(dto);
				deleteChatRoomUsers(dto.chatRoomId);
				insertChatRoomUsers(dto.attendUsers, dto.chatRoomId);
			}
			// リストにないルームをローカルから削除する
			update("delete from t_chat_room where chat_room_id NOT IN (" + StringUtil.join(" , ", chatRoomIdList) + ")", null);
			commit();
		}catch(Exception e) {
			rollback();
			Logger.e("insertChatRoomList failed.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a single multi-row VALUES statement. For example, room 5 with users [1, 2] gives
	 * "values (5, 1), (5, 2)". A null or empty list returns before any SQL runs, because VALUES
	 * needs at least one row.
	 */
	public void insertChatRoomUsers(List<Integer> userIds, Integer chatRoomId) {
		if(CollectionUtil.isEmpty(userIds)) {
			return;
		}
		ArrayList<String> params = new ArrayList<String>();
		for(Integer userId : userIds) {
			params.add("(" + chatRoomId + ", " + userId + ")");
		}

		insert("insert or replace into r_chat_room_shop_member (chat_room_id, shop_member_id) values " + StringUtil.join(", ", params), new Object[0]);
	}

	public void deleteChatRoomUsers(Integer chatRoomId) {
		update("delete from r_chat_room_shop_member where chat_room_id = ?", new Integer[] { chatRoomId });
	}

	/**
	 * Returns true only if a row with this id existed and was updated. Unlike insertChatRoom, it
	 * leaves view_flg untouched. getUpdateValues must supply the five set values followed by the
	 * id.
	 */
	public boolean updateChatRoom(ChatRoomDto chatRoomDto) {
		long count = update("update t_chat_room set chat_room_name=?, type=?, unread_count=?, user_count=?, favorite_register_date=? where chat_room_id=?",
			chatRoomDto.getUpdateValues());
		return count > 0;
	}

	/**
	 * Member links are cleared first, then the rooms, in one transaction, so a failure leaves both
	 * tables as they were.
	 */
	public void deleteChatRoom() {
		try {
			beginTransaction();
			delete("r_chat_room_shop_member",null,null);
			delete("t_chat_room", null, null);
			commit();
		} catch(Exception e) {
			rollback();
			Logger.e("deleteChatRoom failed.", e);
			throw new RuntimeException(e);
		}
	}
}
