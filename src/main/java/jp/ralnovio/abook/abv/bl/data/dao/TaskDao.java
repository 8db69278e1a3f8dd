/*
 * Reads and writes rows of the t_task table through the base DAO's query, insert, update and
 * delete helpers, with convert turning each result row into a TaskDto. Lookups go by operation,
 * task key, or process key with phase number, and several of them keep only rows whose del_flg is
 * 0. Deleting a task also clears rows with the same task key in the report, report-item and
 * report-send tables, and clears the process-keyed approval rows when a process key is given.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;

public class TaskDao extends AbstractDao {
  private static final String TAG = TaskDao.class.getSimpleName();

  TaskDao() {}

  /**
   * Each column is looked up by name and copied only when getColumnIndex returns something other
   * than -1, so a narrower select still maps and the skipped fields keep their TaskDto defaults.
   * The two flag columns are stored as integers and turned into booleans with toBool.
   */
  @Override
  protected TaskDto convert(Cursor cursor) {
    TaskDto dto = new TaskDto();

    // task_key
    int columnIndex = cursor.getColumnIndex("task_key");
    if (columnIndex != -1) {
      dto.taskKey = cursor.getString(columnIndex);
    }

    // task_id
    columnIndex = cursor.getColumnIndex("task_id");
    if (columnIndex != -1) {
      dto.taskId = cursor.getLong(columnIndex);
    }

    // operation_id
    columnIndex = cursor.getColumnIndex("operation_id");
    if (columnIndex != -1) {
      dto.operationId = cursor.getLong(columnIndex);
    }

    // task_code
    columnIndex = cursor.getColumnIndex("task_code");
    if (columnIndex != -1) {
      dto.taskCode = cursor.getString(columnIndex);
    }

    // task_status
    columnIndex = cursor.getColumnIndex("task_status");
    if (columnIndex != -1) {
      dto.taskStatus = cursor.getInt(columnIndex);
    }

    // task_hotspot_info
    columnIndex = cursor.getColumnIndex("task_hotspot_info");
    if (columnIndex != -1) {
      dto.taskHotSpotInfo = cursor.getString(columnIndex);
    }

    // del_flg
    columnIndex = cursor.getColumnIndex("del_flg");
    if (columnIndex != -1) {
      dto.delFlg = toBool(cursor.getInt(columnIndex));
    }

    // task_has_Authority
    columnIndex = cursor.getColumnIndex("task_has_Authority");
    if (columnIndex != -1) {
      dto.taskHasAuthority = toBool(cursor.getInt(columnIndex));
    }

    // task_name
    columnIndex = cursor.getColumnIndex("task_name");
    if (columnIndex != -1) {
      dto.taskName = cursor.getString(columnIndex);
    }

    // phase_no
    columnIndex = cursor.getColumnIndex("phase_no");
    if (columnIndex != -1) {
      dto.phaseNo = cursor.getInt(columnIndex);
    }

    // phase_status
    columnIndex = cursor.getColumnIndex("phase_status");
    if (columnIndex != -1) {
      dto.phaseStatus = cursor.getInt(columnIndex);
    }

    // process_status
    columnIndex = cursor.getColumnIndex("process_status");
    if (columnIndex != -1) {
      dto.processStatus = cursor.getInt(columnIndex);
    }

    //process_key
    columnIndex = cursor.getColumnIndex("process_key");
    if (columnIndex != -1) {
      dto.processKey = cursor.getString(columnIndex);
    }

    return dto;
  }

  /* SELECT */
  public List<TaskDto> selectTaskByOperationId(Long opId) {
    // Only rows with del_flg 0 are returned; the id is bound as its decimal text.
    final String sql = "select * from t_task"
        + " where operation_id = ? and del_flg = 0 ";

    return rawQueryGetDtoList(sql, new String[]{opId + ""}, TaskDto.class);
  }

  /* SELECT */
  public List<TaskDto> selectTaskByOperationId(Long opId, boolean delFlg) {
    final String sql = "select * from t_task"
        + " where operation_id = ? and del_flg = ? ";

    // The boolean chooses which side of the delete flag to read: true binds 1 and returns only
    // deleted tasks, false binds 0 like the one-argument form.
    return rawQueryGetDtoList(sql, new String[]{opId + "", (delFlg ? 1 : 0) + ""}, TaskDto.class);
  }

  /* SELECT */
  public List<TaskDto> selectTaskGroupByProcessKeyByOperationId(Long operationId) {
    // In SQLite the bare columns of a group come from the row that holds min(phase_no), so each
    // DTO is the lowest-phase task of one process_key; with phases 2 and 1 under one key, the
    // phase-1 row is returned. The min_phase_no alias is not read by convert, and groups come out
    // in the rowid order of the chosen rows.
    final String sql = "select *, min(phase_no) as min_phase_no  from t_task"
        + " where operation_id = ? and del_flg = 0 group by process_key order by rowid asc";
    return rawQueryGetDtoList(sql, new String[]{operationId + ""}, TaskDto.class);
  }

  /* SELECT */
  public List<TaskDto> selectTaskByOperationIdOrderByPhaseNo(Long operationId) {
    // Sorting by process_key and then phase_no lists each process's phases together in ascending
    // phase order.
    final String sql = "select * from t_task"
        + " where operation_id = ? and del_flg = 0 order by process_key asc, phase_no asc";
    return rawQueryGetDtoList(sql, new String[]{operationId + ""}, TaskDto.class);
  }

  /* SELECT */
  public List<TaskDto> selectAllTaskByOperationId(Long opId) {
    // Unlike the other operation lookups, this one also returns deleted rows.
    final String sql = "select * from t_task"
        + " where operation_id = ? ";

    return rawQueryGetDtoList(sql, new String[]{opId + ""}, TaskDto.class);
  }

  /* SELECT */
  public TaskDto getTaskByTaskKey(String taskKey) {
    final String sql = "select * from t_task where task_key=?";

    return rawQueryGetDto(sql, new String[]{taskKey + ""}, TaskDto.class);
  }

  /* SELECT FOR PHASE PROCESS */
  public List<TaskDto> getTaskByProcessKey(String processKey) {
    // Returns every phase of one process, deleted or not.
    final String sql = "select * from t_task where process_key = ?";

    return rawQueryGetDtoList(sql, new String[]{processKey}, TaskDto.class);
  }

  /* SELECT FOR PHASE PROCESS */
  public TaskDto getTaskByProcessKey(String processKey, Integer processNo) {
    // processNo is matched against the phase_no column, so this picks one phase of the process.
    final String sql = "select * from t_task where process_key = ? and phase_no = ?";

    return rawQueryGetDto(sql, new String[]{processKey + "", processNo + ""}, TaskDto.class);
  }

  /* INSERT */
  public void insert(TaskDto dto) {
    // Values from getInsertValues are bound by position, so their order must follow this column
    // list; del_flg is not written and takes the table's default.
    final String sql = "insert into t_task "
        + "(task_key"
        + ", task_id"
        + ", operation_id"
        + ", task_code"
        + ", task_status"
        + ", task_hotspot_info"
        + ", task_name"
        + ", phase_no"
        + ", phase_status"
        + ", process_key"
        + ", process_status"
        + ") " +
        "values (?,?,?,?,?,?,?,?,?,?,?)";

    insert(sql, dto.getInsertValues());
  }

  /* UPDATE */
  public boolean update(TaskDto dto) {
    // getUpdateValues must supply twelve values in this order, ending with the task key for the
    // WHERE clause; task_key itself is never changed.
    final String sql = "update t_task set "
        + "task_id=?, "
        + "operation_id=?, "
        + "task_code=?, "
        + "task_status=?, "
        + "task_hotspot_info=?, "
        + "del_flg=?, "
        + "task_name=?, "
        + "phase_no=?, "
        + "phase_status=?, "
        + "process_status=?, "
        + "process_key=? "
        + "where task_key=?";

    long count = update(sql, dto.getUpdateValues());

    // True when at least one row with that key was changed.
    return (count > 0);
  }

  /* UPDATE_PHASE_STATUS AND PROCESS_STATUS */
  public boolean updateStatus(String processKey, Integer processNo, Integer processStatus, Integer phaseStatus) {
    // processNo is matched against phase_no, every row of that process and phase gets both
    // statuses, and the result is true when any row changed.
    final String sql = "update t_task set "
        + "process_status=?, "
        + "phase_status=? "
        + "where process_key=?"
        + " and phase_no=?";

    long count = update(sql, new String[]{processStatus + "", phaseStatus + "", processKey, processNo + ""});

    return (count > 0);
  }


  /* DELETE TASK */
  public void deleteTaskData(String taskKey) {
    // Removes the task row and every row with the same key in the report, report-item and
    // report-send tables; approval rows are keyed by process and stay in place here.
    String[] where = new String[]{taskKey + ""};
    delete("t_task", "task_key=?", where);
    delete("t_task_report", "task_key=?", where);
    delete("t_task_report_items", "task_key=?", where);
    delete("t_task_report_send", "task_key=?", where);
  }

  /* DELETE TASK */
  public void deleteTaskData(String taskKey, String processKey) {
    String[] whereTaskData = new String[]{taskKey + ""};
    delete("t_task", "task_key=?", whereTaskData);
    delete("t_task_report", "task_key=?", whereTaskData);
    delete("t_task_report_items", "task_key=?", whereTaskData);
    delete("t_task_report_send", "task_key=?", whereTaskData);

    String[] whereProcessKey = new String[]{processKey};
    // Approval rows belong to the whole process, so this clears them for every phase of it, not
    // only the deleted task's phase.
    delete("t_task_report_approval", "process_key=?", whereProcessKey);
  }

  public void delete(TaskDto dto) {
    delete("t_task", "task_key=?", dto.getKeyValues());
    delete("t_task_report", "task_key=?", dto.getKeyValues());
    delete("t_task_report_items", "task_key=?", dto.getKeyValues());
    delete("t_task_report_send", "task_key=?", dto.getKeyValues());

    // The approval rows are matched by process_key, so they are removed only when the DTO carries
    // one.
    if (dto.processKey != null) delete("t_task_report_approval", "process_key=?", new String[]{dto.processKey});
  }
}
