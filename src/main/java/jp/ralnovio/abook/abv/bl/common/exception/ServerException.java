/*
 * Checked exception for a server error, whose constructor takes the message's last word as a
 * numeric error code.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

/**
 * サーバがエラー応答を返したときに発生する例外。メッセージ末尾の数値をエラーコード（HTTPステータス）とする。
 */
public class ServerException extends Exception {
	private static final long serialVersionUID = 5264071553818316254L;
	private int errorCode = -1;

	public ServerException(String message) {
		super(message);
		if (message != null) {
			// For example, "Request failed 404" splits on spaces and its last word parses to 404.
			// A message whose last word isn't an integer, including an empty or all-space message,
			// leaves the code at -1.
			String[] words = message.trim().split(" ");
			try {
				errorCode = Integer.parseInt(words[words.length - 1]);
			} catch (NumberFormatException e) {
				errorCode = -1;
			}
		}
	}

	/**
	 * @return エラーコード。メッセージに含まれない場合は-1
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
