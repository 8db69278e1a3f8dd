/*
 * Keeps per-page reading logs in l_content_page_reading_log, each tied to a content reading log by
 * reading_log_id. convert maps rows to ContentPageReadingLogDto and parses the three date columns
 * as UTC text. A new row takes its id from getNewContentPageReadingLogId before
 * insertContentPageReadingLog is called. Updates are keyed by page_reading_log_id, and a delete
 * drops every page log of one content reading log.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentPageReadingLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * ページ閲覧ログ（l_content_page_reading_log）を操作します。
 */
public class ContentPageReadingLogDao extends AbstractDao {

	/* package */ContentPageReadingLogDao() {
	}

	@Override
	protected ContentPageReadingLogDto convert(Cursor c) {
		// As in the other DAOs, a column that is not in the result set leaves its field at the
		// default.
		ContentPageReadingLogDto dto = new ContentPageReadingLogDto();

		int col = c.getColumnIndex("page_reading_log_id");
		if (col != -1) {
			dto.pageReadingLogId = c.getInt(col);
		}
		col = c.getColumnIndex("reading_log_id");
		if (col != -1) {
			dto.readingLogId = c.getInt(col);
		}
		col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("page_num");
		if (col != -1) {
			dto.pageNum = c.getInt(col);
		}
		col = c.getColumnIndex("status");
		if (col != -1) {
			dto.status = c.getInt(col);
		}
		col = c.getColumnIndex("start_date");
		if (col != -1) {
			// Dates are stored as UTC text in the form yyyy-MM-dd HH:mm:ss and are parsed back
			// with that same pattern and zone.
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
		return dto;
	}

	public ContentPageReadingLogDto getContentPageReadingLog(long contentId, int pageNum, long readingLogId) {
		// Finds the log of one page within one reading session by matching content, page and
		// reading log together.
		return rawQueryGetDto("select * from l_content_page_reading_log where content_id=? and page_num=? and reading_log_id=?",
				new String[] {"" + contentId, "" + pageNum, "" + readingLogId}, ContentPageReadingLogDto.class);
	}

	public List<ContentPageReadingLogDto> getContentPageReadLogs(long contentId, int readingLogId) {
		// Ordering by page_reading_log_id returns the logs in the order their ids were issued.
		return rawQueryGetDtoList("select * from l_content_page_reading_log where content_id=? and reading_log_id=? order by page_reading_log_id",
				new String[] {"" + contentId, "" + readingLogId}, ContentPageReadingLogDto.class);
	}

	public int getNewContentPageReadingLogId() {
		// The next id is the current maximum plus one. coalesce turns the empty table's null into
		// 0, so the first id is 1, and a maximum of 41 gives 42.
		return rawQueryGetInt("select coalesce(max(page_reading_log_id), 0) + 1 from l_content_page_reading_log", null);
	}

	public void insertContentPageReadingLog(ContentPageReadingLogDto dto) {
		insert("insert into l_content_page_reading_log (page_reading_log_id, reading_log_id, content_id, page_num, status, start_date, resume_date, end_date, duration) values (?,?,?,?,?,?,?,?,?)", dto.getInsertValues());
	}

	public void updateContentPageReadingLog(ContentPageReadingLogDto dto) {
		// page_reading_log_id is the last placeholder, so getUpdateValues must put the key after
		// the eight set columns.
		update("update l_content_page_reading_log set reading_log_id=?, content_id=?, page_num=?, status=?, start_date=?, resume_date=?, end_date=?, duration=? where page_reading_log_id=?", dto.getUpdateValues());
	}

	public void deleteContentPageReadingLog(long contentId, int readingLogId) {
		delete("l_content_page_reading_log", "content_id=? and reading_log_id=?", new String[] {"" + contentId, "" + readingLogId});
	}
}
