/*
 * Holds one t_task row together with the task's report, phase and approval lists. It supplies its
 * column values as positional arrays for insert and update, and its primary key as a one-element
 * array.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 作業のタスク（t_task）
 */
public class TaskDto extends AbstractDto {
	public String taskKey;				// タスクキー（主キー）
	public long taskId;					// タスクID
	public long operationId;			// 作業ID
	public String taskCode;				// タスクコード
	public String taskName;				// タスク名
	public int taskStatus;				// タスクの状態
	public String taskHotSpotInfo;		// ホットスポット情報（JSON）
	public boolean delFlg;				// 削除フラグ
	public String processKey;			// 工程キー
	public int processStatus;			// 工程の状態
	public int phaseNo;					// フェーズ番号
	public int phaseStatus;				// フェーズの状態

	// no column values
	public boolean taskHasAuthority;	// タスクの権限
	public List<TaskReportDto> taskReportDtoList;
	public ArrayList<TaskDto> phaseList;
	public ArrayList<TaskReportApprovalDto> taskReportApprovalDtoList;

	@Override
	public Object[] getInsertValues() {
		// Order of the values: taskKey comes first, delFlg is left out, and taskName follows
		// taskHotSpotInfo rather than taskCode.
		return new Object[] {
				taskKey,
				taskId,
				operationId,
				taskCode,
				taskStatus,
				taskHotSpotInfo,
				taskName,
				phaseNo,
				phaseStatus,
				processKey,
				processStatus
		};
	}

	@Override
	public Object[] getUpdateValues() {
		// Here taskKey moves to the end and delFlg is included. processStatus also comes before
		// processKey, the reverse of the insert order.
		return new Object[] {
				taskId,
				operationId,
				taskCode,
				taskStatus,
				taskHotSpotInfo,
				delFlg,
				taskName,
				phaseNo,
				phaseStatus,
				processStatus,
				processKey,
				taskKey
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				taskKey
		};
	}
}
