/*
 * Array helpers: a null-aware membership test and a join that turns each element into a string
 * first.
 */
package jp.ralnovio.adf.util;

/**
 * 配列ユーティリティークラス
 */
public class ArrayUtil {

	/**
	 * targetがvaluesのいずれかと等しいときtrue
	 */
	public static boolean equalsAny(Object target, Object... values) {
		if (values != null) {
			for (Object value : values) {
				// Two nulls count as equal, and a null values array gives false.
				if (target == null ? value == null : target.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 配列の要素を区切り文字で連結する。
	 */
	public static String join(Object[] array, String separator) {
		if (array == null) {
			return null;
		}
		String[] strs = new String[array.length];
		for (int i = 0; i < array.length; i++) {
			// String.valueOf turns a null element into the text null instead of failing.
			strs[i] = String.valueOf(array[i]);
		}
		return StringUtil.join(separator, strs);
	}
}
