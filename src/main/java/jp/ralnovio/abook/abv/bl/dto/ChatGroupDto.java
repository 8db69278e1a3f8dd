/*
 * Holds one chat group row, plus a path, a delete flag and a member list that are used only in
 * memory.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.ArrayList;

/**
 * チャットのグループ（m_chat_group）
 */
public class ChatGroupDto extends AbstractDto {
	public Integer groupId;							// グループID（主キー）
	public int parentGroupId;						// 親グループID
	public String groupName;						// グループ名
	public String favoriteRegisterDate;				// お気に入り登録日時

	// no column values
	public String groupPath;						// グループパス
	public int delFlg;								// 削除フラグ
	public ArrayList<ShopMemberDto> groupMembers;	// グループのメンバー

	@Override
	public Object[] getInsertValues() {
		// Only the id, parent id and name are written. favoriteRegisterDate is not part of the
		// insert.
		return new Object[] {
				groupId,
				parentGroupId,
				groupName
		};
	}

	@Override
	public String[] getKeyValues() {
		// groupId is an Integer, so a null id becomes the text "null" here.
		return new String[] {
				"" + groupId
		};
	}
}
