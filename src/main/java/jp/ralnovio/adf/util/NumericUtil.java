/*
 * Lenient number parsing that trims surrounding whitespace and returns a default instead of
 * throwing.
 */
package jp.ralnovio.adf.util;

/**
 * 数値ユーティリティークラス。変換できない文字列は0とする。
 */
public class NumericUtil {

	public static int parseInt(String str) {
		try {
			// Catching Exception also covers the NullPointerException from trim on null. So null,
			// blank, 1.5 and the overflowing 2147483648 all give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String str) {
		return parseLong(str, 0);
	}

	/**
	 * 変換できない場合はdefaultValueを返す。
	 */
	public static long parseLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static short parseShort(String str) {
		try {
			return Short.parseShort(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
