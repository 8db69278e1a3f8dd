package jp.ralnovio.abook.abv.bl.acms.client.parameters;

/**
 * エンタープライズID/パスワードログイン(enterpriseLogin)のパラメータ
 */
public class EnterpriseLoginParameters extends AbstractAcmsLoginParameters {
	/**
	 * コンストラクタ
	 * @param loginId ログインID
	 * @param password パスワード
	 */
	public EnterpriseLoginParameters(String loginId, String password) {
		// Only the login ID and password are sent. There is no session ID, since this is issued
		// before login.
		super(loginId, password);
	}
}
