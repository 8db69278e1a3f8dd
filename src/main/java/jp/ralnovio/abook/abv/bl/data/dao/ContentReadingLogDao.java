/*
 * Stores one reading log for each viewing of a content item in l_content_reading_log. convert
 * builds ContentReadingLogDto from rows. The queries select logs by content and status, or list
 * them by id. Ids come from getNewContentReadingLogId, inserts and updates bind their values from
 * the DTO, and deleteContentReadingLog reports whether a row was removed.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.ContentReadingStatus;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentReadingLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * コンテンツ閲覧ログ（l_content_reading_log）を操作します。
 */
public class ContentReadingLogDao extends AbstractDao {

	/* package */ContentReadingLogDao() {
	}

	@Override
	protected ContentReadingLogDto convert(Cursor c) {
		ContentReadingLogDto dto = new ContentReadingLogDto();

		int col = c.getColumnIndex("reading_log_id");
		if (col != -1) {
			dto.readingLogId = c.getInt(col);
		}
		col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("status");
		if (col != -1) {
			dto.status = c.getInt(col);
		}
		col = c.getColumnIndex("start_date");
		if (col != -1) {
			dto.startDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("resume_date");
		if (col != -1) {
			dto.resumeDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("end_date");
		if (col != -1) {
			dto.endDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("duration");
		if (col != -1) {
			dto.duration = c.getInt(col);
		}
		col = c.getColumnIndex("latitude");
		// Only latitude and longitude are checked for SQL NULL, so a log saved without a position
		// keeps the DTO's default values for them.
		if (col != -1 && !c.isNull(col)) {
			dto.latitude = c.getDouble(col);
		}
		col = c.getColumnIndex("longitude");
		if (col != -1 && !c.isNull(col)) {
			dto.longitude = c.getDouble(col);
		}
		col = c.getColumnIndex("mode");
		if (col != -1) {
			dto.mode = c.getInt(col);
		}
		return dto;
	}

	/**
	 * 閲覧中または中断中の閲覧ログを返す（閲覧終了・送信エラーのログは送信待ちのため対象外）。
	 */
	public ContentReadingLogDto getContentReadingLog(long contentId) {
		// Ordering by reading_log_id descending puts the newest reading or suspended log first
		// when several match.
		return rawQueryGetDto("select * from l_content_reading_log where content_id=? and status in (?,?) order by reading_log_id desc",
				new String[] {"" + contentId, "" + ContentReadingStatus.reading.type(), "" + ContentReadingStatus.suspend.type()}, ContentReadingLogDto.class);
	}

	public List<ContentReadingLogDto> getContentReadLogs() {
		return rawQueryGetDtoList("select * from l_content_reading_log order by reading_log_id", null, ContentReadingLogDto.class);
	}

	public List<ContentReadingLogDto> getContentReadLogs(ContentReadingStatus status) {
		// The status is bound by its type() value, and results come in reading_log_id order.
		return rawQueryGetDtoList("select * from l_content_reading_log where status=? order by reading_log_id", new String[] {"" + status.type()}, ContentReadingLogDto.class);
	}

	public int getNewContentReadingLogId() {
		// Uses the same max plus one scheme as the page logs, so an empty table yields 1.
		return rawQueryGetInt("select coalesce(max(reading_log_id), 0) + 1 from l_content_reading_log", null);
	}

	public void insertContentReadingLog(ContentReadingLogDto dto) {
		insert("insert into l_content_reading_log (reading_log_id, content_id, status, start_date, resume_date, end_date, duration, latitude, longitude, mode) values (?,?,?,?,?,?,?,?,?,?)", dto.getInsertValues());
	}

	public void updateContentReadingLog(ContentReadingLogDto dto) {
		// reading_log_id comes last, after the nine set columns, to bind the where clause.
		update("update l_content_reading_log set content_id=?, status=?, start_date=?, resume_date=?, end_date=?, duration=?, latitude=?, longitude=?, mode=? where reading_log_id=?", dto.getUpdateValues());
	}

	public boolean deleteContentReadingLog(ContentReadingLogDto dto) {
		// The DTO's key values bind the reading_log_id placeholder. The result is true only when
		// at least one row was deleted.
		return delete("l_content_reading_log", "reading_log_id=?", dto.getKeyValues()) > 0;
	}
}
