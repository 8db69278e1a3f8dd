/*
 * Reads and writes task reports in t_task_report, keyed by task key and report level; the routine
 * lookups also match on report id and start date. convert maps a row into a TaskReportDto and
 * parses the two date columns as UTC text. Several queries join t_task on task_key to filter by
 * operation, deleted state or flags. Date comparisons go through SQLite's datetime(), and the
 * routine lookups pass start times through datetime(?, 'utc'), so callers supply those times as
 * local wall-clock strings.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class TaskReportDao extends AbstractDao {
  private static final String TAG = TaskReportDao.class.getSimpleName();

  TaskReportDao() {}

  /**
   * Columns are copied only when getColumnIndex does not return -1, so joined or narrowed selects
   * still map. Flag columns go through toBool, and report_start_date and report_end_date are read
   * as strings and parsed with DateTimeUtil.toDate as UTC in the pattern yyyy-MM-dd HH:mm:ss.
   */
  @Override
  protected TaskReportDto convert(Cursor cursor) {
    TaskReportDto dto = new TaskReportDto();

    int columnIndex;

    // task_key
    columnIndex = cursor.getColumnIndex("task_key");
    if (columnIndex != -1) {
      dto.taskKey = cursor.getString(columnIndex);
    }

    // json_data
    columnIndex = cursor.getColumnIndex("json_data");
    if (columnIndex != -1) {
      dto.jsonData = cursor.getString(columnIndex);
    }

    //attached_file_name
    columnIndex = cursor.getColumnIndex("attached_file_name");
    if (columnIndex != -1) {
      dto.attachedFileName = cursor.getString(columnIndex);
    }

    //local_attached_file_name
    columnIndex = cursor.getColumnIndex("local_attached_file_name");
    if (columnIndex != -1) {
      dto.localAttachedFileName = cursor.getString(columnIndex);
    }

    // attached_file_send_flg
    columnIndex = cursor.getColumnIndex("attached_file_send_flg");
    if (columnIndex != -1) {
      dto.attachedFileSendFlg = toBool(cursor.getInt(columnIndex));
    }

    // data_send_flg
    columnIndex = cursor.getColumnIndex("data_send_flg");
    if (columnIndex != -1) {
      dto.dataSendFlg = toBool(cursor.getInt(columnIndex));
    }

    // task_hotspot_info
    columnIndex = cursor.getColumnIndex("task_hotspot_info");
    if (columnIndex != -1) {
      dto.taskHotSpotInfo = cursor.getString(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("del_flg");
    if (columnIndex != -1) {
      dto.delFlg = toBool(cursor.getInt(columnIndex));
    }

    columnIndex = cursor.getColumnIndex("enable_report");
    if (columnIndex != -1) {
      dto.enableReport = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("task_report_level");
    if (columnIndex != -1) {
      dto.taskReportLevel = cursor.getInt(columnIndex);
    }

    // task_report_id
    columnIndex = cursor.getColumnIndex("task_report_id");
    if (columnIndex != -1) {
      dto.taskReportId = cursor.getInt(columnIndex);
    }

    // task_report_info_id
    columnIndex = cursor.getColumnIndex("task_report_info_id");
    if (columnIndex != -1) {
      dto.taskReportInfoId = cursor.getInt(columnIndex);
    }

    columnIndex = cursor.getColumnIndex("report_start_date");
    if (columnIndex != -1) {
      dto.reportStartDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
    }

    columnIndex = cursor.getColumnIndex("report_end_date");
    if (columnIndex != -1) {
      dto.reportEndDate = DateTimeUtil.toDate(cursor.getString(columnIndex), "UTC", "yyyy-MM-dd HH:mm:ss");
    }

    // local_saved_flg
    columnIndex = cursor.getColumnIndex("local_saved_flg");
    if (columnIndex != -1) {
      dto.localSavedFlg = toBool(cursor.getInt(columnIndex));
    }

    return dto;
  }

  /* INSERT TASK */
  public void insert(TaskReportDto dto) {
    // The thirteen values from getInsertValues bind by position and must follow this column order.
    final String sql = "insert into t_task_report "
        + "(task_key"
        + ", json_data"
        + ", attached_file_name"
        + ", local_attached_file_name"
        + ", attached_file_send_flg"
        + ", data_send_flg"
        + ", task_report_id"
        + ", task_report_info_id"
        + ", report_start_date"
        + ", report_end_date"
        + ", enable_report"
        + ", task_report_level"
        + ", local_saved_flg"
        + " ) " +
        "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    insert(sql, dto.getInsertValues());
  }

  /* UPDATE TASK */
  public boolean update(TaskReportDto dto) {
    // task_report_level is both set and matched, so the same value is bound twice; task_key,
    // task_report_id and report_start_date are never changed.
    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE t_task_report SET ");
    sql.append("json_data=?, ");
    sql.append("attached_file_name=?, ");
    sql.append("local_attached_file_name=?, ");
    sql.append("attached_file_send_flg=?,  ");
    sql.append("data_send_flg=?,  ");
    sql.append("report_end_date=?, ");
    sql.append("enable_report=?, ");
    sql.append("task_report_level=?, ");
    sql.append("local_saved_flg=?, ");
    sql.append("task_report_info_id=? ");
    sql.append("WHERE task_key=?");
    sql.append(" AND task_report_level=?");

    Object[] updateValue;
    // With a start date, the row's datetime(report_start_date) must also equal it, which limits
    // the update to one routine occurrence and adds a thirteenth binding. Without one, every row
    // for the key and level is updated and the array holds twelve values.
    if (dto.reportStartDate != null) {
      sql.append(" AND datetime(report_start_date)=datetime(?)");
      updateValue = new Object[]{
          dto.jsonData,
          dto.attachedFileName,
          dto.localAttachedFileName,
          dto.attachedFileSendFlg,
          dto.dataSendFlg,
          dto.reportEndDate,
          dto.enableReport,
          dto.taskReportLevel,
          dto.localSavedFlg,
          dto.taskReportInfoId,
          dto.taskKey,
          dto.taskReportLevel,
          dto.reportStartDate};
    } else {
      updateValue = new Object[]{
          dto.jsonData,
          dto.attachedFileName,
          dto.localAttachedFileName,
          dto.attachedFileSendFlg,
          dto.dataSendFlg,
          dto.reportEndDate,
          dto.enableReport,
          dto.taskReportLevel,
          dto.localSavedFlg,
          dto.taskReportInfoId,
          dto.taskKey,
          dto.taskReportLevel};
    }

    // The bindings are Object values, booleans and dates included, in the same order as the
    // placeholders; the result is true when at least one row changed.
    long count = update(sql.toString(), updateValue);

    return (count > 0);
  }

  /* SELECT BY OPERATION_ID */
  public List<TaskReportDto> getTaskReportByOperationId(Long opId) {
    // Reports whose task is flagged deleted are left out. Rows are ordered by level, then report
    // id, then start date, so within one level id 1 comes before id 2 and each id's occurrences
    // run oldest first.
    StringBuilder sql = new StringBuilder();

    sql.append(" select ttr.* ");
    sql.append(" from t_task_report ttr ");
    sql.append(" inner join ");
    sql.append("     t_task tt ");
    sql.append("         ON tt.task_key == ttr.task_key ");

    sql.append("         WHERE tt.del_flg = 0");
    sql.append("         AND tt.operation_id = ?");
    sql.append("         ORDER BY ")
        .append("task_report_level ASC, ")
        .append("task_report_id ASC, ")
        .append("report_start_date ASC");
    return rawQueryGetDtoList(sql.toString(), new String[]{opId + ""}, TaskReportDto.class);
  }

  /* SELECT BY TASK_KEY */
  public TaskReportDto getTaskReport(String taskKey, Integer taskReportLevel) {
    String sql = "select * from t_task_report where task_key=? AND task_report_level=?";
    return rawQueryGetDto(sql, new String[]{taskKey + "", taskReportLevel + ""}, TaskReportDto.class);
  }

  /* SELECT BY TASK_KEY */
  public List<TaskReportDto> getTaskReportListByTaskKey(String taskKey) {
    // Returns every level of the task, sorted by report id and then start date.
    String sql = "select * from t_task_report where task_key=? ORDER BY task_report_id, report_start_date";
    return rawQueryGetDtoList(sql, new String[]{taskKey + ""}, TaskReportDto.class);
  }

  /* SELECT TASK_REPORT_SEND_DATA */
  public boolean isExistSendTaskData(Long opId) {
    // Builds the full sendable list and then checks its size, so it costs as much as
    // getSendableTaskData.
    return getSendableTaskData(opId).size() > 0;
  }

  public List<TaskReportDto> getSendableTaskData(Long opId) {
    StringBuilder sql = new StringBuilder();

    // Selects reports whose data_send_flg is 1 under any task of the operation; select * brings
    // the columns of both joined tables into the row that convert reads.
    sql.append(" select * ");
    sql.append(" from t_task_report ttr ");
    sql.append(" inner join ");
    sql.append("     t_task tt ");
    sql.append("         ON tt.task_key == ttr.task_key ");

    sql.append("         WHERE ttr.data_send_flg = 1");
    sql.append("         AND tt.operation_id = ?");
    return rawQueryGetDtoList(sql.toString(), new String[]{opId + ""}, TaskReportDto.class);
  }


  /* Hotspot情報を更新すべきタスクレポートの取得 */
  public List<TaskReportDto> getUpdateTargetHotSpotTaskData(Long opId, String taskKey) {
    StringBuilder sql = new StringBuilder();

    sql.append(" select * ");
    sql.append(" from t_task_report ttr ");
    sql.append(" inner join ");
    sql.append("     t_task tt ");
    sql.append("         ON tt.task_key == ttr.task_key ");

    // Only level-0 reports of tasks with hotspot_changed_flg set to 1 are returned.
    sql.append("         WHERE tt.hotspot_changed_flg = 1");
    sql.append("         AND tt.operation_id = ?");
    sql.append("         AND ttr.task_report_level = 0");
    if (taskKey != null) sql.append("         AND ttr.task_key = ?");

    // The argument array follows the optional clause: a null taskKey gives one binding for
    // operation_id and a key gives two, matching the placeholder count.
    String[] args = taskKey != null ? new String[]{opId + "", taskKey} : new String[]{opId + ""};
    return rawQueryGetDtoList(sql.toString(), args, TaskReportDto.class);
  }

  /* Hotspot情報を更新すべきタスクレポートが存在するかの判定 */
  public boolean isExistUpdateTargetHotSpotTaskData(Long opId) {
    // Passing null drops the task-key filter, so any flagged task of the operation counts.
    return getUpdateTargetHotSpotTaskData(opId, null).size() > 0;
  }

  /* タスクキーとレベルを指定して送信可能なタスクレポートを取得 */
  public List<TaskReportDto> getSendableTaskData(Long opId, String taskKey, int taskReportLevel) {
    StringBuilder sql = new StringBuilder();

    sql.append(" select * ");
    sql.append(" from t_task_report ttr ");
    sql.append(" inner join ");
    sql.append("     t_task tt ");
    sql.append("         ON tt.task_key == ttr.task_key ");

    // Uses the same sendable filter as the one-argument form, narrowed to one task and one level.
    sql.append("         WHERE ttr.data_send_flg = 1");
    sql.append("         AND tt.operation_id = ?");
    sql.append("         AND tt.task_key = ?");
    sql.append("         AND ttr.task_report_level = ?");

    return rawQueryGetDtoList(sql.toString(), new String[]{opId + "", taskKey + "", taskReportLevel + ""}, TaskReportDto.class);
  }

  /* SELECT LOCAL_ATTACHED_FILE_NAME */
  public String getTaskReportAttachedFileName(String taskKey, int taskReportLevel) {
    String sql = "select local_attached_file_name from " +
        "t_task_report where task_key=? AND task_report_level=?";
    // Reads the single column through rawQueryGetString instead of mapping a DTO.
    return rawQueryGetString(sql, new String[]{taskKey + "", taskReportLevel + ""});
  }

  /* SELECT TASK_REPORT */
  public TaskReportDto selectByTaskKey(String taskKey, int taskReportLevel) {
    String sql = "select * from t_task_report" +
        " where task_key=? and task_report_level=?";
    // Same query as getTaskReport, with the level taken as an int.
    return rawQueryGetDto(sql, new String[]{taskKey + "", taskReportLevel + ""}, TaskReportDto.class);
  }

  public List<TaskReportDto> selectAll() {
    String sql = "select * from t_task_report";
    // There is no filter, so null is passed as the argument array.
    return rawQueryGetDtoList(sql, null, TaskReportDto.class);
  }

  /* SELECT TASK_REPORT */
  public boolean isExistTaskReport(String taskKey, Integer taskReportLevel) {
    String sql = "select COUNT(*) from t_task_report where task_key=? AND task_report_level=?";
    // COUNT(*) is read as an int, and any matching row makes this true.
    return rawQueryGetInt(sql, new String[]{taskKey + "", taskReportLevel + ""}) > 0;
  }

  public void delete(TaskReportDto dto) {
    // Deletes every row for the key and level, so for routine tasks all occurrences at that level
    // go, unlike deleteRoutineTaskReport.
    delete("t_task_report", "task_key=? and task_report_level=?",
        new String[]{dto.taskKey, dto.taskReportLevel + ""});
  }

  /* 定常タスクを対象にしたdelete */
  /* タスクのレベル、タスクレポートID、開始日が一致するタスクレポートを削除 */
  public void deleteRoutineTaskReport(TaskReportDto dto) {
    // The start date is formatted as yyyy-MM-dd HH:mm:ss and passed through datetime(?, 'utc').
    // SQLite reads that as local time and converts it to UTC before comparing with the stored
    // value, so on a device at UTC+9 a 09:00 string matches a stored 00:00.
    delete("t_task_report", "task_key=? AND "
            + "task_report_level=? AND "
            + "task_report_id=? AND "
            + "datetime(report_start_date)=" + "datetime(?, 'utc')",
        new String[]{dto.taskKey, dto.taskReportLevel + "", dto.taskReportId + "", DateTimeUtil.toString(dto.reportStartDate, "yyyy-MM-dd HH:mm:ss")});
  }

  /* 定常タスクで一番最新のレポートを取得する */
  public TaskReportDto getLastRoutineTaskReportData(long operationId) {
      StringBuilder sql = new StringBuilder();
      sql.append(" select tr.* ");
      sql.append(" from ").append("t_task_report tr ");
      sql.append(" inner join ");
      sql.append("     t_task tt ");
      sql.append("         ON tr.task_key")
              .append(" == ")
              .append("tt.task_key");
      sql.append("     WHERE tt.operation_id = ?");
      // Sorting by start date descending with LIMIT 1 keeps only the newest report across all
      // tasks of the operation.
      sql.append(" ORDER BY tr.report_start_date DESC LIMIT 1");

      List<TaskReportDto> taskReportDtoList = rawQueryGetDtoList(sql.toString(), new String[]{String.valueOf(operationId)}, TaskReportDto.class);
      // A null or empty list falls through to a new DTO with taskReportId 0, so the caller gets a
      // DTO rather than null when no report exists.
      if (taskReportDtoList != null && taskReportDtoList.size() > 0) {
          return taskReportDtoList.get(0);
      } else {
          // 定常タスクのレポートが1件もない場合は、TaskReportId=0のDTOを返す
          TaskReportDto dto = new TaskReportDto();
          dto.taskReportId = 0;
          return dto;
      }
  }

  /**
   * GMTでタスクを取得
   */
  public TaskReportDto getRoutineTaskReportUtc(String taskKey, int taskReportId, String startDateString) {
    // startDateString is taken as local time and converted to UTC by SQLite before it is compared
    // with the normalized stored start date.
    String sql = "select * from t_task_report"
            + " where task_key=?"
            + " and task_report_id=?"
            + " and " + "datetime(report_start_date)=" + "datetime(?, 'utc')";

    return rawQueryGetDto(sql, new String[]{taskKey, taskReportId + "", startDateString}, TaskReportDto.class);
  }

  /**
   * task_report_id != 0で実行可のレポートがあるかをチェック.
   * @return true:タスクレポートがある, false:ない.
   */
  public boolean existsToDoRoutineTaskReportData(long operationId) {
    // The time from getCurrentSqlDate is formatted without a zone and, like the start-date
    // lookups, converted by datetime(?, 'utc') before the comparison.
    String date = DateTimeUtil.toString(DateTimeUtil.getCurrentSqlDate(), "yyyy-MM-dd HH:mm:ss");
    StringBuilder sql = new StringBuilder();
    sql.append(" select count(*) ");
    sql.append(" from ").append("t_task_report tr ");
    sql.append(" inner join ");
    sql.append("     t_task tt ");
    sql.append("         ON tt.task_key == ")
            .append("tr.task_key ");
    sql.append("     WHERE tt.del_flg = 0 ");
    sql.append("         AND tt.operation_id = ? ");
    // A report counts only if its task is not deleted, its report id is nonzero, it has a start
    // date, and its end date is not before that time.
    sql.append("         AND tr.task_report_id != 0");
    sql.append("         AND tr.report_start_date IS NOT NULL");
    sql.append("         AND datetime(report_end_date) >= datetime(?, 'utc') ");

    return rawQueryGetInt(sql.toString(), new String[]{operationId + "", date}) > 0;
  }

  /**
   * GMTでLOCAL_ATTACHED_FILE_NAMEを取得
   */
  public String getRoutineTaskReportAttachedFileName(String taskKey, int taskReportId, String startDateString) {
    // Matches the same way as getRoutineTaskReportUtc but reads only local_attached_file_name.
    String sql = "select local_attached_file_name from t_task_report"
            + " where task_key=?"
            + " and task_report_id=?"
            + " and " + "datetime(report_start_date)=" + "datetime(?, 'utc')";

    return rawQueryGetString(sql, new String[]{taskKey, taskReportId + "", startDateString});
  }

}
