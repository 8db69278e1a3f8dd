/*
 * Turns the string code from ACMS into a constant, then the constant into a dialog type number.
 */
package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * パスワード変更要否（ACMS の requirePasswordChange の値：0=不要、1=初回ログイン、2=有効期限切れ）
 */
public enum RequirePasswordChangeCode {
	None("0"),
	FirstTime("1"),
	Required("2");

	private final String code;

	RequirePasswordChangeCode(String code) {
		this.code = code;
	}

	/**
	 * ACMS の値を解析する。不明な値は None とする。
	 */
	public static RequirePasswordChangeCode parse(String code) {
		for (RequirePasswordChangeCode value : values()) {
			// equals is called on the constant's own code, so a null argument simply fails to
			// match and yields None.
			if (value.code.equals(code)) {
				return value;
			}
		}
		return None;
	}

	/**
	 * パスワード変更ダイアログの種類を返す。<br>
	 * 0:変更不要、3:初回ログイン時の強制変更、4:有効期限切れの強制変更
	 */
	public static int getRequirePasswordChangeType(RequirePasswordChangeCode code) {
		// For example, parse("2") gives Required, which maps here to 4; None and any unknown code
		// give 0.
		if (code == FirstTime) {
			return 3;
		} else if (code == Required) {
			return 4;
		}
		return 0;
	}
}
