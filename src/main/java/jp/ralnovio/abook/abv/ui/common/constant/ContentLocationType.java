package jp.ralnovio.abook.abv.ui.common.constant;

/**
 * コンテンツの保存場所を表す値を定義します。<br>
 */
public enum ContentLocationType {
	/**
	 * デバイス上
	 */
	Local(1),
	/**
	 * サーバー上
	 */
	Server(2);
	
	private final int locationType;
	
	/**
	 * 正しい値で初期化します。<br>
	 * 
	 * @param locationType 表したい値
	 */
	private ContentLocationType(int locationType) {
			this.locationType = locationType;
	}
	
	/**
	 * 現在のインスタンスが表している値を取得します。<br>
	 * 
	 * @return 現在のインスタンスが表している値
	 */
	public int type() {
		return this.locationType;
	}
	
	/**
	 * 値 str を ContentLocationType に変換します。<br>
	 * 1 以外はすべて Server になります。
	 * 
	 * @param str 変換したい値
	 * @return 変換した後の ContentLocationType
	 */
	public static ContentLocationType parse(int str) {
		ContentLocationType ope;
		// Any value other than 1, including 0 and negatives, maps to Server, so parse never
		// returns null.
		switch(str) {
		case 1:
			ope = Local;
			break;
		case 2:
			ope = Server;
			break;
		default:
			ope = Server;
			break;
		}
		return ope;
	}
};
