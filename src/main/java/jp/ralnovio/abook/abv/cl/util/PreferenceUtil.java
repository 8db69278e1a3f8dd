/*
 * Static helpers over two SharedPreferences stores. The app's default preferences are used by get,
 * getInt, contains, put, clear, getEditor and getPref. A private store named by sUserPreferenceKey
 * is used by the getUserPref and putUserPref family, the other user methods, and the String-array
 * get and put. Each write builds an editor and calls commit, so the value is written synchronously
 * before the method returns. String arrays are stored as one comma-joined string and split back on
 * read.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 設定ファイルの読み書き用クラス
 */
public class PreferenceUtil {
	
	/*
	 * ユーザー依存設定データにアクセスする場合のプライベートデータ領域プリファレンス <br>
	 * 利用するユーザーアカウント情報のみが保持される領域
	 */
	final private static String sUserPreferenceKey = "user_info";

	/**
	 * 設定値を取得
	 * 
	 * @param key 設定値のキー
	 * @return 現在保持している設定値の文字列
	 */
	public static String get(Context context, String key, String defaultValue) {
		final SharedPreferences pref = getPref(context);
		return pref.getString(key, defaultValue);
	}
	
	public static int getInt(Context context, String key, String defaultValue) {
		// The value is stored as a string and parsed here; a stored or default value that is not a
		// decimal integer makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(get(context, key, defaultValue));
	}

	public static int get(Context con, String key, int def_val) {
		// These typed reads go to the default store directly; getInt and getBoolean throw
		// ClassCastException if the key holds a value of another type.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		return prefs.getInt(key, def_val);
	}

	public static boolean get(Context con, String key, boolean def_val) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		return prefs.getBoolean(key, def_val);
	}

	/**
	 * Reads from the user store, not the default one. It returns null when the key is missing or
	 * empty, and otherwise the comma-split parts, so "a,b" gives [a, b].
	 */
	public static String[] get(Context con, String key) {
		final SharedPreferences pref = PreferenceUtil.getUserPreference(con);
		String temp = pref.getString(key, "");
		String ret[] = null;
		if(0 < temp.length()) {
			ret = temp.split(",");
		}
		return ret;
	}
	
	/**
     * キーが存在するか確認
     */
    public static boolean contains(Context context, String key) {
    	SharedPreferences pref = getPref(context);
    	return pref.contains(key);
    }

	public static void put(Context con, String key, boolean value) {
		SharedPreferences.Editor edit = getEditor(con);
		edit.putBoolean(key, value).commit();
	}

	public static void put(Context con, String key, int value) {
		SharedPreferences.Editor edit = getEditor(con);
		edit.putInt(key, value).commit();
	}

    /**
     * Preferences.xmlにString型のvalueを保存
     *
     * @param con
     * @param value	設定する値（String）
     */
	public static void put(Context con, String key, String value) {
		SharedPreferences.Editor edit = getEditor(con);
		edit.putString(key, value).commit();
	}

	/**
	 * Writes to the user store, so get(Context, String) can read the value back. Each value is
	 * followed by a comma and the final comma is cut off, so [a, b] becomes "a,b".
	 */
	public static void put(Context con, String key, String values[]) {
		StringBuffer sb = new StringBuffer();
		for (String val : values) {
			sb.append( val+"," );
		}
		String result = sb.toString();
		result = result.substring(0, result.length()-1);
		PreferenceUtil.getUserPreference(con).edit().putString(key, result).commit();
	}

	/**
	 * Clears only the default preferences; the user store is cleared by clearUserPref.
	 */
	public static void clear(Context context) {
		getEditor(context).clear().commit();
	}
	
	public static SharedPreferences.Editor getEditor(Context con) {
		return getPref(con).edit();
	}

	public static SharedPreferences getPref(Context con) {
		return PreferenceManager.getDefaultSharedPreferences(con);
	}
	
	/**
	 * MODE_PRIVATE keeps the file private to this app; every user-scoped helper below goes through
	 * here.
	 */
	public static SharedPreferences getUserPreference(Context con) {
    	return con.getSharedPreferences(sUserPreferenceKey, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences.Editor getUserEditor(Context context) {
		return getUserPreference(context).edit();
	}
	
	public static boolean getUserPref(Context context, String key, boolean value) {
		return getUserPreference(context).getBoolean(key, value);
	}
	
	public static int getUserPref(Context context, String key, int value) {
		return getUserPreference(context).getInt(key, value);
	}
	
	public static long getUserPref(Context context, String key, long value) {
		return getUserPreference(context).getLong(key, value);
	}
	
	public static String getUserPref(Context context, String key, String value) {
		return getUserPreference(context).getString(key, value);
	}
	
	public static float getUserPref(Context context, String key, float value) {
		return getUserPreference(context).getFloat(key, value);
	}
	
	public static void putUserPref(Context context, String key, boolean value) {
		SharedPreferences.Editor edit = getUserEditor(context);
		edit.putBoolean(key, value).commit();
	}
	
	public static void putUserPref(Context context, String key, int value) {
		SharedPreferences.Editor edit = getUserEditor(context);
		edit.putInt(key, value).commit();
	}
	
	public static void putUserPref(Context context, String key, long value) {
		SharedPreferences.Editor edit = getUserEditor(context);
		edit.putLong(key, value).commit();
	}
	
	public static void putUserPref(Context context, String key, String value) {
		SharedPreferences.Editor edit = getUserEditor(context);
		edit.putString(key, value).commit();
	}
	
	public static void putUserPref(Context context, String key, float value) {
		SharedPreferences.Editor edit = getUserEditor(context);
		edit.putFloat(key, value).commit();
	}
	
	public static void clearUserPref(Context context) {
		getUserEditor(context).clear().commit();
	}
	
	public static boolean userPrefContains(Context context, String key) {
		return getUserPreference(context).contains(key);
	}
	
	public static void removeUserPref(Context context, String key) {
		getUserEditor(context).remove(key).commit();
	}
}
