/*
 * Holds queued task report submissions in t_task_report_send; each row carries a task key, report
 * id, report start date, JSON payload, UTC save time and two flags. The DAO assigns row ids itself
 * as the current maximum plus one. update does not trust the caller's id: it rewrites the newest
 * row for the task, narrowed to one report occurrence when the report id and start date are given.
 * The other methods list, count and delete rows per task, per report occurrence or per operation
 * through a join with t_task. A separate group finds and removes the row marked with
 * hotspot_changed_flg.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.TaskReportSendDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public class TaskReportSendDao extends AbstractDao {
    private static final String TAG = "TaskReportSendDao";

    @Override
    protected TaskReportSendDto convert(Cursor cursor) {
        TaskReportSendDto dto = new TaskReportSendDto();

        int field_TaskReportSendId = cursor.getColumnIndex("task_report_send_id");
        if (field_TaskReportSendId != -1)
            dto.taskReportSendId = cursor.getInt(field_TaskReportSendId);

        int field_TaskKey = cursor.getColumnIndex("task_key");
        if (field_TaskKey != -1)
            dto.taskKey = cursor.getString(field_TaskKey);

        int field_TaskReportId = cursor.getColumnIndex("task_report_id");
        if (field_TaskReportId != -1)
            dto.taskReportId = cursor.getInt(field_TaskReportId);

        int field_ReportStartDate = cursor.getColumnIndex("report_start_date");
        if (field_ReportStartDate != -1)
            dto.reportStartDate = cursor.getString(field_ReportStartDate);

        int field_JsonData = cursor.getColumnIndex("json_data");
        if (field_JsonData != -1)
            dto.jsonData = cursor.getString(field_JsonData);

        int field_SaveDate = cursor.getColumnIndex("save_date");
        if (field_SaveDate != -1)
            dto.saveDate = DateTimeUtil.toDate(cursor.getString(field_SaveDate),
                    "UTC",
                    "yyyy-MM-dd HH:mm:ss");

        int field_DeleteFlg = cursor.getColumnIndex("delete_flg");
        if (field_DeleteFlg != -1)
            dto.deleteFlg = toBool(cursor.getInt(field_DeleteFlg));

        int field_hotspotChangeFlg = cursor.getColumnIndex("hotspot_changed_flg");
        if (field_hotspotChangeFlg != -1)
            dto.hotspotChangeFlg = toBool(cursor.getInt(field_hotspotChangeFlg));

        return dto;
    }

    public int getNewTaskReportSendId() {
        // ifnull makes the first id 1 when the table is empty; with a current maximum of 7, the
        // next id is 8.
        String sql = "select ifnull(max(task_report_send_id),0) + 1 from t_task_report_send";
        return rawQueryGetInt(sql, null);
    }

    public int getLastTaskReportSendId(String taskKey) {
        // Returns 0 when the task has no rows, because ifnull replaces the NULL maximum.
        String sql = "select ifnull(max(task_report_send_id),0) from t_task_report_send where task_key = ?";
        return rawQueryGetInt(sql, new String[] { taskKey });
    }

    /**
     * キーはタスクキー、タスクレポートID、タスク開始日時。
     */
    public int getLastTaskReportSendId(String taskKey, int taskReportId, String reportStartDate) {
        // Same as above, but limited to one report occurrence identified by the report id and
        // start date.
        String sql = "select ifnull(max(task_report_send_id),0) from t_task_report_send where task_key = ? and task_report_id = ? and report_start_date = ?";
        return rawQueryGetInt(sql, new String[] { taskKey, taskReportId + "", reportStartDate});
    }

    public TaskReportSendDto getLastTaskReportSend(String taskKey) {
        // If the task has no rows this id is 0, and no row written by insert carries it, since ids
        // handed out by getNewTaskReportSendId start at 1.
        int taskReportSendId = getLastTaskReportSendId(taskKey);

        StringBuilder sql = new StringBuilder();
        sql.append(" select * ");
        sql.append(" from t_task_report_send ");
        sql.append(" where task_report_send_id = ? ");
        sql.append(" order by task_report_send_id asc");

        return rawQueryGetDto(sql.toString() , new String[] {taskReportSendId + ""}, TaskReportSendDto.class);
    }

    public int insert(TaskReportSendDto dto) {
        // Any id already on the dto is overwritten, and the dto is left holding the new id, which
        // is also returned.
        dto.taskReportSendId = getNewTaskReportSendId();

        // getInsertValues must supply the eight values in this exact column order, with the
        // freshly set id first.
        String sql = "insert into t_task_report_send (task_report_send_id, task_key, task_report_id, report_start_date, json_data, save_date, hotspot_changed_flg, delete_flg) values (?,?,?,?,?,?,?,?)";
        insert(sql, dto.getInsertValues());

        return dto.taskReportSendId;
    }

    public int update(TaskReportSendDto dto) {
        // The three-key lookup is used only when taskReportId is positive and reportStartDate is
        // non-null; with taskReportId 0, for example, the newest row of the whole task is targeted
        // instead.
        if(dto.taskReportId > 0 && dto.reportStartDate != null){
            dto.taskReportSendId = getLastTaskReportSendId(dto.taskKey, dto.taskReportId, dto.reportStartDate);
        }else{
            dto.taskReportSendId = getLastTaskReportSendId(dto.taskKey);
        }

        String sql = "update t_task_report_send set json_data=?, save_date=?, hotspot_changed_flg=?, delete_flg=? where task_report_send_id = ?";
        // The id is set on the dto before getUpdateValues runs, and the values must end with it to
        // fill the where clause. The result is that id when a row changed, otherwise 0, which is
        // also what happens when the lookup found no row.
        return update(sql, dto.getUpdateValues()) > 0 ? dto.taskReportSendId: 0;
    }

    /**
     * Deletes data from t_task_report_send by the task report send id.
     * @param id task report send id
     * @return true if any row was deleted
     */
    public boolean deleteBySendId(int id){
        String where = "task_report_send_id=?";
        String[] whereArgs = { "" + id};

        return delete("t_task_report_send", where, whereArgs) > 0;
    }

    /**
     * Deletes data from t_task_report_send by the task key, task report id and report start date.
     * @param taskKey
     * @param taskReportId
     * @param reportStartDate
     * @return true if any row was deleted
     */
    public boolean deleteByTaskKeyIdDate(String taskKey, int taskReportId, String reportStartDate){
        String where = "task_key=? and task_report_id = ? and report_start_date = ?";
        String[] whereArgs = {taskKey, taskReportId + "", reportStartDate};

        return delete("t_task_report_send", where, whereArgs) > 0;
    }

    public void deleteAll() {
        // A null where clause removes every row of the table.
        delete("t_task_report_send", null, null);
    }

    /**
     * Return all sendable data of the task from the data base.
     * @return All sendable data.
     */
    public List<TaskReportSendDto> getSendableTaskReportSendData(String taskKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select * ");
        sql.append(" from t_task_report_send ");
        // No flag filter is applied here, so rows marked hotspot-changed are included, oldest id
        // first.
        sql.append(" where task_key = ? ");
        sql.append(" order by task_report_send_id asc");

        return rawQueryGetDtoList(sql.toString(), new String[] {taskKey}, TaskReportSendDto.class);
    }

    /**
     * Count is task report send data have any data or not.
     * @param taskKey
     * @return true if task report send data don't have any data.
     */
    public boolean isNotExistSendableData(String taskKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select count(task_report_send_id) ");
        sql.append(" from t_task_report_send ");
        sql.append(" where task_key = ? ");
        // Only rows with hotspot_changed_flg 0 are counted, so the result is true even when the
        // task still has a hotspot-changed row.
        sql.append(" AND hotspot_changed_flg = 0");
        sql.append(" order by task_report_send_id asc");

        int count = rawQueryGetInt(sql.toString(), new String[] {taskKey});

        return count == 0;
    }

    /**
     * Get the hot spot changed flag data.
     * @param taskKey
     * @return the task report send data with hotspot changed flag is true.
     */
    public TaskReportSendDto getHotspotChangedData(String taskKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select * ");
        sql.append(" from t_task_report_send ");
        sql.append(" where hotspot_changed_flg = 1 ");
        sql.append(" AND task_key = ?");
        // When several rows carry the flag, ascending order puts the one with the lowest id first.
        sql.append(" order by task_report_send_id asc");

        return rawQueryGetDto(sql.toString(), new String[] {taskKey}, TaskReportSendDto.class);
    }

    /**
     * Return all sendable data from the data base.
     * @param taskKey
     * @param taskReportId
     * @param reportStartDate
     * @return All sendable data.
     */
    public List<TaskReportSendDto> getSendableTaskReportSendData(String taskKey, int taskReportId, String reportStartDate) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select * ");
        sql.append(" from t_task_report_send ");
        // Narrows the list to one report occurrence of the task.
        sql.append(" where task_key = ? and task_report_id = ? and report_start_date = ?");
        sql.append(" order by task_report_send_id asc");

        String[] whereArgs = {taskKey, taskReportId + "", reportStartDate};
        return rawQueryGetDtoList(sql.toString(), whereArgs, TaskReportSendDto.class);
    }

    /**
     * Return all sendable data count from the data base.
     * @param operationId
     * @param taskKey
     * @return All sendable data count.
     */
    public int getSendableTaskReportSendDataCount(Long operationId, String taskKey) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select count(ttrs.task_report_send_id) ");
        sql.append(" from t_task_report_send ttrs ");
        sql.append(" inner join ");
        sql.append("     t_task tt ");
        sql.append("         ON tt.task_key == ttrs.task_key ");
        // Counts send rows of every task in the operation; unlike the items query, no t_task
        // del_flg filter is applied.
        sql.append("         AND tt.operation_id = ?");

        // A null taskKey counts the whole operation, while a non-null one adds a second bind value
        // restricting the count to that task.
        if(taskKey != null){
            sql.append("         AND ttrs.task_key = ?");
            return rawQueryGetInt(sql.toString(), new String[] {operationId + "", taskKey + ""});
        }else{
            return rawQueryGetInt(sql.toString(), new String[] {operationId + ""});
        }
    }

    /**
     * Return sendable data count, narrowed to the task key, task report id and report start date when all are given.
     * @param operationId
     * @param taskKey
     * @param taskReportId
     * @param reportStartDate
     * @return sendable data count
     */
    public int getSendableTaskReportSendDataCount(Long operationId, String taskKey, int taskReportId, String reportStartDate) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select count(ttrs.task_report_send_id) ");
        sql.append(" from t_task_report_send ttrs ");
        sql.append(" inner join ");
        sql.append("     t_task tt ");
        sql.append("         ON tt.task_key == ttrs.task_key ");
        sql.append("         AND tt.operation_id = ?");

        // Narrowing happens only when all three keys are usable (non-empty task key, positive
        // report id, non-empty start date); if any is missing, the count covers the whole
        // operation.
        if(!StringUtil.isNullOrEmpty(taskKey) && taskReportId > 0 && !StringUtil.isNullOrEmpty(reportStartDate)){
            sql.append("         AND ttrs.task_key = ? and task_report_id = ? and report_start_date = ?");
            return rawQueryGetInt(sql.toString(), new String[] {operationId + "", taskKey, taskReportId + "", reportStartDate});
        }else{
            return rawQueryGetInt(sql.toString(), new String[] {operationId + ""});
        }
    }

    public boolean deleteHotspotChangedData(String taskKey) {
        // Only the flagged row that getHotspotChangedData returns is removed; the method returns
        // false when the task has no such row.
        TaskReportSendDto dto = getHotspotChangedData(taskKey);
        if(dto != null){
            return deleteBySendId(dto.taskReportSendId);
        }else{
            return false;
        }
    }
}
