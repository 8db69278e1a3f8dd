/*
 * Records how long each page of a content is read within one reading session, in rows keyed by
 * content id, page number and reading log id. Start creates a row in reading status or resumes
 * one. Pause adds the whole seconds since the last resume and sets suspend, and end adds that time
 * only while reading and then sets readed. The JSON export ends every row of the session, reloads
 * them and builds a header-and-lines table. Only the start method checks disableLogSend.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.sql.Timestamp;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.ContentReadingStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageReadingLogDao;
import jp.ralnovio.abook.abv.bl.dto.ContentPageReadingLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class ContentPageReadingLogLogic extends AbstractLogic {

    private static final String TAG = "ContentPageReadingLogLogic";

    private ContentPageReadingLogDao contentPageReadingLogDao;

    ContentPageReadingLogLogic() {
        contentPageReadingLogDao = AbstractDao.getDao(ContentPageReadingLogDao.class);
    }

    /**
     * Does nothing when log sending is disabled. A stored row not in reading status is resumed
     * with a fresh resumeDate; a row already reading is left alone so its resumeDate is not reset.
     */
    public void startContentPageReadLog(long contentId, int readingLogId, int pageNo) {
        if(ABVEnvironment.getInstance().disableLogSend) {
            return;
        }

        ContentPageReadingLogDto dto = contentPageReadingLogDao.getContentPageReadingLog(contentId, pageNo, readingLogId);
        if (dto != null) {
            if(dto.status != ContentReadingStatus.reading.type()) {
                dto.readingLogId = readingLogId;
                dto.status = ContentReadingStatus.reading.type();
                dto.resumeDate = DateTimeUtil.getCurrentDate();
                contentPageReadingLogDao.updateContentPageReadingLog(dto);
            }
        } else {
            dto = new ContentPageReadingLogDto();
            // A new row takes its id from the DAO and starts with zero duration and the same start
            // and resume time.
            dto.pageReadingLogId = contentPageReadingLogDao.getNewContentPageReadingLogId();
            dto.readingLogId = readingLogId;
            dto.contentId = contentId;
            dto.pageNum = pageNo;
            dto.startDate = DateTimeUtil.getCurrentDate();
            dto.resumeDate = DateTimeUtil.getCurrentDate();
            dto.duration = 0;
            dto.status = ContentReadingStatus.reading.type();
            contentPageReadingLogDao.insertContentPageReadingLog(dto);
        }
    }

    /**
     * A missing row is logged and ignored. The method does not check the status, so elapsed time
     * is always measured from the stored resumeDate.
     */
    public void pauseContentPageReadLog(long contentId, int pageNo, long readingLogId) {
        ContentPageReadingLogDto dto = contentPageReadingLogDao.getContentPageReadingLog(contentId, pageNo, readingLogId);
        if (dto == null) {
            Logger.e(TAG, "ContentPageReadingLogDto not found. contentId=" + contentId + ", pageNum=" + pageNo);
            return;
        }

        dto.status = ContentReadingStatus.suspend.type();
        dto.endDate = DateTimeUtil.getCurrentDate();
        // Whole seconds since the last resume; for example, 90,500 ms adds 90.
        long diff = DateTimeUtil.getCurrentDate().getTime() - dto.resumeDate.getTime();
        dto.duration += (int)(diff / 1000L);
        contentPageReadingLogDao.updateContentPageReadingLog(dto);
    }

    /**
     * Adds elapsed time only for a row still in reading status, then marks every found row readed.
     */
    public void endContentPageReadLog(long contentId, int pageNo, long readingLogId) {
        ContentPageReadingLogDto dto = contentPageReadingLogDao.getContentPageReadingLog(contentId, pageNo, readingLogId);
        if (dto != null) {
            if (dto.status == ContentReadingStatus.reading.type()) {
                dto.endDate = DateTimeUtil.getCurrentDate();
                long diff = DateTimeUtil.getCurrentDate().getTime() - dto.resumeDate.getTime();
                dto.duration += (int)(diff / 1000L);
            }
            dto.status = ContentReadingStatus.readed.type();
            contentPageReadingLogDao.updateContentPageReadingLog(dto);
        }
    }

    public JSONObject getContentPageReadLogJson(long contentId, int readingLogId) {
        List<ContentPageReadingLogDto> contentPageReadingLogList = contentPageReadingLogDao.getContentPageReadLogs(contentId, readingLogId);
        for (ContentPageReadingLogDto dto : contentPageReadingLogList) {
            // This ends pages that were paused as well; their end date and duration were already
            // set by the pause.
            endContentPageReadLog(contentId, dto.pageNum, readingLogId);
        }
        // Reloaded so that the end dates and durations just written are exported.
        contentPageReadingLogList = contentPageReadingLogDao.getContentPageReadLogs(contentId, readingLogId);

        // Stays null when the session has no rows. With rows but none long enough, the header is
        // still sent with an empty lines array.
        JSONObject root = null;

        if (contentPageReadingLogList.size() > 0) {
            root = new JSONObject();
            JSONArray header = new JSONArray();
            header.put("contentId");
            header.put("pageNo");
            header.put("readingStartDate");
            header.put("readingEndDate");
            header.put("readingTime");
            root.put("header", header);

            JSONArray dataTable = new JSONArray();
            for (ContentPageReadingLogDto dto : contentPageReadingLogList) {
                // Pages read for less than minPageLogSecond seconds are left out of the lines.
                if (dto.duration >= ABVEnvironment.getInstance().minPageLogSecond) {
                    JSONArray row = new JSONArray();
                    row.put(dto.contentId);
                    // Page numbers are stored from 0 and exported from 1, so page 0 is sent as 1.
                    row.put(dto.pageNum + 1);
                    // Dates are formatted as yyyy-MM-dd HH:mm:ss in GMT with ",GMT" appended.
                    row.put(DateTimeUtil.toStringInTimeZone(new Timestamp(dto.startDate.getTime()), "yyyy-MM-dd HH:mm:ss", "GMT")  + ",GMT");
                    row.put(DateTimeUtil.toStringInTimeZone(new Timestamp(dto.endDate.getTime()), "yyyy-MM-dd HH:mm:ss", "GMT")  + ",GMT");
                    row.put(dto.duration);
                    dataTable.put(row);
                }
            }
            root.put("lines", dataTable);
        }

        return root;
    }
}
