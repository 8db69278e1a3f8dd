/*
 * Builds a URL query string by reflection from a subclass's public getters, one key=value pair per
 * getter joined with "&". Getters whose property name starts with "map" and return a Map give one
 * pair for each entry instead, and any failure is rethrown as ABVRuntimeException.
 */
package jp.ralnovio.adf.net.http;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.adf.core.ADFObject;
import jp.ralnovio.adf.core.formatter.PropertyNameFormatter;

/**
 * HTTPパラメータ用の基底クラス。<br/>
 * getterの値をパラメータ文字列に変換する。
 */
public abstract class HttpParameterObject extends ADFObject {

	//=========================================================================
	//	Static Field
	//=========================================================================
	protected static final String DefaultEncoding = "UTF-8";
	protected static final String DelimiterKeyKey = "&";
	protected static final String DelimiterKeyValue = "=";

	//=========================================================================
	//	Methods
	//=========================================================================
	public String toHttpParameterString() {
		return toHttpParameterString(DefaultEncoding);
	}
	
	/**
	 * Convert HTTP parameter string.
	 * @param encoding encoding used for URL encoding
	 * @return parameters joined as key=value pairs with "&"
	 * encoding value example = <code>UTF-8</code>
	 */
	@SuppressWarnings("unchecked")
	public String toHttpParameterString(String encoding) {
		try {
			StringBuffer sb = new StringBuffer();

			// getMethods returns methods in no set order, so the order of pairs in the string is
			// not fixed.
			for (Method m : this.getClass().getMethods()) {
				if (!m.getName().startsWith("get") || m.getName().startsWith("class")) {
					continue;
				}

				String propertyName = PropertyNameFormatter.generatePropertyNameFromGetter(m.getName());
				
				// This skips getClass, which every object has.
				if (propertyName.startsWith("class")) {
					continue;
				}
				// "map"で始まるプロパティがMapの場合は、そのキーと値をパラメータにする
				if (propertyName.startsWith("map")) {
					Object object = m.invoke(this);
					
					if (object instanceof Map) {
						for (Map.Entry<String, String> entry : ((Map<String, String>) object).entrySet()) {
							sb.append(URLEncoder.encode(entry.getKey(), encoding));
							sb.append(DelimiterKeyValue);
							// Only values get "+" changed to "%20"; map keys keep URLEncoder's "+"
							// for spaces.
							sb.append(URLEncoder.encode(entry.getValue(), encoding).replace("+", "%20"));
							sb.append(DelimiterKeyKey);
						}
						continue;
					}
				}
				
				sb.append(URLEncoder.encode(propertyName, encoding));
				sb.append(DelimiterKeyValue);

				Object ret = m.invoke(this);
				// A null value still writes its key, giving "name=" with nothing after it.
				if (ret != null) {
					if (propertyName.equals("groupIds")) {
						// ABV用：すでにフォーマット済み
						sb.append(ret.toString());						
					}
					else {
						// URLエンコードの"+"を"%20"に置換します。
						sb.append(URLEncoder.encode(ret.toString(), encoding).replace("+", "%20"));
					}
				}
				sb.append(DelimiterKeyKey);
			}

			// Every pair ends with "&", so the last one is cut off; with no getters the result is
			// an empty string.
			if (sb.length() >= DelimiterKeyKey.length()) {
				sb.delete(sb.length() - DelimiterKeyKey.length(), sb.length());
			}

			return sb.toString();
		} catch (Exception e) {
			throw new ABVRuntimeException(e);
		}
	}
}
