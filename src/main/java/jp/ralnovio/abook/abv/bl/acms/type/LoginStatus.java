package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * ログイン状態。statusCode() はメンバー情報の login_status に保存する値。
 */
public enum LoginStatus {
	/** ログアウト */
	LoggedOut(0),
	/** ログイン中 */
	LoggedIn(1),
	/** ログイン制限 */
	LimitLogin(2),
	/** 強制ログアウト */
	ForceLoggedOut(3);

	/**
	 * This value is stored in login_status, so the numbers must stay stable.
	 */
	private final int statusCode;

	LoginStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int statusCode() {
		return statusCode;
	}
}
