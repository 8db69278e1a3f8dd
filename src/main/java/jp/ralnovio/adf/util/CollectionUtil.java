/*
 * Emptiness checks for collections where null counts as empty; isNotEmpty is the plain negation.
 */
package jp.ralnovio.adf.util;

import java.util.Collection;

/**
 * コレクションユーティリティークラス
 */
public class CollectionUtil {

	/**
	 * nullまたは要素なしのときtrue
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
