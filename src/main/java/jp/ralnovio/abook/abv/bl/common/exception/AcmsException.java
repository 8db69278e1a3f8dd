/*
 * Carries an ACMS error as an ABVException code plus an optional parsed server message object.
 * When that object is present, the HTTP status, error messages and login error message come from
 * it. Otherwise the status is inferred from the code, and the message getters return null, zero or
 * an empty string. getMessage and toString both join the same error messages and differ only in
 * tab and line-break layout.
 */
package jp.ralnovio.abook.abv.bl.common.exception;

import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ACMSで発生するエラーを表す例外。
 */
public class AcmsException extends ABVException {

	private static final long serialVersionUID = -7842266289984677302L;
	private AcmsMessageJSON json;

	/**
	 * コンストラクタ
	 */
	public AcmsException(ABVExceptionCode code, AcmsMessageJSON json) {
		super(code);
		this.json = json;
	}

	/**
	 * @return HTTPのステータスコード(400など)
	 */
	public int getHttpStatus() {
		if (json != null) {
			return json.httpStatus;
		}
		// Without a JSON body, only the four codes below map back to a status. S_E_ACMS_0500 and
		// every other code give -1.
		if (getCode() == ABVExceptionCode.S_E_ACMS_0400) {
			return 400;
		} else if (getCode() == ABVExceptionCode.S_E_ACMS_0401) {
			return 401;
		} else if (getCode() == ABVExceptionCode.S_E_ACMS_0403) {
			return 403;
		} else if (getCode() == ABVExceptionCode.S_E_ACMS_0404) {
			return 404;
		}
		return -1;
	}

	public String[] getMessages() {
		if (json != null) {
			return json.errorMessage;
		}
		return null;
	}

	/**
	 * @return 例外メッセージ
	 */
	@Override
	public String getMessage() {
		return getMessage(false, false);
	}

	public String getLoginErrorMessage(){
		String loginErrorMessage = null;
		if(json != null) {
			loginErrorMessage = json.loginErrorMessage;
			if(StringUtil.isNullOrEmpty(loginErrorMessage)) {
				return null;
			}
		}
		return loginErrorMessage;
	}
	
	private String getMessage(boolean nest, boolean lf) {
		StringBuffer sb = new StringBuffer();
		String[] errorMessages = getMessages();
		if (errorMessages != null && errorMessages.length > 0) {
			// Example for messages "a" and "b": getMessage() gives "ab", while toString's nested,
			// line-broken form starts a new line and adds a tab before each message.
			if (nest && !lf) {
				sb.append("\t");
			}
			for (String message : getMessages()) {
				if (lf) {
					StringUtil.appendLine(sb);
					if (nest) {
						sb.append("\t");
					}
				}
				sb.append(message);
			}
		}
		return sb.toString();
	}

	public String getMessage(int index) {
		if (json.errorMessage != null && json.errorMessage.length > index) {
			return json.errorMessage[index];
		}
		return null;
	}

	public int getErrorMessagesLength() {
		return getMessages() != null ? getMessages().length : 0;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format("%s: code: %s, message: %s", this.getClass().getName(), super.getCode(), getMessage(true, true));
	}
}
