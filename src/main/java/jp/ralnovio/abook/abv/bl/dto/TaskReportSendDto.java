/*
 * Holds one TASK_REPORT_SEND record, a task report's JSON data and save date, and supplies
 * positional arrays for insert, update and the key lookup.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/** TABLE : TASK_REPORT_SEND resultDataリスト */
public class TaskReportSendDto extends AbstractDto {

    // PROPERTY : TASK_REPORT_SEND_ID
    public int taskReportSendId;
    // PROPERTY : TASK_KEY
    public String taskKey;
    // PROPERTY : TASK_REPORT_ID
    public int taskReportId;
    // PROPERTY : REPORT_STARTDAY
    public String reportStartDate;
    // PROPERTY : JSON_DATA
    public String jsonData;
    // PROPERTY : SAVEDATE_DATA
    public Date saveDate;
    // PROPERTY : HOTSPOT_CHANGE_FLG
    public boolean hotspotChangeFlg;
    // PROPERTY : DELETE_FLG
    public boolean deleteFlg;

    @Override
    public Object[] getInsertValues() {
        return new Object[] {taskReportSendId,taskKey,taskReportId,reportStartDate,jsonData,saveDate,hotspotChangeFlg,deleteFlg};
    }

    /**
     * The update changes only the JSON, the save date and both flags; the ID goes last, after the
     * changed values.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[] {jsonData, saveDate, hotspotChangeFlg, deleteFlg, taskReportSendId};
    }

    /**
     * The primitive int ID cannot be null; ID 7 gives the key "7".
     */
    @Override
    public String[] getKeyValues() {
        return new String[] {taskReportSendId + ""};
    }
}
