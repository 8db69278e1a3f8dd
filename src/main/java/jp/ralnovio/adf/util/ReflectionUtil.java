/*
 * Returns a class's public methods, including inherited ones as reported by Class.getMethods,
 * optionally narrowed to those whose names start with a given prefix.
 */
package jp.ralnovio.adf.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * リフレクションユーティリティークラス
 *
 */
public class ReflectionUtil {

	/****************************************************************************************************
	 * メソッド
	 ****************************************************************************************************/

	/**
	 * クラスが持つメソッドを取得する<br>
	 * 
	 * @param clazz
	 *            メソッドを持つクラス
	 * @param startName
	 *            メソッド名の頭指定(引数がnullや空白のときは指定無しとみなす)
	 * @return Methodの配列
	 */
	public static Method[] getMethods(Class<?> clazz, String startName) {
		Method[] result = new Method[0];
		if (clazz != null) {
			Method[] tempMethods = clazz.getMethods();
			List<Method> methodList = new ArrayList<Method>();
			// A null, empty or whitespace-only prefix turns filtering off, so every public method
			// is kept.
			boolean startCheck = false;
			if (!StringUtil.isNullOrWhiteSpace(startName)) {
				startCheck = true;
			}
			for (Method tempMethod : tempMethods) {
				if (startCheck) {
					if (tempMethod.getName().startsWith(startName)) {
						methodList.add(tempMethod);
					}
				} else {
					methodList.add(tempMethod);
				}
			}
			// Passing the zero-length array makes toArray allocate one of the list's size; a null
			// class skips this and returns the empty array.
			result = methodList.toArray(result);
		}
		return result;
	}

}
