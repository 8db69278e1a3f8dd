package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * アーカイブ詳細取得(archive)のパラメータ
 */
public class ArchiveDetailRequestParameters extends AcmsParameters {
	/**
	 * Boxed, so either value may be null.
	 */
	private Integer archiveId;
	private Integer revisionNo;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param cmd チャットAPIの処理コード
	 * @param archiveId アーカイブID
	 * @param revisionNo リビジョン番号
	 */
	public ArchiveDetailRequestParameters(String sid, String cmd, Integer archiveId, Integer revisionNo) {
		// The same command field as the list request, with the target archive added.
		super(sid, cmd);
		this.archiveId = archiveId;
		this.revisionNo = revisionNo;
	}

	public Integer getArchiveId() {
		return archiveId;
	}

	public Integer getRevisionNo() {
		return revisionNo;
	}
}
