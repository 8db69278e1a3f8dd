package jp.ralnovio.adf.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * プロパティのユーティリティークラス
 */
public class PropertyUtil {
	/**
	 * Cache of loaded Properties keyed by basename; ConcurrentHashMap lets concurrent readers see
	 * a fully stored entry, though two threads may both load the same file on a miss.
	 */
	private static Map<String, Properties> propMap = new ConcurrentHashMap<String, Properties>();

	/**
	 * プロパティオブジェクトを取得する
	 * 
	 * @param basename
	 * @param reload 再読み込みするか
	 * @return
	 * @throws IOException
	 */
	public static Properties getProperties(String basename, boolean reload) throws IOException {
		Properties prop = propMap.get(basename);
		// A miss or reload reads the file again and replaces the cached entry; if the resource is
		// not found the result is null.
		if (prop == null || reload) {
			prop = loadProperies(basename, ".properties");
		}

		return prop;
	}

	/**
	 * sinaburocastのプロパティを取得する
	 * 未ロードの場合はロードする
	 *
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public static String getProperty(String key) throws IOException {
		// Always reads "sinaburocast" from the cache, loading it only on first use.
		return getProperty("sinaburocast", key, false);
	}

	/**
	 * プロパティをセットする
	 * 
	 * @param basename
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public static void setProperty(String basename, String key, String value) throws IOException {
		Properties prop = propMap.get(basename);
		if (prop == null) {
			// A missing file makes prop null here, so setProperty then throws
			// NullPointerException; the value changes only the in-memory copy, not the file.
			prop = loadProperies(basename, ".properties");
		}
		prop.setProperty(key, value);
	}

	/**
	 * 特定のプロパティを再読み込みする
	 * 
	 * @param basename
	 * @throws IOException
	 */
	public static void reloadProperty(String basename) throws IOException {
		// Replaces the cached entry when the file loads; if the file is not found, the previous
		// entry stays in the cache.
		loadProperies(basename, ".properties");
	}

	/**
	 * プロパティを取得する
	 * 
	 * @param basename
	 * @param key
	 * @param reload 再読み込みするか
	 * @return
	 * @throws IOException
	 */
	public static String getProperty(String basename, String key, boolean reload) throws IOException {
		Properties prop = propMap.get(basename);
		if (prop == null || reload) {
			prop = loadProperies(basename, ".properties");
		}
		// Fails with NullPointerException when the file cannot be found, because prop is null.
		String result = prop.getProperty(key);
		// A missing key or an empty value both come back as the empty string, never null.
		result = StringUtil.toString(result);

		return result;
	}

	/**
	 * プロパティファイルをロードする
	 * 
	 * @param basename
	 * @param extension
	 * @return
	 * @throws IOException
	 */
	private static Properties loadProperies(String basename, String extension) throws IOException {
		String filename = basename + extension;
		InputStream in = null;
		try {
			// The context class loader is tried first; the class's own loader is used only when it
			// finds no resource.
			URL url = Thread.currentThread().getContextClassLoader().getResource(filename);
			if (url != null) {
				URLConnection connection = url.openConnection();
				if (connection != null) {
					// Turns off URL caching so a reload reads the current file contents rather
					// than a cached stream.
					connection.setUseCaches(false); // キャッシュを使用しないようにする
					in = connection.getInputStream();
				}
			} else {
				in = PropertyUtil.class.getResourceAsStream("/" + filename);
			}
		} catch (IOException e) {
			throw e;
		}

		// A null stream means the file was not found and yields null.
		return loadProperties(basename, in);
	}

	/**
	 * Parses the stream and stores the result under basename; the stream is closed on both the
	 * success and failure paths.
	 */
	private static Properties loadProperties(String basename, InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		Properties prop = new Properties();
		try {
			if (in != null) {
				prop.load(in);
				in.close();
			}
			// Stores even a partially filled object; on a parse error the store is skipped and an
			// empty Properties object is returned uncached.
			propMap.put(basename, prop);
		} catch (IOException e) {
			try {
				in.close();
			} catch (IOException ce) {
				throw ce;
			}
		}

		return prop;
	}

	/**
	 * プロパティのKeyから設定値をStringで取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @return 設定値の文字列
	 * @throws IOException
	 */
	public static String getString(String key) throws IOException {
		String value;
		try {
			value = getProperty("sinaburocast", key, false);
		} catch (IOException e) {
			throw e;
		}
		return value;
	}

	/**
	 * プロパティのKeyから設定値をboolean値で取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @return 設定値のboolean値
	 * @throws IOException
	 */
	public static boolean getBoolean(String key) throws IOException {
		String value;
		boolean result = false;
		try {
			value = getProperty("sinaburocast", key, false);
			// Only the exact lowercase "true" counts; "TRUE", "yes" or a missing key give false.
			if (value != null && value.equals("true")) {
				result = true;
			}
		} catch (IOException e) {
			throw e;
		}
		return result;
	}

	/**
	 * プロパティのKeyから設定値をshort値で取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @return 設定値のshort値
	 * @throws IOException
	 */
	public static short getShort(String key) throws IOException {
		// Same lookup as getInt but through getProperty(key); a missing key reaches the parser as
		// an empty string.
		return NumericUtil.parseShort(getProperty(key));
	}

	/**
	 * プロパティのKeyから設定値をint値で取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @return 設定値のint値
	 * @throws IOException
	 */
	public static int getInt(String key) throws IOException {
		return NumericUtil.parseInt(getProperty("sinaburocast", key, false));
	}
	
	public static long getLong(String key) throws IOException{
		return NumericUtil.parseLong(getProperty(key));
	}

	/**
	 * プロパティのKeyから設定値を文字列リストで取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @return 設定値の文字列リスト
	 * @throws IOException
	 */
	public static List<String> getList(String key) throws IOException {
		return getList(key, false);
	}

	/**
	 * プロパティのKeyから設定値を文字列リストで取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * [設定ファイル]<br>
	 *  sinaburocast.properties<br>
	 * 
	 * @param key
	 *            プロパティファイルのキー
	 * @param reload 再読み込みするか
	 * @return 設定値の文字列リスト
	 * @throws IOException
	 */
	public static List<String> getList(String key, boolean reload) throws IOException {
		return getList("sinaburocast", key, reload);
	}

	/**
	 * プロパティのKeyから設定値を文字列リストで取得します。<br>
	 * properties ファイルから設定値を取得します。<br>
	 * 
	 * @param baseName
	 *            ベースファイル名
	 * @param key
	 *            プロパティファイルのキー
	 * @param reload 再読み込みするか
	 * @return 設定値の文字列リスト
	 * @throws IOException
	 */
	public static List<String> getList(String baseName, String key, boolean reload) throws IOException {
		String value = getProperty(baseName, key, reload);
		// An empty value is not split and gives a one-element list holding "", not an empty list.
		// Example: "a, b ,c" -> [a, b, c].
		String[] strArray = StringUtil.split(value, ",");
		List<String> result = new ArrayList<String>();
		for (String str : strArray) {
			result.add(str.trim());
		}
		return result;
	}

	/**
	 * Values are copied into a new map, so changes to the result do not touch the cache; an empty
	 * prefix matches every key.
	 */
	public static Map<String, Object> getPropertiesStartWith(String prefix) throws IOException {
		Properties prop = propMap.get("sinaburocast");
		if (prop == null) {
			prop = loadProperies("sinaburocast", ".properties");
		}

		Map<String, Object> map = new HashMap<String, Object>();
		if (prop != null) {
			for (Object obj : prop.keySet()) {
				// The cast assumes string keys, which holds for entries read from a file or added
				// through setProperty.
				String key = (String) obj;
				if (key.startsWith(prefix)) {
					map.put(key, prop.getProperty(key));
				}
			}
		}
		return map;
	}
}
