package jp.ralnovio.abook.abv.bl.common.util;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.AbstractJSON;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * Two families: the JSONObject overloads swallow JSONException and return a default, while the
 * AbstractJSON and key-path overloads throw ABVException.
 */
public class JsonUtil {

	/**
	 * JSONObjectから、JSONObjectを取得する。<br>
	 * 取得に失敗した場合、nullを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：JSONObject, 失敗：null
	 */
	public static final JSONObject getJSONObject(final JSONObject json,
			final String key) {
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * JSONObjectから、JSONArrayを取得する。<br>
	 * 取得に失敗した場合、空のJSONArrayを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：JSONArray, 失敗：NULLではなく、空のJSONArray
	 */
	public static final JSONArray getJSONArray(final JSONObject json,
			final String key) {
		try {
			// A missing key and a non-array value both end here. The fresh empty array lets
			// callers iterate without a null check.
			return json.getJSONArray(key);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * JSONArrayから、JSONObjectを取得する。<br>
	 * 取得に失敗した場合、nullを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param index
	 *            配列のインデックス
	 * @return 成功：JSONObject, 失敗：null
	 */
	public static final JSONObject getJSONObject(final JSONArray json,
			final int index) {
		try {
			return json.getJSONObject(index);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * JSONObjectから、Stringを取得する。<br>
	 * 取得に失敗した場合、nullを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：取得値, 失敗：null
	 */
	public static final String getString(final JSONObject json, final String key) {
		// A null default means callers must null-check the result.
		return getString(json, key, null);
	}

	/**
	 * JSONObjectから、Stringを取得する。<br>
	 * 取得に失敗した場合、defaultValueを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @param defaultValue
	 *            失敗時デフォルト値
	 * @return 成功：取得値, 失敗：defaultValue
	 */
	public static final String getString(final JSONObject json,
			final String key, final String defaultValue) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * JSONObjectから、intを取得する。<br>
	 * 取得に失敗した場合、-1を返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：取得値, 失敗：-1
	 */
	public static final int getInt(final JSONObject json, final String key) {
		// -1 doubles as the failure marker, so a stored -1 cannot be told apart from a missing
		// key.
		return getInt(json, key, -1);
	}

	/**
	 * JSONObjectから、intを取得する。<br>
	 * 取得に失敗した場合、defaultValueを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @param defaultValue
	 *            失敗時デフォルト値
	 * @return 成功：取得値, 失敗：defaultValue
	 */
	public static final int getInt(final JSONObject json, final String key,
			int defaultValue) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * JSONObjectから、longを取得する。<br>
	 * 取得に失敗した場合、-1を返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：取得値, 失敗：-1
	 */
	public static final long getLong(final JSONObject json, final String key) {
		return getLong(json, key, -1);
	}

	/**
	 * JSONObjectから、longを取得する。<br>
	 * 取得に失敗した場合、defaultValueを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @param defaultValue
	 *            失敗時デフォルト値
	 * @return 成功：取得値, 失敗：defaultValue
	 */
	public static final long getLong(final JSONObject json, final String key,
			long defaultValue) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * JSONObjectから、Booleanを取得する。<br>
	 * 取得に失敗した場合、nullを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：取得値, 失敗：null
	 */
	public static Boolean getBoolean(final JSONObject json, final String key) {
		return getBoolean(json, key, null);
	}

	/**
	 * JSONObjectから、Booleanを取得する。<br>
	 * 取得に失敗した場合、defaultValueを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @param defaultValue
	 *            失敗時デフォルト値
	 * @return 成功：取得値, 失敗：defaultValue
	 */
	public static Boolean getBoolean(final JSONObject json, final String key,
			final Boolean defaultValue) {
		try {
			// With a null default, unboxing the result into a boolean throws NullPointerException
			// on a missing key.
			return json.getBoolean(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * JSONObjectから、Floatを取得する。<br>
	 * 取得に失敗した場合、nullを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @return 成功：取得値, 失敗：null
	 */
	public static Float getFloat(final JSONObject json, final String key) {
		return getFloat(json, key, null);
	}

	/**
	 * JSONObjectから、Floatを取得する。<br>
	 * 取得に失敗した場合、defaultValueを返却する。
	 * 
	 * @param json
	 *            取得対象のオブジェクト
	 * @param key
	 *            配列のキー
	 * @param defaultValue
	 *            失敗時デフォルト値
	 * @return 成功：取得値, 失敗：defaultValue
	 */
	public static Float getFloat(final JSONObject json, final String key,
			final Float defaultValue) {
		try {
			// cast value where is returned double type on json library
			return (float) json.getDouble(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static Boolean getBoolean(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		return get(root, Boolean.class, keys);
	}

	public static Double getDouble(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		return get(root, Double.class, keys);
	}

	public static Float getFloat(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		// Read as Double and then narrowed to float. get throws instead of returning null, so
		// floatValue is never called on null.
		return get(root, Double.class, keys).floatValue();
	}

	public static String getString(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		return get(root, String.class, keys);
	}

	public static int getInt(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		// The Integer is unboxed. For an array value this is the array's length, per get's
		// conversion rules.
		return get(root, Integer.class, keys);
	}

	public static long getLong(final AbstractJSON root,
			final Object... keys) throws ABVException
	{
		return get(root, Long.class, keys);
	}

	public static <T> T get(final AbstractJSON root, final Class<T> clazz,
			final Object... keys) throws ABVException
	{
		return get(root.getRoot(), clazz, keys);
	}

	/**
	 * key or indexを使用してJSONデータより値を取得する。取得に失敗した場合には例外を発生する。<br/>
	 * 
	 * <div> <b>注意</b> </div> JSONObjectのNULLはNullObject型で返却されるため、JSONObject型を使用者側で期待する場合は、
	 * T=Objectで取得して、instanceof JSONObjectで判定する必要がある。<br/>
	 * <br/>
	 * 
	 * <div> <b>変数</b> </div> JSONObject-key : String JSONArray-index : Integer <br/>
	 * <br/>
	 * 
	 * <div> <b>JSONデータ(json.txt)</b> </div> <pre>
	 * {
	 * "aaa":123,
	 * "bbb":"ccc",
	 * "ccc":{
	 * 	"ddd":1,
	 * 	"eee":2
	 * 	},
	 * "fff":[
	 * 	{
	 * 		"ggg":1,
	 * 		"hhh":2
	 * 	},
	 * 	{
	 * 		"ggg":3,
	 * 		"hhh":4
	 * 	}
	 * ]
	 * </pre>
	 * 
	 * <div> <b>サンプル</b> </div> ...<br/> <tt>get(json, Object.class, "aaa");</tt><br/>
	 * --> 123 (Integer)<br/> <br/> <tt>get(json, int.class, "aaa");</tt><br/>
	 * --> 123 (int)<br/> <br/> <tt>get(json, Object.class, "bbb");</tt><br/>
	 * --> "ccc" (String) <br/>
	 * <br/>
	 * 
	 * <tt>get(json, int.class, "ccc", "ddd");</tt><br/>
	 * --> 1 (int) <br/>
	 * <br/>
	 * 
	 * <tt>get(json, int.class, "fff", Integer.valueOf(0), "ggg");</tt><br/>
	 * --> 1 (int) <br/>
	 * <br/>
	 * 
	 * <tt>get(json, int.class, "fff");</tt><br/>
	 * --> 2 (int) <br/>
	 * <br/>
	 * 
	 * <div> <b>変換パターン</b> </div>
	 * <ul>
	 * <li>int, Integer指定で値がJSONArrayの場合 -> 配列長
	 * <li>String指定の場合 -> value.toString()
	 * <li>long, Long / int, Integer指定で値が数値文字列の場合 -> 数値に変換
	 * <li>double, Double指定で値が実数文字列の場合 -> 数値に変換
	 * </ul>
	 * 
	 * @param json
	 *            対象のJSONデータ
	 * @param clazz
	 *            取得する型。基本的なパターンとして「Object.class」を指定すると良い。
	 * @param keyOrIndex
	 *            取得対象のキー、もしくは位置を記載する。階層が存在する場合は階層順に並べる。<br/>
	 * @return 取得した値
	 * @throws IllegalArgumentException
	 *             keyOrIndexがNULLの場合、またはString, Integer以外が含まれる場合
	 * @throws ABVException
	 *             JSONデータがNULLの場合、途中のKeyやIndexが存在しない場合、取得内容が指定のclazzの型に変換できない場合等
	 */
	@SuppressWarnings({ "unchecked" })
	public static <T> T get(final JSONObject json, final Class<T> clazz,
			final Object... keyOrIndex) throws ABVException
	{

		if (json == null) {
			throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
					"json is null.");
		}
		if (keyOrIndex == null) {
			throw new IllegalArgumentException("key is null. json=" + json);
		}

		// 第１引数のjSONObjectから開始する
		Object current = json;

		// Walks one level per element: a String selects an object member and an Integer selects an
		// array element. An empty keyOrIndex skips the loop and ends at the final throw.
		for (int i = 0; i < keyOrIndex.length; i++) {

			// This runs before the type of current is checked. Any other element type therefore
			// gives IllegalArgumentException, while a String/Integer that does not fit the current
			// node gives ABVException.
			if (!(keyOrIndex[i] instanceof String)
					&& !(keyOrIndex[i] instanceof Integer)) {
				throw new IllegalArgumentException(
						"KeyOrIndex is invalid. index=" + i + " arg="
								+ keyOrIndex[i] + " keys="
								+ join('/', keyOrIndex) + " json=" + json);
			}

			if (current instanceof JSONObject) {

				if (!(keyOrIndex[i] instanceof String)) {
					throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
							"KeyOrIndex is invalid. index=" + i + " arg="
									+ keyOrIndex[i] + " keys="
									+ join('/', keyOrIndex) + " json=" + json);
				}

				String key = (String) keyOrIndex[i];
				JSONObject jo = (JSONObject) current;
				try {
					// A missing key throws JSONException here, which is rethrown as ABVException
					// with the full path.
					current = jo.get(key);
				} catch (JSONException e) {
					throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
							e.getMessage() + " keys=" + join('/', keyOrIndex)
									+ " json=" + json);
				}

				// Conversions apply only when the path ends on an object member.
				if (i == keyOrIndex.length - 1) {

					// 変換できる場合のパターンをここに記載
					if (current instanceof JSONArray
							&& (clazz.equals(int.class) || clazz
									.equals(Integer.class))) {
						return (T) Integer.valueOf(((JSONArray) current)
								.length());
					} else if (clazz.equals(String.class)) {
						return (T) current.toString();
					}

					// Numeric text is converted whatever its stored type, e.g. the string "42" or
					// the Integer 42 with Long.class both give 42L.
					if ((clazz.equals(long.class) || clazz.equals(Long.class))
							&& StringUtil.isNumber(current.toString())) {
						return (T) Long.valueOf(current.toString());

					} else if ((clazz.equals(int.class) || clazz
							.equals(Integer.class))
							&& StringUtil.isNumber(current.toString())) {
						return (T) Integer.valueOf(current.toString());
					} else if ((clazz.equals(double.class) || clazz
							.equals(Double.class))
							&& StringUtil.isReal(current.toString())) {
						return (T) Double.valueOf(current.toString());
					}
					// Primitive classes such as int.class are never assignable from a boxed value,
					// so primitives succeed only through the conversions above. A JSON null fails
					// here unless clazz is Object.
					if (!clazz.isAssignableFrom(current.getClass())) {
						throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
								current.getClass() + " not able to assign to "
										+ clazz.getName() + " key=" + key
										+ " keys=" + join('/', keyOrIndex)
										+ " json=" + json);
					}
					return (T) current;
				}

			} else if (current instanceof JSONArray) {

				if (!(keyOrIndex[i] instanceof Integer)) {
					throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
							"KeyOrIndex is invalid. index=" + i + " arg="
									+ keyOrIndex[i] + " keys="
									+ join('/', keyOrIndex) + " json=" + json);
				}

				Integer index = (Integer) keyOrIndex[i];
				JSONArray ja = (JSONArray) current;
				try {
					// An array element is returned as stored and clazz is not checked. A type
					// mismatch only appears as ClassCastException where the caller uses the value.
					current = ja.get(index);
				} catch (JSONException e) {
					throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
							e.getMessage() + " keys=" + join('/', keyOrIndex)
									+ " json=" + json);
				}

				// JSONArrayの場合、変換パターンは存在しない
				if (i == keyOrIndex.length - 1) {
					return (T) current;
				}

			} else {

				// Reached when a scalar is met before the path ends, e.g. ("aaa", "x") where "aaa"
				// holds a number.
				throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
						"KeyOrIndex is invalid. index=" + i + " arg="
								+ keyOrIndex[i] + " keys="
								+ join('/', keyOrIndex) + " json=" + json);
			}
		}

		// Reached only for an empty keyOrIndex, since every last step returns or throws.
		throw new ABVException(ABVExceptionCode.C_E_CONTENT_2001,
				"No chance to come here.");
	}

	private static String join(final char delim, final Object[] objects) {
		if (objects == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			Object o = objects[i];
			// Null elements are skipped, e.g. {"fff", 0, "ggg"} gives "fff/0/ggg".
			if (o != null) {
				sb.append(o);
				sb.append(delim);
			}
		}

		// 末尾の区切り文字を除去
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == delim) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

}
