package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 作業ファイル取得(getTaskFile)のパラメータ
 */
public class GetTaskFileParameters extends AcmsParameters {
	private long taskId;
	/**
	 * This is boxed because the three-argument constructor accepts null.
	 */
	private Integer taskReportLevel;
	/**
	 * This stays null unless the four-argument constructor is used.
	 */
	private Integer reportCycle;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param taskId タスクID
	 * @param taskReportLevel 報告レベル
	 */
	public GetTaskFileParameters(String sid, long taskId, Integer taskReportLevel) {
		super(sid);
		this.taskId = taskId;
		this.taskReportLevel = taskReportLevel;
	}

	/**
	 * コンストラクタ（定期点検）
	 * @param sid セッションID
	 * @param taskId タスクID
	 * @param taskReportLevel 報告レベル
	 * @param reportCycle 報告周期
	 */
	public GetTaskFileParameters(String sid, long taskId, int taskReportLevel, int reportCycle) {
		// The int level is autoboxed into the Integer field by the other constructor; the cycle is
		// set afterwards.
		this(sid, taskId, taskReportLevel);
		this.reportCycle = reportCycle;
	}

	public long getTaskId() {
		return taskId;
	}

	public Integer getTaskReportLevel() {
		return taskReportLevel;
	}

	public Integer getReportCycle() {
		return reportCycle;
	}
}
