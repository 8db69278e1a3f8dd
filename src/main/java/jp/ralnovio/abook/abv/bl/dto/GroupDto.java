/*
 * Holds one group in a hierarchy, with its level and a flag for the user's own groups, plus
 * display-only counts.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * グループ（m_group）
 */
public class GroupDto extends AbstractDto {
	public int groupRelationId;			// グループ関連ID（主キー）
	public int groupId;					// グループID
	public int parentGroupId;			// 親グループID
	public String groupName;			// グループ名
	public String groupPath;			// グループパス
	public int groupLevel;				// グループの階層
	public boolean userGroupFlg;		// ユーザの所属グループの場合true

	// no column values
	public int contentCount;			// コンテンツ数
	public String displayCount;			// 表示用のコンテンツ数

	public GroupDto() {
	}

	/**
	 * groupLevel arrives as a short and widens to int. groupRelationId and groupPath are left
	 * unset.
	 */
	public GroupDto(int groupId, String groupName, short groupLevel, int parentGroupId, boolean userGroupFlg) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupLevel = groupLevel;
		this.parentGroupId = parentGroupId;
		this.userGroupFlg = userGroupFlg;
	}

	@Override
	public Object[] getInsertValues() {
		// groupRelationId is not written, and userGroupFlg is bound as a boolean after the level.
		return new Object[] {
				groupId,
				parentGroupId,
				groupName,
				groupPath,
				groupLevel,
				userGroupFlg
		};
	}

	/**
	 * グループID、親グループID、グループの階層の順
	 */
	@Override
	public String[] getKeyValues() {
		// The key has three parts, each bound as text, so a level of 2 becomes "2".
		return new String[] {
				"" + groupId,
				"" + parentGroupId,
				"" + groupLevel
		};
	}
}
