/*
 * Maintains the m_group category tree and the links between categories and contents in
 * r_content_group. Each category row stores a group_path made of slash-joined group ids from the
 * top down. The path is built from the parent row's stored path when a row is inserted or updated,
 * and the count query uses prefix LIKE matches on it to reach every descendant. Insert, update and
 * delete each run in their own transaction and roll back, then rethrow as RuntimeException, on any
 * failure. Deleting a category first unlinks its contents or moves them to a root category, and
 * only then removes the row.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.SearchDivisionType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.GroupDto;
import jp.ralnovio.adf.util.NumericUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * m_group テーブルを操作します。
 */
public class GroupDao extends AbstractDao {

	/**
	 * Tag for the verbose log lines that print the generated SQL.
	 */
	private final static String TAG = "GroupDao";

	/**
	 * Chooses which SQL shape generateGetGroupsQuery builds.
	 */
	private static enum QueryType {
		/** すべてのカテゴリを取得(コンテンツ数は取得しない) */
		GetAllGroups,
		/** ルートカテゴリを取得 */
		GetRootGroups,
		/** 子カテゴリを取得 */
		GetGroups,
	};

	GroupDao() {}

	@Override
	protected GroupDto convert(Cursor cursor) {
		GroupDto dto = new GroupDto();

		int idx = 0;
		if((idx = cursor.getColumnIndex("group_relation_id")) != -1) {
			dto.groupRelationId = cursor.getInt(idx);
		}
		if((idx = cursor.getColumnIndex("group_id")) != -1) {
			dto.groupId = cursor.getInt(idx);
		}
		if((idx = cursor.getColumnIndex("parent_group_id")) != -1) {
			dto.parentGroupId = cursor.getInt(idx);
		}
		if((idx = cursor.getColumnIndex("group_level")) != -1) {
			dto.groupLevel = cursor.getInt(idx);
		}
		if((idx = cursor.getColumnIndex("group_name")) != -1) {
			dto.groupName = cursor.getString(idx);
		}
		if((idx = cursor.getColumnIndex("content_count")) != -1) {
			dto.contentCount = cursor.getInt(idx);
		}
		if((idx = cursor.getColumnIndex("display_count")) != -1) {
			dto.displayCount = cursor.getString(idx);
		}
		if((idx = cursor.getColumnIndex("group_path")) != -1) {
			dto.groupPath = cursor.getString(idx);
		}
		if((idx = cursor.getColumnIndex("user_group_flg")) != -1) {
			dto.userGroupFlg = toBool(cursor.getInt(idx));
		}

		return dto;
	}

	/**
	 * すべてのカテゴリを取得します。（コンテンツ数なし）
	 * @return GroupDto のリスト
	 */
	public List<GroupDto> getAllGroups() {
		// The GetAllGroups branch ignores every other argument and reports content_count as a
		// constant 0.
		String sql = generateGetGroupsQuery(QueryType.GetAllGroups, null, null, null, null, null, /*serverSearched=*/false);

		return rawQueryGetDtoList(sql, null, GroupDto.class);
	}

	/**
	 * コンテンツの所属カテゴリを取得します。
	 * @param contentId		対象コンテンツID
	 * @return GroupDto のリスト
	 */
	public List<GroupDto> getExistContentGroup(long contentId) {

		StringBuffer sb = new StringBuffer();
		// The content id is written into the SQL text, and the result holds each category the
		// content is linked to, ordered by group_id.
		sb.append("select * from m_group where group_relation_id in ");
		sb.append("(select group_relation_id from r_content_group where content_id = ");
		sb.append(contentId);
		sb.append(")");
		sb.append(" order by group_id");

		String sql = sb.toString();

		return rawQueryGetDtoList(sql, null, GroupDto.class);
	}

	/**
	 * 取得対象カテゴリを取得する SQL を生成します。
	 * @param queryType				SQL種別
	 * @param groupRelationIds		対象カテゴリリレーションIDのリスト
	 * @param parentGroupIds		対象親カテゴリIDのリスト
	 * @param downloaded			ダウンロード済コンテンツの場合 true、未ダウンロードコンテンツの場合 false 、両方を対象にする場合は null を指定します。
	 * @param searchText			検索テキスト
	 * @param searchDivisionType	検索分類
	 * @param serverSearched		サーバーサイド検索の場合 true、そうでない場合 false
	 * @return 取得対象カテゴリを取得する SQL
	 */
	private String generateGetGroupsQuery(QueryType queryType,
			int[] groupRelationIds, int[] parentGroupIds, Boolean downloaded,
			String searchText, SearchDivisionType searchDivisionType, boolean serverSearched) {

		StringBuffer sb = new StringBuffer();

		// GetGroups nests three levels. T1 pairs each category mg1 that has linked contents with
		// every category mg2 whose path is a prefix of mg1's path, which includes mg1 itself, and
		// counts contents per pair. The middle level sums those counts per mg2. The outer level
		// keeps only rows at or just below the selected categories.
		switch(queryType) {

		case GetAllGroups:
			sb.append(" SELECT mg.group_id AS group_id ");
			sb.append("      , mg.group_relation_id AS group_relation_id ");
			sb.append("      , mg.group_level AS group_level ");
			sb.append("      , mg.parent_group_id AS parent_group_id ");
			sb.append("      , mg.group_name AS group_name ");
			sb.append("      , 0 AS content_count ");
			sb.append("   FROM m_group AS mg ");

			break;

		case GetGroups:
		{
			sb.append(" SELECT A.* FROM ( ");

			sb.append(" SELECT T1.group_relation_id ");
			sb.append("      , T1.group_id ");
			sb.append("      , T1.parent_group_id ");
			sb.append("      , T1.group_level ");
			sb.append("      , T1.group_name ");
			sb.append("      , T1.group_path ");
			sb.append("      , SUM(T1.content_count) AS content_count ");
			// With a direct count of 3 and a child count of 5, display_count is " (3/8) ". With a
			// child count of 0, it is " (3) ".
			sb.append("      , CASE WHEN SUM(T1.child_content_count) = 0 THEN ' (' || SUM(T1.content_count) || ') ' ");
			sb.append("             ELSE ' (' || SUM(T1.content_count) || '/' || (SUM(T1.content_count) + SUM(T1.child_content_count)) || ') ' ");
			sb.append("         END AS display_count ");
			sb.append("   FROM ( ");
			sb.append("                 SELECT mg2.group_relation_id ");
			sb.append("                      , mg2.group_id ");
			sb.append("                      , mg2.parent_group_id ");
			sb.append("                      , mg2.group_level ");
			sb.append("                      , mg2.group_name ");
			sb.append("                      , mg2.group_path ");

			// content_count = 選択中のカテゴリ（group_relation_id）に紐づく（ 所属してる）コンテンツ数
			// child_content_count = 選択中のカテゴリ配下にある子カテゴリ（group_relation_id）に紐づくコンテンツ数
			if (serverSearched) {
				// A content is counted as content_count when it belongs to mg2 itself and as
				// child_content_count when it belongs to a descendant. COUNT over the left-joined
				// tcss column skips contents missing from t_content_server_searched.
				sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN COUNT(tcss.content_id) ");
				sb.append("                             ELSE 0 ");
				sb.append("                         END AS content_count ");
				sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN 0 ");
				sb.append("                             ELSE COUNT(tcss.content_id) ");
				sb.append("                         END AS child_content_count ");
			} else {
				// 分類が指定されていれば、分類ごとに件数確認
				if (searchDivisionType != null && !StringUtil.isNullOrWhiteSpace(searchText)) {
					switch (searchDivisionType) {
					case Title:
						sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN COUNT(tc2.content_id) ");
						sb.append("                             ELSE 0 ");
						sb.append("                         END AS content_count ");
						sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN 0 ");
						sb.append("                             ELSE COUNT(tc2.content_id) ");
						sb.append("                         END AS child_content_count ");
						break;
					case Tag:
						sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN COUNT(tct.content_id) ");
						sb.append("                             ELSE 0 ");
						sb.append("                         END AS content_count ");
						sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN 0 ");
						sb.append("                             ELSE COUNT(tct.content_id) ");
						sb.append("                         END AS child_content_count  ");
						break;
					case FullText:
						sb.append("                        , CASE WHEN mg2.group_id = mg1.group_id THEN COUNT(tcp.content_id) ");
						sb.append("                             ELSE 0 ");
						sb.append("                         END AS content_count ");
						sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN 0 ");
						sb.append("                             ELSE COUNT(tcp.content_id) ");
						sb.append("                         END AS child_content_count ");
						break;
					default:
						break;
					}
				} else {
					sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN COUNT(rcg.content_id) ");
					sb.append("                             ELSE 0 ");
					sb.append("                         END AS content_count ");
					sb.append("                      , CASE WHEN mg2.group_id = mg1.group_id THEN 0 ");
					sb.append("                             ELSE COUNT(rcg.content_id) ");
					sb.append("                         END AS child_content_count ");
				}
			}
			sb.append("                   FROM m_group AS mg1 ");
			sb.append("                  INNER JOIN m_group AS mg2 ");
			// The prefix match credits each content to all ancestors of its category. For example,
			// mg1 with path "1/4/9" pairs with mg2 rows whose paths are "1", "1/4" and "1/4/9".
			sb.append("                     ON mg1.group_path LIKE mg2.group_path || '%' ");
			sb.append("                  INNER JOIN r_content_group AS rcg ");
			sb.append("                     ON mg1.group_relation_id = rcg.group_relation_id ");
			sb.append("                  INNER JOIN t_content AS tc ");
			sb.append("                     ON rcg.content_id = tc.content_id ");
			if (serverSearched) {
				sb.append("                   LEFT OUTER JOIN t_content_server_searched AS tcss ");
				sb.append("                     ON tc.content_id = tcss.content_id ");
			}
			else {
				if (downloaded != null) {
					if (downloaded) {
						// These conditions follow the ON of the t_content inner join, so they drop
						// contents from the count entirely. When downloaded is true, only
						// downloaded contents are kept. When it is false and no search is given,
						// only updated contents are kept.
						sb.append("           AND tc.downloaded_flg = 1 ");
					}
					else {
						if (searchDivisionType == null && StringUtil.isNullOrWhiteSpace(searchText))
							sb.append("          AND tc.updated_flg = 1 ");
					}
				}
			}

			// The search joins are LEFT OUTER, so contents that do not match stay in the group
			// rows but add nothing to COUNT of the joined id. Each branch adds one ? placeholder,
			// which whoever runs this SQL must bind to the LIKE pattern.
			if (!serverSearched && searchDivisionType != null && !StringUtil.isNullOrWhiteSpace(searchText)) {
				switch (searchDivisionType) {
				case Title:
					sb.append("                   LEFT OUTER JOIN t_content AS tc2 ");
					sb.append("                     ON tc.content_id = tc2.content_id ");
					sb.append("                    AND tc2.content_name LIKE ?  /* param */ ");
					break;
				case Tag:
					sb.append(" LEFT OUTER JOIN t_content_tag AS tct ");
					sb.append("    ON tc.content_id = tct.content_id ");
					sb.append("   AND tct.tag_name LIKE ?  /* param */ ");
					break;
				case FullText:
					sb.append(" LEFT OUTER JOIN ( ");
					sb.append("         SELECT content_id ");
					sb.append("           FROM t_content_page ");
					sb.append("          WHERE page_text LIKE ?  /* param */ ");
					sb.append("          GROUP BY content_id ");
					sb.append("       ) AS tcp ");
					sb.append("      ON tc.content_id = tcp.content_id ");
					break;
				default:
					break;
				}
			}
			// Restricts the ancestor side mg2 to children of the given parent ids.
			// generateInClause supplies the parenthesised list.
			sb.append("                  WHERE mg2.parent_group_id IN ");
			sb.append(generateInClause(parentGroupIds));
			// Grouping on mg1's columns as well gives one row per pair of descendant and ancestor,
			// and the middle query then sums these per ancestor.
			sb.append("                  GROUP BY mg1.group_id, mg1.parent_group_id, mg1.group_level, mg2.group_relation_id, mg2.group_id, mg2.parent_group_id, mg2.group_level, mg2.group_name, mg2.group_path ");
			if (serverSearched)
				sb.append("                 HAVING (MAX(tc.updated_flg) = 1 AND COUNT(tc.content_id) > 0) OR COUNT(tcss.content_id) > 0 ");
			sb.append("        ) AS T1 ");
			sb.append("  GROUP BY T1.group_relation_id, T1.group_id, T1.parent_group_id, T1.group_level, T1.group_name, T1.group_path ");
			sb.append(" ) AS A ");
			sb.append("                  INNER JOIN (SELECT * FROM m_group WHERE group_relation_id IN "); // selectedGroups
			sb.append(generateInClause(groupRelationIds));
			sb.append(" ) AS B ");
			// Keeps a row A when it is a selected category B or lies under it, and is at most one
			// level deeper. For example, if B is at level 2 with path "1/4", then A rows "1/4" at
			// level 2 and "1/4/9" at level 3 are kept, and "1/4/9/12" at level 4 is not.
			sb.append("                    ON (A.group_path LIKE B.group_path || '%' AND A.group_level <= B.group_level + 1) ");
			sb.append(" GROUP BY A.group_relation_id, A.group_id, A.parent_group_id, A.group_level, A.group_name, A.content_count ");

			break;
		}
		default:
			break;

		}

		Logger.v(TAG, "sql=%s", sb);
		return sb.toString();
	}

	/**
	 * カテゴリを追加します。
	 *
	 * @param groupId
	 * @param parentGroupId
	 * @param groupName
	 * @param groupLevel
	 * @param userGroupFlg 	ユーザーカテゴリの場合は true 、そうでない場合は false を指定します。
	 */
	public void insertGroup(int groupId, int parentGroupId, String groupName, int groupLevel, boolean userGroupFlg) {

		// INSERT OR IGNORE skips a row that violates a uniqueness or key constraint of m_group
		// instead of raising an error.
		String sql = " INSERT OR IGNORE INTO m_group (group_id, parent_group_id, group_name, group_path, group_level, user_group_flg) "
				+ " VALUES (?,?,?,?,?,?) ";

		try {
			beginTransaction();

			// The parent row is read inside the same transaction as the insert that depends on its
			// path.
			String group_path = createInsertGroupPath(groupId, parentGroupId, groupLevel);

			insert(sql, new Object[]{groupId, parentGroupId, groupName, group_path, groupLevel, userGroupFlg});

			commit();
		} catch (Exception e) {

			rollback();
			Logger.e("insertGroup failed.", e);
			throw new RuntimeException(e);
		}

		Logger.v(TAG, "sql=%s", sql);
	}

	/**
	 * カテゴリのパスを取得します。
	 *
	 * @param groupId			カテゴリID
	 * @param parentGroupId		親カテゴリID
	 * @param groupLevel		子カテゴリレベル
	 * @return	カテゴリのパス
	 */
	private String createInsertGroupPath(int groupId, int parentGroupId, int groupLevel) {

		// For a parent with path "1/4" and groupId 9, the new path is "1/4/9". When no parent row
		// is found, the path is the id alone, e.g. "9".
		GroupDto parentGroup = getInsertGroupParent(parentGroupId, groupLevel);
		if(parentGroup == null) {
			return groupId + "";
		}

		return parentGroup.groupPath + "/" + groupId;
	}

	/**
	 * 親カテゴリを取得します。
	 *
	 * @param parentGroupId
	 * @param groupLevel		子カテゴリレベル
	 * @return	親 GroupDto
	 */
	private GroupDto getInsertGroupParent(int parentGroupId, int groupLevel) {
		// Returns null when no row matches, and createInsertGroupPath treats that as a top-level
		// category.
		StringBuffer sb = new StringBuffer();
		// 親カテゴリIDを持ち、レベルが子カテゴリより小さいレコードのうち、
		// group_relation_id が最大のものを親カテゴリとする

		sb.append(" SELECT * ");
		sb.append("     FROM m_group ");
		sb.append("         WHERE group_id = ? ");
		sb.append("           AND group_level < ? ");
		sb.append("         ORDER BY group_relation_id DESC ");
		sb.append("         LIMIT 1 ");

		return rawQueryGetDto(sb.toString(),
				new String[]{parentGroupId+"", groupLevel+""},
				GroupDto.class);
	}

	/**
	 *グループ更新
	 *
	 * @param groupId 更新対象のグループID
	 * @param parentGroupId 更新対象の親グループID
	 * @param groupName 更新対象のグループ名
	 * @param groupLevel 更新対象のグループレベル
	 * @param userGroupFlg 	ユーザーカテゴリの場合は true 、そうでない場合は false を指定します。
	 */
	public void updateGroup(int groupId, int parentGroupId, String groupName, int groupLevel, boolean userGroupFlg) {

		// A category row is addressed by the triple group_id, parent_group_id and group_level, the
		// same triple that deleteGroup binds. Only the name, the flag and this row's group_path
		// change.
		StringBuffer sb = new StringBuffer();
		sb.append(" UPDATE m_group ");
		sb.append("    SET group_name = ? ");
		sb.append("      , user_group_flg = ? ");
		sb.append("      , group_path = ? ");
		sb.append("  WHERE group_id = ? ");
		sb.append("    AND parent_group_id = ? ");
		sb.append("    AND group_level = ? ");

		try {
			beginTransaction();

			// The path is rebuilt from the parent's current stored path, so a row whose parent
			// moved gets the parent's new prefix.
			String group_path = createUpdateGroupPath(groupId, parentGroupId, groupLevel);

			update(sb.toString(), new Object[] {groupName, userGroupFlg, group_path,
					groupId, parentGroupId, groupLevel});

			commit();
		} catch (Exception e) {

			rollback();
			Logger.e("insertGroup failed.", e);
			throw new RuntimeException(e);
		}

		Logger.v(TAG, "sql=%s", sb);
	}

	/**
	 * グループ削除
	 *
	 * @param groupDto　削除対象のグループ
	 * @param parentGroupId　親ディレクトリID
	 */
	public void deleteGroup(GroupDto groupDto, int parentGroupId) {
		// getKeyValues must return group_id, parent_group_id and group_level in that order,
		// because both the select below and the final delete bind them that way.
		String[] selectionArgs = groupDto.getKeyValues();

		StringBuffer sb = new StringBuffer();
		StringBuffer targetContentIds = new StringBuffer();

		// Each content linked to the category gets is_delete = 1 when it is linked to more than
		// one category or is not downloaded, and 0 otherwise. For example, a downloaded content
		// linked to this category and one other gets 1 and is only unlinked. A downloaded content
		// linked here alone gets 0 and is moved.
		sb.append(" SELECT T1.content_id ");
		sb.append("      , CASE WHEN T2.downloaded_flg = 0 THEN 1 ");
		sb.append("             ELSE is_delete ");
		sb.append("         END is_delete ");
		sb.append("   FROM ( ");
		sb.append("         SELECT rcg1.content_id ");
		sb.append("              , CASE WHEN COUNT(rcg1.content_id) > 1 THEN 1 ");
		sb.append("                     ELSE 0 ");
		sb.append("                 END AS is_delete ");
		sb.append("           FROM r_content_group AS rcg1 ");
		sb.append("          INNER JOIN ( ");
		sb.append("                SELECT rcg.content_id ");
		sb.append("                 FROM r_content_group AS rcg ");
		sb.append("                INNER JOIN ( ");
		sb.append("                      SELECT group_relation_id ");
		sb.append("                        FROM m_group ");
		sb.append("                       WHERE group_id = ? ");
		sb.append("                         AND parent_group_id = ? ");
		sb.append("                         AND group_level = ? ");
		sb.append("                      ) AS mg ");
		sb.append("                   ON rcg.group_relation_id = mg.group_relation_id ");
		sb.append("                GROUP BY rcg.content_id ");
		sb.append("                ) AS rcg2 ");
		sb.append("             ON rcg1.content_id = rcg2.content_id ");
		sb.append("          GROUP BY rcg1.content_id ");
		sb.append("        ) AS T1 ");
		sb.append("      , t_content AS T2 ");
		sb.append("  WHERE T1.content_id = T2.content_id ");

		SQLiteDatabase db;
		Cursor cursor = null;

		try {

			beginTransaction();

			db = getDatabase();

			try {
				cursor = db.rawQuery(sb.toString(), selectionArgs);

				if(cursor != null && cursor.moveToFirst()) {

					List<Long> deletedIds = new ArrayList<Long>();
					List<Long> moveIds = new ArrayList<Long>();

					do {
						//対象コンテンツが削除されるものと移動されるもののフラグを取得
						if (cursor.getShort(1) == 1) {
							deletedIds.add(cursor.getLong(0));
						} else {
							moveIds.add(cursor.getLong(0));
						}
					} while (cursor.moveToNext());

					//他カテゴリにも所属しているコンテンツ、または未ダウンロードのコンテンツは対象グループとの紐付けを削除
					if (deletedIds.size() > 0) {
						// The content ids go into the SQL text as an IN list. The three key values
						// are parsed back into ints for execSql.
						String sContentIds = generateInClause(deletedIds);
						StringUtil.clear(targetContentIds);

						targetContentIds.append(" DELETE ");
						targetContentIds.append("   FROM r_content_group ");
						targetContentIds.append("  WHERE group_relation_id = ( ");
						targetContentIds.append("              SELECT group_relation_id ");
						targetContentIds.append("                FROM m_group ");
						targetContentIds.append("               WHERE group_id = ? ");
						targetContentIds.append("                 AND parent_group_id = ? ");
						targetContentIds.append("                 AND group_level = ? ");
						targetContentIds.append("             ) ");
						targetContentIds.append("    AND content_id IN ");
						targetContentIds.append(sContentIds);

						execSql(targetContentIds.toString(), new Object[] {
								NumericUtil.parseInt(selectionArgs[0]),
								NumericUtil.parseInt(selectionArgs[1]),
								NumericUtil.parseInt(selectionArgs[2]) });
					}

					//それ以外のコンテンツはルートグループへ移動
					if (moveIds.size() > 0) {
						String sContentIds2 = generateInClause(moveIds);
						StringUtil.clear(targetContentIds);
						targetContentIds.append(" UPDATE r_content_group ");
						// Moved contents are relinked to a category whose parent_group_id is 0.
						// With no ORDER BY, which such row is chosen is left to SQLite when there
						// are several.
						targetContentIds.append("    SET group_relation_id = ( ");
						targetContentIds.append("        SELECT group_relation_id ");
						targetContentIds.append("          FROM m_group ");
						targetContentIds.append("         WHERE parent_group_id = 0 ");
						targetContentIds.append("         LIMIT 1 ");
						targetContentIds.append("        ) ");
						targetContentIds.append("  WHERE content_id IN ");
						targetContentIds.append(sContentIds2);
						db.execSQL(targetContentIds.toString());

					}
				}
			} finally {
				// The cursor is closed before the delete and the commit. Errors from close are
				// swallowed so they cannot abort the transaction.
				if(cursor != null && !cursor.isClosed()) {
					try { cursor.close(); } catch(Exception e) {}
				}
			}

			//対象のグループを削除
			delete("m_group", "group_id=? AND parent_group_id=? AND group_level=?", selectionArgs);

			commit();
		} catch (Exception e) {

			// Rolling back here undoes the unlink, the move and the delete together.
			rollback();
			Logger.e("deleteGroup failed.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 *
	 * @return ルートファイル情報取得
	 */
	public GroupDto getTopGroupInfo() {

		// The row with group_relation_id 1 is treated as the top category.
		String sql = "select * from m_group where group_relation_id = 1";
		return rawQueryGetDto(sql, null, GroupDto.class);
	}

	/**
	 *
	 * @return 対象ID情報取得
	 */
	public GroupDto getGroup(int group_id) {

		String sql = "select * from m_group where group_id = " + group_id;
		return rawQueryGetDto(sql, null, GroupDto.class);
	}

	/**
	 *
	 * @return 対象ID兄弟情報リスト取得(対象ID実態含む）
	 */
	public List<GroupDto> getGroupSpareList(int group_id, int parent_id) {

		// UNION removes duplicate rows, so the target category appears once even when its own
		// parent is parent_id.
		String sql = "select * from m_group mg where (mg.group_id =  ?)"
				+ " UNION select * from m_group mg where (mg.parent_group_id =  ?)";
		return rawQueryGetDtoList(sql, new String[]{group_id+"", parent_id+""}, GroupDto.class);
	}

	/**
	 *
	 * @return 対象IDを親に持つ子情報リスト取得
	 */
	public List<GroupDto> getGroupChildList(int parent_id) {

		String sql = "select * from m_group mg where (mg.parent_group_id =  ?)";
		return rawQueryGetDtoList(sql, new String[]{parent_id+""}, GroupDto.class);
	}

	/**
	 * 親IDが存在するか検索します。
	 *
	 * @param parent_id
	 * @return	親IDが存在場合は true、存在しない場合は false
	 */
	public boolean isExistParent(int parent_id) {

		String sql = "select * from m_group where parent_group_id = " + parent_id;
		return rawQueryGetInt(sql, null)>0;
	}

	/**
	 * Joins the row being updated (a) with candidate parents (b). A candidate must have a's parent
	 * id as its group_id, a lower level and a smaller group_relation_id, and the newest such
	 * candidate is taken. With no candidate, the path is the id alone.
	 */
	private String createUpdateGroupPath(int groupId,int parentGroupId, int groupLevel) {
		// フォルダのパス修正
		StringBuffer sb = new StringBuffer();
		// 更新対象の親カテゴリIDを持ち、レベルと group_relation_id が更新対象より小さいレコードのうち、
		// group_relation_id が最大のものを親カテゴリとする

		sb.append(" SELECT b.group_path ");
		sb.append("   FROM m_group AS a ");
		sb.append("      , m_group AS b ");
		sb.append("  WHERE a.group_id = ? ");
		sb.append("    AND a.parent_group_id = ? ");
		sb.append("    AND a.group_level = ? ");
		sb.append("    AND b.group_id = a.parent_group_id ");
		sb.append("    AND b.group_level < a.group_level ");
		sb.append("    AND b.group_relation_id < a.group_relation_id ");
		sb.append("  ORDER BY b.group_relation_id DESC ");
		sb.append("  LIMIT 1 ");

		GroupDto parentGroup = rawQueryGetDto(sb.toString(),
				new String[]{groupId+"", parentGroupId+"", groupLevel+""},
				GroupDto.class);
		if(parentGroup == null) {
			return groupId + "";
		}

		return parentGroup.groupPath + "/" + groupId;
	}

	/**
	 * ユーザーカテゴリを取得します。
	 *
	 * @return GroupDto のリスト
	 */
	public List<GroupDto> getUserGroups() {
		String sql = "select * from m_group where user_group_flg = 1";
		return rawQueryGetDtoList(sql, null, GroupDto.class);
	}

	/**
	 * ユーザーカテゴリの groupId を取得します。
	 *
	 * @return 先頭のユーザーカテゴリの groupId 、ユーザーカテゴリが存在しない場合は null が返されます。
	 */
	public Integer getGroupId() {
		// The user-category query has no ORDER BY, so which row counts as the first is left to
		// SQLite when there are several.
		List<GroupDto> userGroups = getUserGroups();
		if(userGroups.isEmpty()) {
			return null;
		}

		return userGroups.get(0).groupId;
	}
}
