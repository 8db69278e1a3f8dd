/*
 * Each usage event becomes one row under a fresh id from ContentObjectLogDao. The event is either
 * a page object touched in a viewer, with its position, media type and action, or a detail event
 * reported by HTML content, stored as JSON. Callers keep the returned id so they can later set the
 * duration through updateActionTime. The export reads every row for one content and reading log
 * and lays the rows out as a header array with matching row arrays.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.LocationJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentObjectLogDao;
import jp.ralnovio.abook.abv.bl.dto.ContentObjectLogDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Records the use of page objects during a reading session as rows keyed by the object log id,
 * then exports them as a JSON table like ContentPageReadingLogLogic does for pages.
 */
public class ContentObjectLogLogic extends AbstractLogic {
    private ContentObjectLogDao contentObjectLogDao = AbstractDao.getDao(ContentObjectLogDao.class);

    /**
     * The constructor is package-private, so code in other packages goes through
     * AbstractLogic.getLogic and receives the cached shared instance.
     */
    ContentObjectLogLogic() {
    }

    /**
     * ページオブジェクトの利用ログを登録する。
     * @return オブジェクトログID
     */
    public int insertContentObjectLog(long contentId, int readingLogId, PageObjectJSON pageObject, long resourceId) {
        ContentObjectLogDto dto = new ContentObjectLogDto();
        // The id is taken from the DAO before the insert and returned to the caller as the handle
        // for updateActionTime.
        dto.objectLogId = contentObjectLogDao.getNewContentObjectLogId();
        dto.readingLogId = readingLogId;
        dto.actionDate = DateTimeUtil.getCurrentDate();
        // Both timestamps start out equal, and actionTime is not set here.
        dto.resumeDate = dto.actionDate;
        dto.contentId = contentId;
        dto.pageNum = pageObject.getPageNumber();
        // If the object root has no "id" member, objectId is 0.
        dto.objectId = JsonUtil.getLong(pageObject.getRoot(), "id", 0);
        dto.resourceId = resourceId;
        dto.mediaType = pageObject.getMediaType();
        // The action type is read only when the root has an "action" key; otherwise actionType
        // keeps the dto's default.
        if (pageObject.getRoot().has("action")) {
            dto.actionType = pageObject.getActionInfo().getActionType();
        }
        LocationJSON location = pageObject.getLocation();
        // Without a location, the four location fields keep their defaults.
        if (location != null) {
            dto.locationX = location.getXDouble();
            dto.locationY = location.getYDouble();
            dto.locationHeight = location.getHeight();
            dto.locationWidth = location.getWidth();
        }
        contentObjectLogDao.insertContentObjectLog(dto);
        return dto.objectLogId;
    }

    /**
     * HTMLコンテンツから通知された詳細ログを登録する。通知された値はJSONにしてactionValueに保存する。
     * @return オブジェクトログID
     */
    public int insertContentObjectLog(long contentId, Integer readingLogId, Integer pageNum, Map<String, String> params) {
        ContentObjectLogDto dto = new ContentObjectLogDto();
        dto.objectLogId = contentObjectLogDao.getNewContentObjectLogId();
        dto.readingLogId = readingLogId;
        dto.actionDate = DateTimeUtil.getCurrentDate();
        dto.resumeDate = dto.actionDate;
        dto.contentId = contentId;
        dto.pageNum = pageNum;
        // Both fields are fixed at -1 for HTML-reported events, which carry their data in
        // actionValue instead.
        dto.resourceId = -1L;
        dto.mediaType = -1;
        // Every param becomes a string member of the JSON object. The "uri" param is also copied
        // to eventType, which is null when that param is absent.
        dto.actionValue = new JSONObject(params).toString();
        dto.eventType = params.get("uri");
        contentObjectLogDao.insertContentObjectLog(dto);
        return dto.objectLogId;
    }

    /**
     * 利用時間（秒）を更新する。
     */
    public void updateActionTime(int objectLogId, int actionTime) {
        ContentObjectLogDto dto = contentObjectLogDao.getContentObjectLog(objectLogId);
        if (dto != null) {
            dto.actionTime = actionTime;
            contentObjectLogDao.updateContentObjectLog(dto);
        }
    }

    /**
     * Returns null when there are no rows.
     */
    public JSONObject getContentObjectLogJson(long contentId, int readingLogId) {
        List<ContentObjectLogDto> list = contentObjectLogDao.getContentObjectLogs(contentId, readingLogId);

        JSONObject root = null;
        if (list.size() > 0) {
            root = new JSONObject();
            // The header names the 14 columns in the same order in which each row below puts its
            // values, so adding a column means changing both lists together.
            JSONArray header = new JSONArray();
            header.put("contentId");
            header.put("pageNo");
            header.put("objectId");
            header.put("resourceId");
            header.put("mediaType");
            header.put("actionType");
            header.put("actionValue");
            header.put("actionDate");
            header.put("actionTime");
            header.put("locationX");
            header.put("locationY");
            header.put("locationHeight");
            header.put("locationWidth");
            header.put("eventType");
            root.put("header", header);

            JSONArray dataTable = new JSONArray();
            for (ContentObjectLogDto dto : list) {
                JSONArray row = new JSONArray();
                row.put(dto.contentId);
                // Pages are stored zero-based and exported one-based; for example, pageNum 0 is
                // written as pageNo 1.
                row.put(dto.pageNum + 1);
                row.put(dto.objectId);
                row.put(dto.resourceId);
                row.put(dto.mediaType);
                // Null strings are written as JSONObject.NULL, which gives an explicit JSON null
                // in that cell.
                row.put(dto.actionType == null ? JSONObject.NULL : dto.actionType);
                row.put(dto.actionValue == null ? JSONObject.NULL : dto.actionValue);
                // The date is formatted in GMT as yyyy-MM-dd HH:mm:ss, and ",GMT" is appended so
                // the time zone travels with the value.
                row.put(DateTimeUtil.toStringInTimeZone(new Timestamp(dto.actionDate.getTime()), "yyyy-MM-dd HH:mm:ss", "GMT") + ",GMT");
                row.put(dto.actionTime);
                row.put(dto.locationX);
                row.put(dto.locationY);
                row.put(dto.locationHeight);
                row.put(dto.locationWidth);
                row.put(dto.eventType == null ? JSONObject.NULL : dto.eventType);
                dataTable.put(row);
            }
            root.put("lines", dataTable);
        }
        return root;
    }
}
