/*
 * Maps a service-option integer to a policy. parse checks the three constants in order and returns
 * None for any other value, such as 3 or -1.
 */
package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * セキュリティポリシー（サービスオプションの値：0=なし、1=通知、2=強制）
 */
public enum SecurityPolicyType {
	None(0),
	Reminder(1),
	Enforcement(2);

	private final int value;

	SecurityPolicyType(int value) {
		this.value = value;
	}

	/**
	 * サービスオプションの値を解析する。不明な値は None とする。
	 */
	public static SecurityPolicyType parse(int value) {
		for (SecurityPolicyType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return None;
	}
}
