package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * 作業データ・工程データ取得(getOperationData, getProcessData)のパラメータ
 */
public class GetOperationDataParameters extends AcmsParameters {
	/**
	 * This one field serves both getOperationData and getProcessData.
	 */
	private long operationId;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param operationId 作業ID
	 */
	public GetOperationDataParameters(String sid, long operationId) {
		super(sid);
		this.operationId = operationId;
	}

	public long getOperationId() {
		return operationId;
	}
}
