/*
 * Wraps one raw reply string. The constructor stores it as given, and getEnqueteParam returns it
 * unchanged, with no parsing or null check here.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import jp.ralnovio.adf.net.http.HttpParameterObject;

/**
 * アンケート回答データ。AcmsClient.enqueteReplyが回答項目に分解して送信する。
 */
public class EnqueteReplyParameters extends HttpParameterObject {
	private String enqueteParam;

	/**
	 * コンストラクタ
	 * @param enqueteParam 回答データ (abook-api://?enqueteParam:...)
	 */
	public EnqueteReplyParameters(String enqueteParam) {
		this.enqueteParam = enqueteParam;
	}

	public String getEnqueteParam() {
		return enqueteParam;
	}
}
