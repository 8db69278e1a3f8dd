/*
 * Maps rows of the content download queue table into ContentDownloadQueueDto objects and builds
 * the SQL that lists downloads which have not finished. convert looks up each column by name, so a
 * query that selects only some of the columns still converts. Text dates are read as UTC. The
 * unfinished-download query joins each queue row to its content row and inlines five status
 * strings from DownloadStatusType.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentDownloadQueueDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ContentDownloadQueueDao extends AbstractDao
{

    ContentDownloadQueueDao()
    {
    }

    /**
     * Each column is found by name. A column that is absent gives index -1, and the DTO field
     * keeps its default. convert maps only eight columns, so extra columns such as content_name or
     * message_code from the unfinished query are ignored here.
     */
    @Override
    protected ContentDownloadQueueDto convert(Cursor cursor)
    {
        ContentDownloadQueueDto dto = new ContentDownloadQueueDto();

        {
            int index = cursor.getColumnIndex("content_id");
            if (index != -1)
                dto.contentId = cursor.getLong(index);
        }

        {
            int index = cursor.getColumnIndex("resource_version");
            if (index != -1)
                dto.resourceVersion = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("status");
            if (index != -1)
                dto.status = cursor.getString(index);
        }

        {
            // start_date and end_date are stored as UTC text with second precision.
            // DateTimeUtil.toDate is given the zone explicitly so that the Date matches that
            // stored instant.
            int index = cursor.getColumnIndex("start_date");
            if (index != -1)
                dto.startDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
        }

        {
            int index = cursor.getColumnIndex("download_progress");
            if (index != -1)
                dto.downloadProgress = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("resource_downloaded_bytes");
            if (index != -1)
                dto.resourceDownloadedBytes = cursor.getLong(index);
        }

        {
            int index = cursor.getColumnIndex("end_date");
            if (index != -1)
                dto.endDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
        }

        {
            // The flag is stored as an integer and toBool turns it into the DTO's boolean.
            int index = cursor.getColumnIndex("log_sended_flg");
            if (index != -1)
                dto.logSendedFlg = toBool(cursor.getInt(index));
        }

        return dto;
    }

    /**
     * Builds a SELECT over queue rows whose status is one of five states, ordered by queued_date
     * ascending so the oldest queued download comes first. The INNER JOIN drops queue rows that
     * have no matching t_content row.
     */
    private String generateUnfinishedQueueQuery()
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT tcdq.content_id ")
                .append("      , tc.content_name ")
                .append("      , tc.content_detail ")
                .append("      , tc.thumbnail_normal_path ")
                .append("      , tcdq.status ")
                .append("      , tcdq.display_status ")
                .append("      , tcdq.queued_date ")
                .append("      , tcdq.start_date ")
                .append("      , tcdq.download_avg_bps ")
                .append("      , tcdq.download_progress ")
                .append("      , tcdq.resource_downloaded_bytes ")
                .append("      , tcdq.resource_downloaded_file_path ")
                .append("      , tcdq.resource_download_end_date ")
                .append("      , tcdq.image_downloaded_bytes ")
                .append("      , tcdq.image_download_end_date ")
                .append("      , tcdq.resource_extract_end_date ")
                .append("      , tcdq.image_extract_end_date ")
                .append("      , tcdq.end_date ")
                .append("      , tcdq.message_code ")
                .append("   FROM t_content_download_queue AS tcdq ")
                .append("  INNER JOIN t_content AS tc ")
                .append("     ON tcdq.content_id = tc.content_id ")
                .append("  WHERE tcdq.status IN ('%s', '%s', '%s', '%s', '%s') ")
                .append("  ORDER BY tcdq.queued_date ");
        // String.format fills the five quoted %s slots in order: Waiting, Downloading, Paused,
        // Initializing, Failed. The status strings become part of the SQL text rather than bound
        // parameters, so adding a status means adding both a slot and an argument.
        String query = String.format(sql.toString(), DownloadStatusType.Waiting.type(),
                DownloadStatusType.Downloading.type(), DownloadStatusType.Paused.type(),
                DownloadStatusType.Initializing.type(), DownloadStatusType.Failed.type());

        return query;
    }

}
