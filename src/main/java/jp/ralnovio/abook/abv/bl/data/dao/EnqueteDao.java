/*
 * Reads and writes rows of the t_enquete table and maps each result row to an EnqueteDto through
 * convert, which the inherited list queries use when given EnqueteDto.class. Inserts take the new
 * enquete_id from SQLite's sequence counter for the table instead of from the dto. Rows can be
 * looked up by content and object, checked for an existing content and survey id pair, or selected
 * and deleted in bulk while reply_flg is not 1.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class EnqueteDao extends AbstractDao {

	EnqueteDao() {
	};

	@Override
	protected EnqueteDto convert(Cursor cursor) {
		EnqueteDto dto = new EnqueteDto();
		int idx = 0;

		if ((idx = cursor.getColumnIndex("content_id")) != -1) {
			dto.contentId = cursor.getLong(idx);
		}

		if ((idx = cursor.getColumnIndex("enquete_id")) != -1) {
			dto.enqueteId = cursor.getInt(idx);
		}

		if ((idx = cursor.getColumnIndex("ab_object_id")) != -1) {
			dto.abObjectId = cursor.getLong(idx);
		}

		if ((idx = cursor.getColumnIndex("ab_enquete_id")) != -1) {
			dto.abEnqueteId = cursor.getLong(idx);
		}

		if ((idx = cursor.getColumnIndex("reply_date_str")) != -1) {
			dto.replyDateStr = DateTimeUtil.toDate(cursor.getString(idx),
					"UTC", "yyyy-MM-dd HH:mm:ss");
		}
		if ((idx = cursor.getColumnIndex("param")) != -1) {
			dto.param = cursor.getString(idx);
		}

		if ((idx = cursor.getColumnIndex("reply_flg")) != -1) {
			dto.replyFlg = toBool(cursor.getInt(idx));
		}

		return dto;
	}

	public List<EnqueteDto> getEnqueteList(long contentId, long abObjectId){
		String sql = "select * from t_enquete where content_id=? and ab_object_id=?";
		// The ids are bound as strings, so contentId 12 and abObjectId 5 become the arguments "12"
		// and "5".
		return rawQueryGetDtoList(sql, new String[] {contentId+"", abObjectId+""}, EnqueteDto.class);
	}

	public void insertEnquete(EnqueteDto dto){
		StringBuffer sb = new StringBuffer();
		sb.append("insert into t_enquete (");
		sb.append("enquete_id, ab_object_id, ab_enquete_id, content_id, reply_date_str, param, reply_flg");
		sb.append(") values (");
		sb.append("?,?,?,?,?,?,?");
		sb.append(")");

		// dto.enqueteId is not used here because the id comes from getEnqueteMax. The value order
		// must match the column list above.
		insert(sb.toString(), new Object[] {getEnqueteMax(),
				dto.abObjectId, dto.abEnqueteId, dto.contentId,
				dto.replyDateStr, dto.param, dto.replyFlg});
	}

	public boolean updateEnquete(EnqueteDto dto){
		StringBuffer sb = new StringBuffer();
		sb.append("update t_enquete set ");
		sb.append("ab_object_id=?, ab_enquete_id=?, content_id=?, reply_date_str=?, param=?, reply_flg=? where enquete_id=?");

		// The values must follow the placeholder order: the six set columns first, then enquete_id
		// last. A result of false means no row had that enquete_id.
		long n = update(sb.toString(), dto.getUpdateValues());
		return n > 0;
	}

	public List<EnqueteDto> getReplyEnquete(){
		// In SQL, a row whose reply_flg is NULL does not satisfy != 1, so such rows are not
		// returned.
		String sql = "select * from t_enquete where reply_flg!=1";
		return rawQueryGetDtoList(sql, null, EnqueteDto.class);
	}

	public boolean isCheckEnqueteId(long contentId, long abEnqueteId){
		String sql = "select COUNT(content_id) AS count from t_enquete where content_id=? AND ab_enquete_id=?";
		int n = rawQueryGetInt(sql, new String[] {contentId+"", abEnqueteId+""});
		return n > 0;
	}

	/**
	 * t_enquete の enquete_id の最大値 +1 を求めます。
	 * @return enquete_id の最大値 +1 の値
	 */
	public int getEnqueteMax() {
		// sqlite_sequence holds the last AUTOINCREMENT value for each table, so a stored seq of 41
		// for t_enquete gives 42.
		String sql = "select MAX(seq) + 1 AS seq from sqlite_sequence where name=?";
		return rawQueryGetInt(sql, new String[] { "t_enquete" });
	}

	/**
	 * 未送信アンケートを削除します。
	 * @param contentIds	コンテンツIDカンマ区切り
	 */
	public void deleteUnsendEnquete(String contentIds) {
		// Returning early keeps the statement from being built with an empty "in ()" list.
		if(contentIds == null || contentIds.isEmpty()) return;

		StringBuffer sb = new StringBuffer();
		sb.append("delete from t_enquete where content_id in (");
		// The text is placed into the SQL as it is, so it must already be a comma-separated list
		// of numeric ids such as "3,7,9".
		sb.append(contentIds);
		sb.append(") and reply_flg!=1");

		String sql = sb.toString();
		update(sql, null);
	}
}
