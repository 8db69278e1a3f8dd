/*
 * Reads and writes object log rows, keyed by object_log_id and grouped by content and reading log.
 * Queries pass IDs as string arguments and map each row through convert. Callers take a new ID
 * from getNewContentObjectLogId before inserting. The DTO supplies bind values in the column order
 * of the insert and update statements.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentObjectLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * オブジェクト利用ログ（l_content_object_log）を操作します。
 */
public class ContentObjectLogDao extends AbstractDao {

	/* package */ContentObjectLogDao() {
	}

	@Override
	protected ContentObjectLogDto convert(Cursor c) {
		ContentObjectLogDto dto = new ContentObjectLogDto();

		int col = c.getColumnIndex("object_log_id");
		if (col != -1) {
			dto.objectLogId = c.getInt(col);
		}
		col = c.getColumnIndex("reading_log_id");
		if (col != -1) {
			dto.readingLogId = c.getInt(col);
		}
		col = c.getColumnIndex("action_date");
		if (col != -1) {
			// Dates are stored as "yyyy-MM-dd HH:mm:ss" text in UTC and parsed back with that
			// zone.
			dto.actionDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("resume_date");
		if (col != -1) {
			dto.resumeDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("page_num");
		if (col != -1) {
			dto.pageNum = c.getInt(col);
		}
		col = c.getColumnIndex("object_id");
		if (col != -1) {
			dto.objectId = c.getLong(col);
		}
		col = c.getColumnIndex("resource_id");
		if (col != -1) {
			dto.resourceId = c.getLong(col);
		}
		col = c.getColumnIndex("media_type");
		if (col != -1) {
			dto.mediaType = c.getInt(col);
		}
		col = c.getColumnIndex("action_type");
		// Only action_type is checked for NULL, so a NULL there keeps the DTO default. The other
		// numeric columns read NULL as 0 through the Android cursor.
		if (col != -1 && !c.isNull(col)) {
			dto.actionType = c.getInt(col);
		}
		col = c.getColumnIndex("action_value");
		if (col != -1) {
			dto.actionValue = c.getString(col);
		}
		col = c.getColumnIndex("action_time");
		if (col != -1) {
			dto.actionTime = c.getInt(col);
		}
		col = c.getColumnIndex("location_x");
		if (col != -1) {
			dto.locationX = c.getDouble(col);
		}
		col = c.getColumnIndex("location_y");
		if (col != -1) {
			dto.locationY = c.getDouble(col);
		}
		col = c.getColumnIndex("location_height");
		if (col != -1) {
			dto.locationHeight = c.getInt(col);
		}
		col = c.getColumnIndex("location_width");
		if (col != -1) {
			dto.locationWidth = c.getInt(col);
		}
		col = c.getColumnIndex("event_type");
		if (col != -1) {
			dto.eventType = c.getString(col);
		}
		return dto;
	}

	public ContentObjectLogDto getContentObjectLog(int objectLogId) {
		return rawQueryGetDto("select * from l_content_object_log where object_log_id=?", new String[] {"" + objectLogId}, ContentObjectLogDto.class);
	}

	public List<ContentObjectLogDto> getContentObjectLogs(long contentId, int readingLogId) {
		return rawQueryGetDtoList("select * from l_content_object_log where content_id=? and reading_log_id=? order by object_log_id",
				new String[] {"" + contentId, "" + readingLogId}, ContentObjectLogDto.class);
	}

	public int getNewContentObjectLogId() {
		// The next ID is one past the largest. An empty table gives coalesce(NULL, 0) + 1 = 1, and
		// a largest ID of 7 gives 8. If the row with the largest ID is deleted, that ID is handed
		// out again.
		return rawQueryGetInt("select coalesce(max(object_log_id), 0) + 1 from l_content_object_log", null);
	}

	public void insertContentObjectLog(ContentObjectLogDto dto) {
		// Seventeen placeholders in column order. getInsertValues must supply its values in
		// exactly this order.
		insert("insert into l_content_object_log (object_log_id, reading_log_id, action_date, resume_date, content_id, page_num, object_id, resource_id, media_type, action_type, action_value, action_time, location_x, location_y, location_height, location_width, event_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", dto.getInsertValues());
	}

	public void updateContentObjectLog(ContentObjectLogDto dto) {
		// object_log_id moves to the last placeholder for the where clause, so getUpdateValues
		// must end with it.
		update("update l_content_object_log set reading_log_id=?, action_date=?, resume_date=?, content_id=?, page_num=?, object_id=?, resource_id=?, media_type=?, action_type=?, action_value=?, action_time=?, location_x=?, location_y=?, location_height=?, location_width=?, event_type=? where object_log_id=?", dto.getUpdateValues());
	}

	public void deleteContentObjectLog(long contentId, int readingLogId) {
		// Removes every log row of one reading session of one content.
		delete("l_content_object_log", "content_id=? and reading_log_id=?", new String[] {"" + contentId, "" + readingLogId});
	}
}
