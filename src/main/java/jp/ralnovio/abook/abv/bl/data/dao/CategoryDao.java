/*
 * Stores and reads the category tree kept in m_category, where each row's category_path is its
 * ancestors' ids joined by "/" (for example "1/5/9"), and links categories to contents through
 * r_content_category. Read methods build SQL strings and hand them to the inherited query helpers
 * together with CategoryDto.class, while convert maps a cursor row onto a CategoryDto field by
 * field. Insert and update compute a row's path from the parent's stored path, so a parent must
 * hold a correct path before its children are written. regenerateCategoryPath rebuilds every path
 * top-down after bulk changes. generateGetCategoriesQuery produces the counting query whose
 * results fill content_count and display_count.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.SearchDivisionType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.CategoryDto;
import jp.ralnovio.adf.util.StringUtil;

public class CategoryDao extends AbstractDao {

	/**
	 * Selects which statement generateGetCategoriesQuery assembles; only the cases present in its
	 * switch append any SQL.
	 */
	private enum QueryType {
		GetAllCategories,
		GetRootCategories,
		GetCategories,
	}

	private static final String TAG = "CategoryDao";

	CategoryDao(){
		super();
	}

	@Override
	protected CategoryDto convert(Cursor cursor) {
		CategoryDto ret = new CategoryDto();
		int i;

		i = cursor.getColumnIndex("category_relation_id");
		if(i != -1){
			ret.categoryRelationId = cursor.getInt(i);
		}
		i = cursor.getColumnIndex("category_id");
		if(i != -1){
			ret.categoryId = cursor.getInt(i);
		}
		i = cursor.getColumnIndex("parent_category_id");
		if(i != -1){
			ret.parentCategoryId = cursor.getInt(i);
		}
		i = cursor.getColumnIndex("category_name");
		if(i != -1){
			ret.categoryName = cursor.getString(i);
		}
		i = cursor.getColumnIndex("content_count");
		if(i != -1){
			ret.contentCount = cursor.getInt(i);
		}
		i = cursor.getColumnIndex("display_count");
		if(i != -1){
			ret.displayCount = cursor.getString(i);
		}
		i = cursor.getColumnIndex("disp_order");
		if(i != -1){
			ret.dispOrder = cursor.getShort(i);
		}
		i = cursor.getColumnIndex("category_path");
		if(i != -1){
			ret.categoryPath = cursor.getString(i);
		}


		return ret;
	}

	/**
	 * All categories in display order, then by name, with content_count fixed at 0 and no
	 * filtering.
	 */
	public List<CategoryDto> getAllCategories() {
		String sql = generateGetCategoriesQuery(QueryType.GetAllCategories, null, null, null, null, false);

		return rawQueryGetDtoList(sql, null, CategoryDto.class);
	}

	/**
	 * contentId is a long, so concatenating it needs no quoting; the result is every category
	 * linked to that content, ordered by category_id.
	 */
	public List<CategoryDto> getExistContentCategory(long contentId) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				"select * from m_category where " +
						"category_relation_id in " +
							"(" +
								"select category_relation_id " +
								"from r_content_category " +
								"where content_id = " + contentId +

						") " +
						"order by category_id"
				);

		return rawQueryGetDtoList(sb.toString(), null, CategoryDto.class);
	}

	/**
	 * For GetCategories the statement counts contents per child of parentCategoryIds. It is a
	 * two-level query: the inner one pairs each content-holding category with itself and its
	 * ancestors, and the outer one sums those pairs per category. isServerResult takes precedence
	 * over the search branch. The search word itself never enters the SQL: the search branch adds
	 * one "?" placeholder, so the caller must bind exactly one LIKE argument.
	 */
	private String generateGetCategoriesQuery(QueryType queryType, int[] parentCategoryIds, Boolean releasedOnly, String searchWord, SearchDivisionType searchDivisionType, boolean isServerResult) {
		StringBuffer sql = new StringBuffer();

		switch (queryType) {
		case GetAllCategories:
			sql.append(" SELECT mc.category_id AS category_id "); // カテゴリ_ID
			sql.append("      , mc.parent_category_id AS parent_category_id "); //親カテゴリ_ID
			sql.append("      , mc.category_name AS category_name "); // カテゴリ名
			sql.append("      , 0 AS content_count "); // コンテンツ数
			sql.append("   FROM m_category AS mc ");
			sql.append("   ORDER BY mc.disp_order, mc.category_name");
			break;
		case GetCategories:
			sql.append(" SELECT T1.category_id "); // カテゴリ_ID
			sql.append("      , T1.parent_category_id "); // 親カテゴリ_ID
			sql.append("      , T1.category_name "); // カテゴリ名
			sql.append("      , SUM(T1.content_count) AS content_count "); // コンテンツ数
			// Example: content_count 3 and child_content_count 4 give " (3/7) "; with
			// child_content_count 0 the text is just " (3) ".
			sql.append("      , CASE WHEN SUM(T1.child_content_count) = 0 THEN ' (' || SUM(T1.content_count) || ') ' ");
			sql.append("             ELSE ' (' || SUM(T1.content_count) || '/' || (SUM(T1.content_count) + SUM(T1.child_content_count)) || ') ' ");
			sql.append("         END AS display_count ");
			sql.append("   FROM ( ");

			sql.append("                 SELECT mc2.category_id ");
			sql.append("                      , mc2.parent_category_id ");
			sql.append("                      , mc2.disp_order ");
			sql.append("                      , mc2.category_name ");

			// A content row counts as content_count when it sits in mc2 itself (mc1 equals mc2)
			// and as child_content_count when it sits in a descendant of mc2; the branches only
			// differ in which joined table's content_id is counted.
			if(isServerResult) {
				sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN COUNT(tcss.content_id) ");
				sql.append("                             ELSE 0 ");
				sql.append("                         END AS content_count ");

				sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN 0 ");
				sql.append("                             ELSE COUNT(tcss.content_id) ");
				sql.append("                         END AS child_content_count ");


			} else if (searchDivisionType != null && !StringUtil.isNullOrWhiteSpace(searchWord)) {
				switch (searchDivisionType) {
				case Title:
					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN COUNT(tc2.content_id) ");
					sql.append("                             ELSE 0 ");
					sql.append("                         END AS content_count ");

					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN 0 ");
					sql.append("                             ELSE COUNT(tc2.content_id) ");
					sql.append("                         END AS child_content_count ");
					break;
				case Tag:
					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN COUNT(tct.content_id) ");
					sql.append("                             ELSE 0 ");
					sql.append("                         END AS content_count ");

					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN 0 ");
					sql.append("                             ELSE COUNT(tct.content_id) ");
					sql.append("                         END AS child_content_count ");
					break;
				case FullText:
					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN COUNT(tcp.content_id) ");
					sql.append("                             ELSE 0 ");
					sql.append("                         END AS content_count ");

					sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN 0 ");
					sql.append("                             ELSE COUNT(tcp.content_id) ");
					sql.append("                         END AS child_content_count ");
					break;
				}

			} else {
				sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN COUNT(rcc.content_id) ");
				sql.append("                             ELSE 0 ");
				sql.append("                         END AS content_count ");

				sql.append("                      , CASE WHEN mc2.category_id = mc1.category_id THEN 0 ");
				sql.append("                             ELSE COUNT(rcc.content_id) ");
				sql.append("                         END AS child_content_count ");
			}

			sql.append("                   FROM m_category AS mc1 ");
			sql.append("                  INNER JOIN m_category AS mc2 ");
			// mc1 is mc2 itself or a descendant of it. Matching against path plus "/%" makes
			// "1/5/9" match ancestor "1/5" but keeps "1/50" from matching "1/5".
			sql.append("                     ON mc1.category_path = mc2.category_path ");
			sql.append("                     OR mc1.category_path LIKE mc2.category_path || '/%' ");
			sql.append("                  INNER JOIN r_content_category AS rcc ");
			sql.append("                     ON mc1.category_relation_id = rcc.category_relation_id ");

			sql.append("                  INNER JOIN t_content AS tc ");
			sql.append("                     ON rcc.content_id = tc.content_id ");

			// These AND lines extend the ON clause of the t_content inner join, so they drop
			// content rows that fail the flag check. The updated_flg check only applies when
			// neither a search type nor a search word is given.
			if(isServerResult){
				sql.append("                   LEFT OUTER JOIN t_content_server_searched AS tcss ");
				sql.append("                     ON tc.content_id = tcss.content_id ");
			}else if (releasedOnly != null) {
				if (releasedOnly) {
					sql.append("           AND tc.downloaded_flg = 1 ");
				} else if(searchDivisionType == null && StringUtil.isNullOrWhiteSpace(searchWord)){
					sql.append("          AND tc.updated_flg = 1 ");
				}
			}

			// Left outer joins keep every content row; when the search term does not match, the
			// joined content_id is null and COUNT skips it, so a category can still appear with a
			// zero count.
			if (!isServerResult && searchDivisionType != null && !StringUtil.isNullOrWhiteSpace(searchWord)) {
				switch (searchDivisionType) {
				case Title:
					sql.append("                   LEFT OUTER JOIN t_content AS tc2 ");
					sql.append("                     ON tc.content_id = tc2.content_id ");
					sql.append("                    AND tc2.content_name LIKE ?  /* param */ ");
					break;
				case Tag:
					sql.append(" LEFT OUTER JOIN t_content_tag AS tct ");
					sql.append("    ON tc.content_id = tct.content_id ");
					sql.append("   AND tct.tag_name LIKE ?  /* param */ ");
					break;
				case FullText:
					sql.append(" LEFT OUTER JOIN ( ");
					sql.append("         SELECT content_id ");
					sql.append("           FROM t_content_page ");
					sql.append("          WHERE page_text LIKE ?  /* param */ ");
					sql.append("          GROUP BY content_id ");
					sql.append("       ) AS tcp ");
					sql.append("      ON tc.content_id = tcp.content_id ");
					break;
				}
			}

			// Restricts the counted categories (mc2) to direct children of the given parent ids;
			// generateInClause supplies the parenthesised list.
			sql.append("                  WHERE mc2.parent_category_id IN ");
			sql.append(generateInClause(parentCategoryIds));

			// Grouping per (mc1, mc2) pair lets each CASE compare the two category ids within a
			// group; the outer query then sums the pairs for each mc2.
			sql.append("                  GROUP BY mc1.category_id, mc1.parent_category_id, mc2.category_id, mc2.parent_category_id, mc2.disp_order, mc2.category_name ");

			if(isServerResult){
				// For server results a group is kept when it has updated local content or any
				// server-searched match.
				sql.append("                 HAVING (MAX(tc.updated_flg) = 1 AND COUNT(tc.content_id) > 0) OR COUNT(tcss.content_id) > 0 ");
			}

			sql.append("        ) AS T1 ");

			// Folds the per-descendant rows back into one row per category. Ordering by parent
			// then disp_order keeps siblings together.
			sql.append("  GROUP BY T1.category_id, T1.parent_category_id, T1.category_name ");
			sql.append("  ORDER by T1.parent_category_id, T1.disp_order, T1.category_name ");
			break;
		}

		Logger.d(TAG, "sql=%s", sql);

		return sql.toString();
	}

	/**
	 * カテゴリを挿入
	 * @param categoryId 自分のカテゴリID
	 * @param parentCategoryId 親のカテゴリID
	 * @param insertOrder 挿入順
	 * @param categoryName カテゴリ名
	 */
	public void insertCategory(int categoryId, int parentCategoryId, int insertOrder, String categoryName){
		// The path lookup runs inside the transaction before the insert. Any failure rolls back
		// and is rethrown unchecked, so the verbose log is reached only on success.
		StringBuffer sql = new StringBuffer();
		sql.append(" INSERT INTO m_category (category_id, parent_category_id, category_name, disp_order, category_path) ");
		sql.append(" VALUES (?,?,?,?,?) ");
		try {
			beginTransaction();

			String categoryPath = createCategoryPath(categoryId, parentCategoryId);

			insert(sql.toString(), new Object[]{categoryId, parentCategoryId, categoryName, insertOrder, categoryPath});
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("insertCategory failed.", e);
			throw new RuntimeException(e);
		}
		Logger.v(TAG, "sql=%s", sql);
	}


	/**
	 * カテゴリを更新
	 * @param categoryId 自分のカテゴリID
	 * @param newParentCategoryId 新しい親のカテゴリID
	 * @param order 順番
	 * @param categoryName カテゴリ名
	 * @param oldParentCategoryId 現在の親カテゴリID
	 */
	public void updateCategory(int categoryId, int newParentCategoryId, int order, String categoryName, int oldParentCategoryId){
		// The row is matched by both its id and its old parent, so an oldParentCategoryId that
		// does not match updates nothing. Only this row's path is rewritten; descendants keep
		// their stored paths until regenerateCategoryPath runs.
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE m_category ");
		sql.append("    SET parent_category_id = ? ");
		sql.append("      , disp_order = ? ");
		sql.append("      , category_name = ? ");
		sql.append("      , category_path = ? ");
		sql.append("  WHERE category_id = ? ");
		sql.append("    AND parent_category_id = ? ");
		try {
			beginTransaction();

			String categoryPath = createCategoryPath(categoryId, newParentCategoryId);

			update(sql.toString(), new Object[]{newParentCategoryId, order, categoryName, categoryPath, categoryId, oldParentCategoryId});
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("updateCategory failed.", e);
			throw new RuntimeException(e);
		}
		Logger.v(TAG, "sql=%s", sql);
	}

	/**
	 * 指定のカテゴリに対するカテゴリ・パスを作成する
	 * @param categoryId カテゴリ・ID
	 * @param newParentCategoryId 親カテゴリ・ID
	 * @return カテゴリ・パス
	 */
	private String createCategoryPath(int categoryId, int newParentCategoryId) {
		// Example: a parent whose path is "1/5" and categoryId 9 give "1/5/9". When no row has the
		// parent id (for example parent 0 at the top level) the path is just "9".
		CategoryDto parentCategoryDto = getCategory(newParentCategoryId);

		String categoryPath;
		if(parentCategoryDto != null) {
			categoryPath = parentCategoryDto.categoryPath + "/" + categoryId;

		} else {
			categoryPath = "" + categoryId;
		}

		return categoryPath;
	}

	/**
	 * カテゴリ・パスを作り直す.
	 */
	public void regenerateCategoryPath() {
		// Top-level rows are those with parent 0; their path is their own id, and the recursion
		// starts from parent id "0".
		String parentCategoryId = "" + 0;

		// Builds each child's path by appending its id to the path passed in as the first
		// parameter.
		String updateSql = " UPDATE m_category SET category_path = ? || '/' || category_id  WHERE parent_category_id = ? ";
		String selectSql = " SELECT category_path, category_id FROM m_category WHERE parent_category_id = ? ";

		execSql("UPDATE m_category SET category_path = category_id WHERE parent_category_id = 0 ");

		updateCategoryPath(selectSql, updateSql, parentCategoryId);
	}


	/**
	 * 親カテゴリに紐づくカテゴリ・パスの更新を行う.
	 * @param selectSql  SELECT文
	 * @param updateSql  UPDATE文
	 * @param parentCategoryId 親カテゴリ・ID
	 */
	private void updateCategoryPath(String selectSql, String updateSql, String parentCategoryId) {
		// Depth-first: for each row under parentCategoryId, it rewrites the paths of that row's
		// children using the row's own path, then recurses into the row. Trace: root 1 has path
		// "1", so rows with parent 1 become "1/5"; the recursive call for 1 reads "1/5" and sets
		// rows under 5 to "1/5/9". Each level holds its cursor open until its children finish, and
		// recursion ends at rows without children.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDatabase();

			cursor = db.rawQuery(selectSql, new String[]{parentCategoryId});

			if(cursor.moveToFirst()) {
				String categoryPath = "";
				do {
					categoryPath = cursor.getString(0);
					// The parameter variable is reused here to hold the current row's id.
					parentCategoryId = cursor.getString(1);
					db.execSQL(updateSql, new String[]{categoryPath, parentCategoryId});
					updateCategoryPath(selectSql, updateSql, cursor.getString(1));
				} while(cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()){
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * カテゴリを削除
	 * @param categoryDto カテゴリ情報
	 */
	public void deleteCategory(CategoryDto categoryDto, int releaseType) {
		// getKeyValues must yield category_id then parent_category_id, the order used by both the
		// SELECT placeholders and the final delete.
		String[] params = categoryDto.getKeyValues();

		StringBuffer sql = new StringBuffer();
		// Finds the contents linked to the category's relation id and pairs each content id with
		// that relation id.
		sql.append(" SELECT rcg1.content_id ");
		sql.append("      , rcg2.category_relation_id ");
		sql.append("   FROM r_content_category AS rcg1 ");
		sql.append("  INNER JOIN ( ");
		sql.append("        SELECT rcg.content_id ");
		sql.append("             , rcg.category_relation_id ");
		sql.append("         FROM r_content_category AS rcg ");
		sql.append("        INNER JOIN ( ");
		sql.append("                    SELECT category_relation_id ");
		sql.append("                      FROM m_category ");
		sql.append("                     WHERE category_id = ? ");
		sql.append("                       AND parent_category_id = ? ");
		sql.append("                   ) AS mc ");
		sql.append("           ON rcg.category_relation_id = mc.category_relation_id ");
		sql.append("        GROUP BY rcg.content_id ");
		sql.append("        ) AS rcg2 ");
		sql.append("     ON rcg1.content_id = rcg2.content_id ");
		sql.append("  GROUP BY rcg1.content_id ");

		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), params);

			if(cursor != null && cursor.moveToFirst()){
				List<Long> contentIdList = new ArrayList<Long>();

				int relationId = 0;
				do {
					contentIdList.add(cursor.getLong(0));
					// relationId keeps the value of the last row read, and that value is the one
					// the DELETE uses.
					relationId = cursor.getInt(1);
				} while (cursor.moveToNext());

				if (contentIdList.size() > 0) {
					StringUtil.clear(sql);
					sql.append(" DELETE FROM r_content_category ");
					sql.append("  WHERE category_relation_id = ");
					sql.append(relationId);
					sql.append("  AND content_id IN (");
					for (int i = 0; i < contentIdList.size(); i++) {
						// Content ids are written as quoted literals into the IN list, separated
						// by commas.
						sql.append("'" + contentIdList.get(i) + "'");

						if (i < contentIdList.size() - 1) {
							sql.append(", ");
						}
					}
					sql.append(") ");
					execSql(sql.toString());
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()){
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		// The category row is deleted whether or not any content links were found; this step and
		// the link deletion run without a shared transaction.
		delete("m_category", "category_id=? AND parent_category_id=?", params);
	}

	/**
	 * 最上位のカテゴリ情報を取得
	 * @return カテゴリ情報
	 */
	public CategoryDto getTopCategoryInfo(){
		// Looks the row up by category_relation_id 1 rather than by category_id.
		String sql = "select * from m_category where category_relation_id = 1";
		return rawQueryGetDto(sql, null, CategoryDto.class);
	}

	/**
	 * カテゴリを取得
	 * @param categoryId カテゴリーID
	 * @return カテゴリ
	 */
	public CategoryDto getCategory(int categoryId){
		// Matches on category_id alone, whatever the parent.
		String sql = "select * from m_category where category_id = " + categoryId;
		return rawQueryGetDto(sql, null, CategoryDto.class);
	}

	public List<CategoryDto> getCategorySpareList(int categoryId, int parentCategoryId){
		// The category itself plus the children of parentCategoryId; UNION drops a row that
		// satisfies both conditions, so it appears once.
		String sql = "select * from m_category mc where (mc.category_id =  ?) UNION "
				+ "select * from m_category mc where (mc.parent_category_id =  ?)";
		return rawQueryGetDtoList(sql, new String[]{categoryId + "", parentCategoryId + ""}, CategoryDto.class);
	}

	public List<CategoryDto> getCategoryChildList(int parentCategoryId){
		// Only direct children, sorted by name; deeper descendants are not included.
		String sql = "select * from m_category mc where (mc.parent_category_id =  ?) order by category_name";
		return rawQueryGetDtoList(sql, new String[]{parentCategoryId + ""}, CategoryDto.class);
	}

	public boolean isExistParent(int parentCategoryId){
		// True when the helper's integer result for rows under this parent is positive.
		int count = rawQueryGetInt("select * from m_category where parent_category_id = " + parentCategoryId, null);
		return count > 0;
	}

}
