/*
 * Collects request header values keyed by a fixed set of header names; each constant's key()
 * returns the literal header name.
 */
package jp.ralnovio.adf.net.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * HTTPリクエストヘッダのプロパティ一覧。
 */
public class HttpHeaderProperties {

	/**
	 * ヘッダのキー
	 */
	public enum PropertyKey {
		AcceptCharset("Accept-Charset"),
		ContentType("Content-Type"),
		IfModifiedSince("If-Modified-Since"),
		Range("Range"),
		UserAgent("User-Agent");

		private final String key;

		PropertyKey(String key) {
			this.key = key;
		}

		/**
		 * @return HTTPヘッダ名
		 */
		public String key() {
			return key;
		}
	}

	/**
	 * LinkedHashMap keeps headers in insertion order, and adding a key again replaces its value
	 * without moving it.
	 */
	private final Map<PropertyKey, String> properties = new LinkedHashMap<PropertyKey, String>();

	public void addProperty(PropertyKey key, String value) {
		properties.put(key, value);
	}

	public boolean containsKey(PropertyKey key) {
		return properties.containsKey(key);
	}

	public String get(PropertyKey key) {
		return properties.get(key);
	}

	/**
	 * This is the map's live key view, so removing a key from it also removes that header.
	 */
	public Set<PropertyKey> keySet() {
		return properties.keySet();
	}

	public int size() {
		return properties.size();
	}
}
