package jp.ralnovio.abook.abv.ui.common.constant;

public enum NaviConsts {
	Up(0),
	Down(1),
	Left(2),
	Right(3),
	Alpha(4),
	Alpha_Up(5);
	
	private final int ABVNavi;
	
	/**
	 * 正しい値で初期化します。<br>
	 * 
	 * @param ABVNavi 表したい値
	 */
	private NaviConsts(int ABVNavi) {
			this.ABVNavi = ABVNavi;
	}
	
	/**
	 * 現在のインスタンスが表している値を取得します。<br>
	 * 
	 * @return 現在のインスタンスが表している値
	 */
	public int type() {
		return this.ABVNavi;
	}
	
	/**
	 * 値 str を NaviConsts に変換します。<br>
	 * 0～4 以外はすべて Alpha_Up になります。
	 * 
	 * @param str 変換したい値
	 * @return 変換した後の NaviConsts
	 */
	public static NaviConsts parse(int str) {
		NaviConsts ope;
		// Values outside 0 to 4 all map to Alpha_Up, so parse never returns null.
		switch(str) {
		case 0:
			ope = Up;
			break;
		case 1:
			ope = Down;
			break;
		case 2:
			ope = Left;
			break;
		case 3:
			ope = Right;
			break;
		case 4:
			ope = Alpha;
			break;
		default:
			ope = Alpha_Up;
			break;
		}
		return ope;
	}
};
