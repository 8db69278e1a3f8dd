/*
 * Unchecked counterpart to the checked exception, optionally carrying an ABVExceptionCode.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * ABVで発生する非チェック例外。
 */
public class ABVRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -1720365262712373390L;
	private ABVExceptionCode code;

	public ABVRuntimeException(ABVExceptionCode code) {
		super(code == null ? null : code.name());
		this.code = code;
	}

	/**
	 * This constructor and the two below set no code, so getCode returns null for exceptions built
	 * with them.
	 */
	public ABVRuntimeException(String message) {
		super(message);
	}

	public ABVRuntimeException(Throwable cause) {
		super(cause);
	}

	public ABVRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return エラーコード（コードなしで生成された場合はnull）
	 */
	public ABVExceptionCode getCode() {
		return code;
	}
}
