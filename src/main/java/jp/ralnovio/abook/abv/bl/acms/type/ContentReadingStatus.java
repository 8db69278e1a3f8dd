package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * コンテンツ閲覧ログの状態。type() は l_content_reading_log.status に保存する値。
 */
public enum ContentReadingStatus {
	/** 閲覧中 */
	reading(0),
	/** 中断 */
	suspend(1),
	/** 閲覧終了 */
	readed(2),
	/** 送信エラー */
	sendError(3);

	/**
	 * This value is stored in the database, so existing numbers must not change, even if constants
	 * are reordered.
	 */
	private final int type;

	ContentReadingStatus(int type) {
		this.type = type;
	}

	public int type() {
		return type;
	}
}
