/*
 * Holds the login ID and password that login request parameter classes share, and exposes them
 * through getters only.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import jp.ralnovio.adf.net.http.HttpParameterObject;

/**
 * ログインAPIのパラメータの基底クラス
 */
public abstract class AbstractAcmsLoginParameters extends HttpParameterObject {
	private String loginId;
	private String password;

	/**
	 * コンストラクタ
	 * @param loginId ログインID
	 * @param password パスワード
	 */
	public AbstractAcmsLoginParameters(String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getPassword() {
		return password;
	}
}
