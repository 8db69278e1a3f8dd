/*
 * Stores one routine task report: the task key, report ids, start and end times, attachment names,
 * JSON payload and three send-state flags.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * ルーティンタスクレポートテーブル。<br>
 * このテーブルは、ルーティンレポートデータを保存するために使用します。
 */
public class RoutineTaskReportDto extends AbstractDto {
	/**
	 * テスクキー<br>
	 * コード+座標で構成
	 */
	public String taskKey;

	/**
	 * Port和t訓練モード?<br>
	 * 1ページに1つの訓練 : 1<br>
	 * 1ページの複数訓練 : 規則正しい整数
	 */
	public int taskReportId;

	/**
	 * オペレーションID
	 */
	public int taskReportInfoId;

	/**
	 * 訓練開始時点
	 */
	public Date reportStartDate;

	/**
	 * 訓練終了時点
	 */
	public Date reportEndDate;

	/**
	 *  添付ファイル名
	 */
	public String attachedFileName;

	/**
	 * 同期添付ファイル名
	 */
	public String localAttachedFileName;

	/**
	 * JSONデータ<br>
	 * 各訓練に応じたデータを保存
	 */
	public String jsonData;

	/**
	 * ルーティンレポートデータの送信したかどうか<br>
	 * 送信済み : true<br>
	 * 未送信済み : false
	 */
	public boolean dataSendFlag;

	/**
	 * ルーティンレポートデータの添付ファイルの送信済みかどうか<br>
	 * 送信済み : true<br>
	 * 未送信済み : false
	 */
	public boolean attachedFileSendFlag;

	/**
	 * RoutineTaskInfoを送信したか？<br>
	 * 送信済み : true<br>
	 * 未送信済み : false
	 */
	public boolean reportedFlag;

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				taskKey,
				taskReportId,
				taskReportInfoId,
				reportStartDate,
				reportEndDate,
				attachedFileName,
				localAttachedFileName,
				jsonData,
				dataSendFlag,
				attachedFileSendFlag,
				reportedFlag
		};
	}

	@Override
	public Object[] getUpdateValues() {
		// The last three values, taskKey, taskReportId and reportStartDate, pick out the row; the
		// seven before them are the values that change.
		return new Object[] {
				reportEndDate,
				attachedFileName,
				localAttachedFileName,
				jsonData,
				dataSendFlag,
				attachedFileSendFlag,
				reportedFlag,
				taskKey,
				taskReportId,
				reportStartDate
		};
	}

	@Override
	public String[] getKeyValues() {
		// Builds one string, not two elements: id 3 with a null start date gives {"3null"}, and
		// with a date set, the date's toString text is appended directly after the id.
		return new String[] {
				"" + taskReportId + reportStartDate
		};
	}
}
