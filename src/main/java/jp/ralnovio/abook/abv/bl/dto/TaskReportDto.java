/*
 * Holds one t_task_report row and supplies its columns for insert, plus a composite key of task
 * key and report level, both as strings.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * タスクの報告（t_task_report）
 */
public class TaskReportDto extends AbstractDto {
	public String taskKey;					// タスクキー
	public int taskReportLevel;				// 報告レベル
	public int taskReportId;				// 報告ID
	public int taskReportInfoId;			// 報告情報ID
	public Date reportStartDate;			// 報告の開始日時（定期点検）
	public Date reportEndDate;				// 報告の終了日時（定期点検）
	public int enableReport;				// 報告可否
	public String jsonData;					// 報告内容（JSON）
	public String attachedFileName;			// 添付ファイル名
	public String localAttachedFileName;	// 端末の添付ファイル名
	public boolean attachedFileSendFlg;		// 添付ファイル送信フラグ
	public boolean dataSendFlg;				// データ送信フラグ
	public boolean localSavedFlg;			// 端末保存フラグ

	// no column values
	public boolean delFlg;					// タスクの削除フラグ
	public String taskHotSpotInfo;			// タスクのホットスポット情報

	@Override
	public Object[] getInsertValues() {
		// The two no-column fields, delFlg and taskHotSpotInfo, are not part of the insert values.
		return new Object[] {
				taskKey,
				jsonData,
				attachedFileName,
				localAttachedFileName,
				attachedFileSendFlg,
				dataSendFlg,
				taskReportId,
				taskReportInfoId,
				reportStartDate,
				reportEndDate,
				enableReport,
				taskReportLevel,
				localSavedFlg
		};
	}

	@Override
	public String[] getKeyValues() {
		// The int level becomes text by string concatenation, so level 2 is returned as "2" after
		// the task key.
		return new String[] {
				taskKey,
				"" + taskReportLevel
		};
	}
}
