/*
 * Keeps r_task_worker_group, which assigns a worker group to each task report level of an
 * operation. Links are inserted one at a time and removed for a whole operation at once. They are
 * read back joined with m_worker_group so that each DTO also carries the group name, which convert
 * maps only when the column is present.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.TaskWorkerGroupDto;

public class TaskWorkerGroupDao extends AbstractDao {
    private static final String TAG = "TaskReportDao";
	
	TaskWorkerGroupDao() {	}

    @Override
    protected TaskWorkerGroupDto convert(Cursor cursor) {
        TaskWorkerGroupDto dto = new TaskWorkerGroupDto();

        int field_taskReportLevel = cursor.getColumnIndex("task_report_level");
        if (field_taskReportLevel != -1)
            dto.taskReportLevel = cursor.getInt(field_taskReportLevel);

        int field_operationId = cursor.getColumnIndex("operation_id");
        if (field_operationId != -1)
            dto.operationId = cursor.getLong(field_operationId);

        int field_groupId = cursor.getColumnIndex("group_id");
        if (field_groupId != -1)
            dto.groupId = cursor.getInt(field_groupId);

        int field_groupName = cursor.getColumnIndex("group_name");
        if (field_groupName != -1)
            dto.groupName = cursor.getString(field_groupName);

        return dto;
    }

	public void insert(TaskWorkerGroupDto taskWorkerGroup) {
		// getInsertValues must supply task_report_level, operation_id and group_id in this order.
		String sql = "insert into r_task_worker_group (task_report_level, operation_id, group_id ) values (?,?,?)";
        insert(sql, taskWorkerGroup.getInsertValues());
	}
	
	public void deleteByOperationId(Long operationId) {
		// Removes the group assignments of every report level of the operation together.
		delete("r_task_worker_group", "operation_id=?", new String[] { operationId + "" });
	}

    /**
     * Returns the worker groups associated to the specified operation.
     * The returned TaskWorkerGroupDto objects have group names set and are ordered by task report level ascending.
     * @param operationId The operation id to retrieve the data.
     * @return List of TaskWorkerGroupDto
     */
	public List<TaskWorkerGroupDto> getTaskWorkerGroupByOperationId(Long operationId) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT rtwg.task_report_level, rtwg.operation_id, rtwg.group_id, mwg.group_name ");
		sql.append(" FROM r_task_worker_group AS rtwg ");
		// With an inner join, a link whose group_id has no row in m_worker_group is left out of
		// the result.
		sql.append(" INNER JOIN m_worker_group AS mwg ");
		sql.append(" ON rtwg.group_id = mwg.group_id ");
		sql.append(" WHERE rtwg.operation_id = ? ");
		sql.append(" ORDER BY rtwg.task_report_level ASC ");

        // Logs the full SQL text at verbose level before the query runs.
        Logger.v(TAG,"sql=%s",sql);

		String[] args = { operationId + ""};
		return this.rawQueryGetDtoList(sql.toString(), args, TaskWorkerGroupDto.class);
	}
}
