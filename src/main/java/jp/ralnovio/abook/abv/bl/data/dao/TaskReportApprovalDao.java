/*
 * Stores approval records for a process in t_task_report_approval, each identified by process key,
 * phase number and approval number. convert maps a result row into a TaskReportApprovalDto. The
 * select methods read one phase's approvals or a single approval, and insert, update and delete
 * write them, with delete clearing a whole process at once.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.TaskReportApprovalDto;

public class TaskReportApprovalDao extends AbstractDao {
  private static final String TAG = TaskReportApprovalDao.class.getSimpleName();

  TaskReportApprovalDao() {}

  /**
   * A column is copied only when getColumnIndex finds it, meaning anything but -1; absent columns
   * leave the DTO's defaults in place.
   */
  @Override
  protected TaskReportApprovalDto convert(Cursor cursor) {
    TaskReportApprovalDto dto = new TaskReportApprovalDto();
    int columnIndex;

    // process_key
    columnIndex = cursor.getColumnIndex("process_key");
    if (columnIndex != -1) dto.processKey = cursor.getString(columnIndex);

    // phase_no
    columnIndex = cursor.getColumnIndex("phase_no");
    if (columnIndex != -1) dto.phaseNo = cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("approval_group_id");
    if (columnIndex != -1) dto.approvalGroupId = cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("approval_group_name");
    if (columnIndex != -1) dto.approvalGroupName = cursor.getString(columnIndex);

    columnIndex = cursor.getColumnIndex("approval_name");
    if (columnIndex != -1) dto.approvalName = cursor.getString(columnIndex);

    columnIndex = cursor.getColumnIndex("approval_no");
    if (columnIndex != -1) dto.approvalNo = cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("comment");
    if (columnIndex != -1) dto.comment = cursor.getString(columnIndex);

    columnIndex = cursor.getColumnIndex("sendback_phase_no");
    if (columnIndex != -1) dto.sendbackPhaseNo = cursor.getInt(columnIndex);

    columnIndex = cursor.getColumnIndex("signature");
    if (columnIndex != -1) dto.signature = cursor.getString(columnIndex);

    columnIndex = cursor.getColumnIndex("status");
    if (columnIndex != -1) dto.status = cursor.getInt(columnIndex);

    return dto;
  }

  /* SELECT */
  public List<TaskReportApprovalDto> selectTaskReportApprovalByProcessKey(String processKey, Integer phaseNo) {
    // Ordering by approval_no returns a phase's approvers in sequence.
    final String sql = "select * from t_task_report_approval"
        + " where process_key = ? and phase_no = ?"
        + " order by approval_no asc";

    return rawQueryGetDtoList(sql, new String[]{processKey, phaseNo + ""}, TaskReportApprovalDto.class);
  }

  /* SELECT */
  public TaskReportApprovalDto selectTaskReportApprovalByProcessKey(String processKey, Integer phaseNo, Integer approvalNo) {
    // Adding approval_no narrows the match to one approver, the same three-column key that update
    // uses.
    final String sql = "select * from t_task_report_approval"
        + " where process_key = ? and phase_no = ? and approval_no = ? ";

    return rawQueryGetDto(sql, new String[]{processKey, phaseNo + "", approvalNo + ""}, TaskReportApprovalDto.class);
  }

  /* INSERT */
  public void insert(TaskReportApprovalDto dto) {
    // getInsertValues is bound by position, so its order must match these ten columns.
    final String sql = "insert into t_task_report_approval "
        + "(process_key"
        + ", phase_no"
        + ", approval_group_id"
        + ", approval_group_name"
        + ", approval_name"
        + ", approval_no"
        + ", comment"
        + ", sendback_phase_no"
        + ", signature"
        + ", status"
        + ") " +
        "values (?,?,?,?,?,?,?,?,?,?)";

    insert(sql, dto.getInsertValues());
  }

  /* UPDATE */
  public boolean update(TaskReportApprovalDto dto) {
    // The eleven bindings end with the three key columns, so getUpdateValues must finish with
    // process key, phase number and approval number in that order. approval_no appears in both SET
    // and WHERE and is bound twice, while process_key and phase_no are never changed.
    final String sql = "update t_task_report_approval set "
        + "approval_group_id=?, "
        + "approval_group_name=?, "
        + "approval_name=?, "
        + "approval_no=?, "
        + "comment=?, "
        + "sendback_phase_no=?, "
        + "signature=?, "
        + "status=? "
        + "where process_key=? "
        + "and phase_no=? "
        + "and approval_no=? ";

    long count = update(sql, dto.getUpdateValues());
    // True when a row with that key was changed.
    return (count > 0);
  }

  /* DELETE */
  public void delete(String processKey) {
    // Removes the approvals of every phase of the process.
    delete("t_task_report_approval", "process_key=?", new String[]{processKey});
  }
}
