/*
 * Reads and writes the per-item input values of task reports in t_task_report_items, each row
 * keyed by task key, report level and item key. convert copies into a TaskReportItemsDto only the
 * columns the result set actually has, so one mapping serves both the plain selects and the
 * operation-wide query, which joins t_task to add phase_no. Rows are inserted one item at a time,
 * updated only in input_value and deleted for a whole task at once.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.TaskReportItemsDto;

public class TaskReportItemsDao extends AbstractDao {
	
	TaskReportItemsDao() {	}

    @Override
    protected TaskReportItemsDto convert(Cursor cursor) {
        TaskReportItemsDto dto = new TaskReportItemsDto();

        // A column index of -1 means the result set lacks that column, and the field then keeps
        // its default; phase_no, for example, is present only in the join query of
        // getTaskReportItemByOperationId.
        int field_TaskKey = cursor.getColumnIndex("task_key");
        if (field_TaskKey != -1)
            dto.taskKey = cursor.getString(field_TaskKey);

        int field_TaskReportLevel = cursor.getColumnIndex("task_report_level");
        if (field_TaskReportLevel != -1)
            dto.taskReportLevel = cursor.getInt(field_TaskReportLevel);

        int field_ItemKey = cursor.getColumnIndex("item_key");
        if (field_ItemKey != -1)
            dto.itemKey = cursor.getString(field_ItemKey);

        int field_InputValue = cursor.getColumnIndex("input_value");
        if (field_InputValue != -1)
            dto.inputValue = cursor.getString(field_InputValue);

        int field_phaseNo  = cursor.getColumnIndex("phase_no");
        if (field_phaseNo != -1)
        	dto.phaseNo = cursor.getInt(field_phaseNo);
        return dto;
    }

	public void insertTaskReportItems(TaskReportItemsDto item) {
		// phase_no is not stored here, and getInsertValues must supply exactly four values in the
		// order task_key, task_report_level, item_key, input_value.
		String sql = "insert into t_task_report_items (task_key, task_report_level, item_key, input_value) values (?,?,?,?)";
		insert(sql, item.getInsertValues());
	}

	public List<TaskReportItemsDto> getTaskReportItemByTaskKey(String taskKey, int taskReportLevel) {
		String sql = "select * from t_task_report_items where task_key=? and task_report_level=?";
		// Appending "" turns each argument into a bind string, so a null taskKey is bound as the
		// text "null" and matches only that literal value.
		String[] args = { taskKey + "", taskReportLevel + "" };
		return this.rawQueryGetDtoList(sql, args, TaskReportItemsDto.class);
	}

	public TaskReportItemsDto getTaskReportItem(String taskKey, int taskReportLevel, String itemKey) {
		String sql = "SELECT * FROM t_task_report_items WHERE task_key=? AND task_report_level=? AND item_key=?";
		String[] args = { taskKey + "", taskReportLevel + "", itemKey + "" };
		return this.rawQueryGetDto(sql, args, TaskReportItemsDto.class);
    }

    /**
     * Returns the task report items for all the tasks of the specified operation.
     * The returned TaskReportItemsDto objects have "phase_no" set.
     * @param operationId The operation id
     * @return List of TaskReportItemsDto
     */
    public List<TaskReportItemsDto> getTaskReportItemByOperationId(Long operationId) {
        StringBuilder sql = new StringBuilder();
        // phase_no comes from the joined t_task row, and distinct collapses result rows that are
        // identical in every selected column.
        sql.append(" select distinct ttri.* ,tt.phase_no");
        sql.append(" from t_task_report_items ttri ");
        sql.append(" inner join ");
        sql.append("     t_task tt ");
        sql.append("         ON tt.task_key == ttri.task_key ");
        // Only items whose task has del_flg = 0 are returned, so items of tasks flagged as deleted
        // are left out.
        sql.append("         WHERE tt.del_flg = 0");
        sql.append("         AND tt.operation_id = ?");

        String[] args = {operationId + ""};
        return rawQueryGetDtoList(sql.toString(), args, TaskReportItemsDto.class);
    }

    public boolean updateTaskReportItems(TaskReportItemsDto item) {
		// getUpdateValues must yield input_value, task_report_level, item_key, task_key in that
		// order; the method returns true only when at least one row changed.
		String sql = "update t_task_report_items set input_value=? where task_report_level=? and item_key=? and task_key=? ";
		return update(sql, item.getUpdateValues()) > 0;
    }

	public void delete(String taskKey) {
		// Removes the items of the task at every report level, not just one.
		delete("t_task_report_items", "task_key=?", new String[] { taskKey });
	}
}
