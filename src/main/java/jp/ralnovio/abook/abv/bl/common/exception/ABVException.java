/*
 * Checked exception that carries an ABVExceptionCode alongside the usual message and cause.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * ABVで発生する例外の基底クラス。エラーコードを保持する。
 */
public class ABVException extends Exception {
	private static final long serialVersionUID = 3371582214561302436L;
	private ABVExceptionCode code;

	public ABVException(ABVExceptionCode code) {
		// When no message is given, the code's enum name becomes the message. A null code gives a
		// null message rather than failing.
		super(code == null ? null : code.name());
		this.code = code;
	}

	public ABVException(ABVExceptionCode code, String message) {
		super(message);
		this.code = code;
	}

	public ABVException(ABVExceptionCode code, Throwable cause) {
		super(code == null ? null : code.name(), cause);
		this.code = code;
	}

	/**
	 * @return エラーコード
	 */
	public ABVExceptionCode getCode() {
		return code;
	}

	@Override
	public String toString() {
		// Puts the class name, the code and the message on one line, so logs show the code even
		// when a custom message replaced the code name.
		return String.format("%s: code: %s, message: %s", this.getClass().getName(), code, getMessage());
	}
}
