/*
 * Manages page bookmarks in t_content_bookmark, identified by content_id and page_num, and joins
 * them with t_content to get content names. Rows become ContentBookmarkDto through convert, or
 * MydataDto through convertToMyData for the combined "my data" lists. The MydataDto queries run
 * through a private cursor loop that closes the cursor itself. Both "my data" queries tag each row
 * with the literal item value 'bookmark'.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.ContentSortingType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.SortDirection;
import jp.ralnovio.abook.abv.bl.dto.ContentBookmarkDto;
import jp.ralnovio.abook.abv.bl.dto.MydataDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ContentBookmarkDao extends AbstractDao {
	private static final String TAG = "ContentBookmarkDao";

	ContentBookmarkDao() {}

	@Override
	protected ContentBookmarkDto convert(Cursor cursor) {
		ContentBookmarkDto dto = new ContentBookmarkDto();
		int columnIndex;

		columnIndex = cursor.getColumnIndex("content_id");
		if (columnIndex != -1) {
			dto.contentId = cursor.getLong(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("page_num");
		if (columnIndex != -1) {
			dto.pageNum = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("page_text");
		if (columnIndex != -1) {
			dto.pageText = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("page_thumbnail_name");
		if (columnIndex != -1) {
			dto.pageThumbnailName = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("insert_date");
		if (columnIndex != -1) {
			dto.insertDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		columnIndex = cursor.getColumnIndex("update_date");
		if (columnIndex != -1) {
			dto.updateDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		columnIndex = cursor.getColumnIndex("delete_flg");
		if (columnIndex != -1) {
			dto.deleteFlg = toBool(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("page_thumbnail_path");
		if (columnIndex != -1) {
			dto.pageThumbnailPath = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("content_name");
		if(columnIndex != -1) {
			dto.contentName = cursor.getString(columnIndex);
		}
        return dto;
	}

	/**
	 * Follows the same copy-if-present pattern as convert. content receives page_text through the
	 * query alias, and item receives the 'bookmark' tag. Columns the query lacks, such as memo_id
	 * here, stay at their defaults.
	 */
	protected MydataDto convertToMyData(Cursor cursor) {
		MydataDto dto = new MydataDto();
		int columnIndex;

		columnIndex = cursor.getColumnIndex("content_id");
		if (columnIndex != -1) {
			dto.contentId = cursor.getLong(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("content_name");
		if (columnIndex != -1) {
			dto.contentName = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("content");
		if (columnIndex != -1) {
			dto.content = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("insert_date");
		if (columnIndex != -1) {
			dto.insertDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		columnIndex = cursor.getColumnIndex("page_num");
		if (columnIndex != -1) {
			dto.pageNum = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("item");
		if (columnIndex != -1) {
			dto.item = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("favorite_flg");
		if (columnIndex != -1) {
			dto.favoriteFlg = toBool(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("memo_id");
		if (columnIndex != -1) {
			dto.memoId = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("reading_count");
		if (columnIndex != -1) {
			dto.readingCount = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("reading_date");
		if (columnIndex != -1) {
			dto.readingDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		return dto;
	}

	/**
	 * 全てのブックマークリストを取得する。
	 * @return		ブックマークリスト
	 */
	public List<ContentBookmarkDto> getAllBookmarkList() {
		// No filter is applied, so every bookmark whose content row exists is returned, ordered by
		// content name, then page.
		return rawQueryGetDtoList(generateGetBookmarkQuery(null, null), null, ContentBookmarkDto.class);
	}

	/**
	 * 指定したコンテンツが属するブックマークリストを取得する。
	 * @param contentId		コンテンツID
	 * @return		コンテンツの属するブックマークリスト
	 */
	public List<ContentBookmarkDto> getBookmarkList(long contentId) {
		// The id string only makes the builder add the content_id clause. The value itself is
		// bound through the single selection argument.
		return rawQueryGetDtoList(generateGetBookmarkQuery(contentId+"", null), new String[] {contentId+""}, ContentBookmarkDto.class);
	}

	/**
	 * 指定したコンテンツのページのブックマーク状態を参照する
	 * @param contentId		コンテンツID
	 * @param page			ページ番号
	 * @return				ブックマークされている場合はtrue、ブックマークされていない場合はfalse
	 */
	public boolean isBookmark(long contentId, int page) {
		// Counts the rows for the content and page pair. One or more rows means the page is
		// bookmarked.
		String query = "select COUNT(content_id) AS content_count from t_content_bookmark "
				+ "where content_id=? AND page_num=?";
		int count = rawQueryGetInt(query, new String[] { contentId+"", page+"" });
		if(count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * コンテンツのブックマークリストのクエリを生成する
	 * @param contentId		コンテンツID( ※条件にしない場合はnull)
	 * @param page			ページ		( ※条件にしない場合はnull)
	 * @return				ブックマークリストのクエリ
	 */
	private String generateGetBookmarkQuery(String contentId, String page) {
		// The arguments only choose which WHERE clause to add. Callers must pass a matching number
		// of selection args: two when both are given, one for contentId alone, none otherwise. A
		// page without a contentId adds no filter. The inner join drops bookmarks whose content
		// row is missing.
		StringBuffer sb = new StringBuffer();

		sb.append(" SELECT tcb.content_id AS content_id ");
		sb.append(" , tcb.page_num AS page_num  ");
		sb.append(" , tcb.page_text AS page_text ");
		sb.append(" , tcb.page_thumbnail_name AS page_thumbnail_name ");
		sb.append(" , tcb.insert_date AS insert_date ");
		sb.append(" , tcb.update_date AS update_date ");
		sb.append(" , tc.content_name AS content_name ");
		sb.append(" FROM t_content_bookmark  AS tcb ");
		sb.append(" INNER JOIN t_content AS tc ");
		sb.append(" ON tcb.content_id = tc.content_id  ");

		if(contentId != null && page != null) {
			sb.append("WHERE tcb.content_id = ?  AND tcb.page_num = ? ");
		} else if(contentId != null) {
			sb.append("WHERE tcb.content_id = ?  ");
		}

		sb.append(" ORDER BY tc.content_name , tcb.page_num  ");
		return sb.toString();
	}

	/**
	 * コンテンツ・ページをブックマークとして登録する。
	 * @param contentBookmark		コンテンツブックマーク情報
	 */
	public void insertBookmark(final ContentBookmarkDto contentBookmark) {
		// getInsertValues must give six values in the listed column order.
		insert("insert into t_content_bookmark (content_id, page_num, page_text, page_thumbnail_name, insert_date, update_date)" +
			" values (?,?,?,?,?,?)",
			contentBookmark.getInsertValues());
	}

	/**
	 * コンテンツ・ページのブックマークを削除する。
	 * @param contentId		コンテンツID
	 * @param pageNum		ページ番号
	 */
	public void deleteBookmark(long contentId, int pageNum) {
		delete(
			"t_content_bookmark",
			"content_id=? AND page_num=?",
			new String[] { contentId+"", pageNum+"" });
	}

	/**
	* ブックマークリストを取得する
	* @param sortingType   ソートタイプ
	* @param sortDirection 昇順、降順
	* @param types         対象コンテンツのタイプ
	* @return MydataDtoリスト
	*/
	public List<MydataDto> getAllMyDataList(ContentSortingType sortingType, SortDirection sortDirection, String[] types) {
		// The type filter is appended to the join's ON clause, and because the join is inner it
		// removes the non-matching rows. "PDF" and '' are always added to the list, so {"MOVIE"}
		// becomes IN ("MOVIE","PDF",''). A null or empty array applies no type filter.
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT * ");
		sb.append("      ,  page_text AS content ");
		sb.append("      , 'bookmark' item ")	;
		sb.append(" FROM t_content_bookmark tcm ");
		sb.append(" INNER JOIN t_content tc");
		sb.append("     ON tcm.content_id = tc.content_id ");
		if(types != null && types.length > 0) {
			sb.append("    AND tc.content_type IN (");
			for (int i = 0; i < types.length; i ++) {
				sb.append("\"").append(types[i]).append("\"");
				if(i != types.length -1) {
					sb.append(",");
				}
			}
			sb.append(",\"PDF\",'') ");
		}

		// A matched sorting type uses the caller's direction, with DESC when it is null. A null or
		// unmatched type falls back to delivery_start_date and forces DESC, ignoring the caller's
		// direction.
		if (sortingType != null) {
			switch (sortingType) {
				case ContentId:				sb.append("  ORDER BY tc.contract_content_id ");			break;
				case ContentName:			sb.append("  ORDER BY tc.content_name ");				break;
				case ContentNameKana:		sb.append("  ORDER BY tc.content_name_kana ");		break;
				case DownloadDate:			sb.append("  ORDER BY tc.download_end_date ");		break;
				case DeliveryStartDate:		sb.append("  ORDER BY tc.delivery_start_date ");		break;
				case ReadingCount:			sb.append("  ORDER BY tc.reading_count ");	            break;
				case ReadingDate:			sb.append("  ORDER BY tc.reading_date ");				break;
				case ContentSize:			sb.append("  ORDER BY tc.content_size ");		        break;
				default: 					sb.append("  ORDER BY tc.delivery_start_date "); sortDirection = SortDirection.DESC; break;

			}
		} else {
			sb.append("  ORDER BY tc.delivery_start_date "); sortDirection = SortDirection.DESC;
		}

		sb.append(" ");
		if(sortDirection != null) {
			sb.append(sortDirection.direction());
		} else {
			sb.append(SortDirection.DESC.direction());
		}
		sb.append(" ");


		Logger.v(TAG, "sql=%s", sb);

		return rawQueryGetMyDataDtoList(sb.toString(), null);
	}

	/**
	* コンテンツのIDからローカルにあるブックマークリストを取得する
	* @param contentId コンテンツID
	* @return MydataDtoリスト
	*/
	public List<MydataDto> getMyDataList(long contentId) {
		// content_name comes from a correlated subquery instead of a join, so bookmarks without a
		// content row are still returned, with a null name.
		String sql =
				"select content_id, (select content_name from t_content where tcb.content_id = content_id) content_name, page_text AS content, insert_date, page_num, 'bookmark' item from t_content_bookmark tcb where content_id = ? order by content_name, tcb.page_num";

		return rawQueryGetMyDataDtoList(sql, new String[]{contentId+""});
	}

	/**
	 * SQLite3のクエリを実行しmydata dtoリストを取得する共有メソッド
	 * @param query			クエリ
	 * @param selectionArgs	クエリの引数
	 * @return	mydata dtoリスト
	 */
	private List<MydataDto> rawQueryGetMyDataDtoList(String query, String[] selectionArgs) {
		// The verbose log runs only when enabled, which avoids joining the arguments otherwise.
		// The finally block closes the cursor even if a conversion throws.
		SQLiteDatabase db = dbConn.getDatabase();
		Cursor cursor = null;
		try {
			List<MydataDto> ret = new ArrayList<MydataDto>();
			if(Logger.isVerboseEnabled()) {
				Logger.v(TAG, "%s [%s]", query, join(selectionArgs));
			}
			cursor = db.rawQuery(query, selectionArgs);
			while(cursor.moveToNext()) {
				ret.add(convertToMyData(cursor));
			}
			return ret;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
