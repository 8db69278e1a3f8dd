package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * ACMS ログイン API のエラーコード（レスポンスの errorMessage に入る）
 */
public enum AcmsAuthenticationErrorCode {
	/**
	 * The constant names are the codes themselves. There is no L011.
	 */
	L001, L002, L003, L004, L005, L006, L007, L008, L009, L010, L012
}
