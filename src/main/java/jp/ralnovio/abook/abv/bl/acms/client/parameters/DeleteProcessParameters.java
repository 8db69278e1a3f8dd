package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 工程削除(deleteProcess)のパラメータ
 */
public class DeleteProcessParameters extends AcmsParameters {
	private long operationId;
	private String processKey;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param operationId 作業ID
	 * @param processKey 工程キー
	 */
	public DeleteProcessParameters(String sid, long operationId, String processKey) {
		// This uses the sid-only base constructor; no chat command code is involved.
		super(sid);
		this.operationId = operationId;
		// The process key is stored as given. A null or empty key is not rejected here.
		this.processKey = processKey;
	}

	public long getOperationId() {
		return operationId;
	}

	public String getProcessKey() {
		return processKey;
	}
}
