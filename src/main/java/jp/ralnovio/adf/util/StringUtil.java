package jp.ralnovio.adf.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;

/**
 * 文字列ユーティリティークラス
 */
public class StringUtil {

	/** 空文字 */
	public static final String Empty = "";
	/** 改行（CR） */
	public static final String CarriageReturn = "\r";
	/** 改行（LF） */
	public static final String LineFeed = "\n";
	/** 改行（CRLF） */
	public static final String CRLF = "\r\n";
	/** スペース */
	public static final String Space = " ";
	/** バックスラッシュ */
	public static final String BackSlash = "\\";
	/** スラッシュ */
	public static final String Slash = "/";
	/** ハイフォン */
	public static final String Hyphen = "-";
	// 省略した文字
	private static String ELLIPSIS = "...";

	/** 半角英字 */
	private static final String RegexAlphabet = "a-zA-Z";
	/** 半角数字 */
	private static final String RegexNumeric = "0-9";
	/** [ */
	private static final String RegexBriceL = "[";
	/** ] */
	private static final String RegexBriceR = "]";
	/** { + } */
	private static final String RegexPlus = "+";

	/** 末尾のスラッシュもしくはスペースをトリミングするためのパターン */
	private static final String RegexTrimLastSlashOrSpace = "[/ ]+$";

	/**
	 * 文字列がnullかEmptyかどうかをチェックする
	 * 
	 * @param str
	 * @return true:null or Empty
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.equals(Empty)) ? true : false;
	}
	
	/**
	 * 文字列がnullかEmptyかどうかをチェックする
	 * 
	 * @param sb
	 * @return true:null or Empty
	 */
	public static boolean isNullOrEmpty(StringBuffer sb) {
		return (sb == null || StringUtil.isNullOrEmpty(sb.toString())) ? true : false;
	}
	
	/**
	 * 文字列がnullかEmptyかどうかをチェックする
	 * 
	 * @param sb
	 * @return true:null or Empty
	 */
	public static boolean isNullOrEmpty(StringBuilder sb) {
		return (sb == null || StringUtil.isNullOrEmpty(sb.toString())) ? true : false;
	}

	/**
	 * 文字列がnull、Empty もしくは空白文字のみかどうかをチェックする
	 * 
	 * @param str
	 * @return true:null or Empty or 空白文字のみ
	 */
	public static boolean isNullOrWhiteSpace(String str) {
		// trim removes only chars up to U+0020, so a string made of full-width spaces is not
		// counted as blank.
		return (isNullOrEmpty(str)) || (str.trim().length() == 0) ? true : false;
	}
	
	/**
	 * 文字列がnull、Empty もしくは空白文字のみかどうかをチェックする
	 * 
	 * @param sb
	 * @return true:null or Empty or 空白文字のみ
	 */
	public static boolean isNullOrWhiteSpace(StringBuffer sb) {
		return (isNullOrEmpty(sb)) || (sb.toString().trim().length() == 0) ? true : false;
	}
	
	/**
	 * 文字列がnull、Empty もしくは空白文字のみかどうかをチェックする
	 * 
	 * @param sb
	 * @return true:null or Empty or 空白文字のみ
	 */
	public static boolean isNullOrWhiteSpace(StringBuilder sb) {
		return (isNullOrEmpty(sb)) || (sb.toString().trim().length() == 0) ? true : false;
	}

	/**
	 * オブジェクトを文字列変換する
	 * 
	 * @param obj
	 *            Object
	 * @return String 指定したオブジェクトを表す文字列
	 */
	public static String toString(Object obj) {
		return toString(obj, Empty);
	}

	/**
	 * オブジェクトを文字列変換する
	 * 
	 * @param obj
	 *            Object
	 * @param defaultStr
	 *            Empty or null の場合の値
	 * @return String 指定したオブジェクトを表す文字列
	 */
	public static String toString(Object obj, String defaultStr) {
		// An empty toString result is treated like null and replaced by defaultStr.
		return (obj == null || isNullOrEmpty(obj.toString())) ? defaultStr : obj.toString();
	}
	
	/**
	 * バッファをクリアする
	 * 
	 * @param buf
	 */
	public static void clear(StringBuffer buf) {
		if (!StringUtil.isNullOrEmpty(buf) && buf.length() > 0) {
			buf.delete(0, buf.length());
		}
	}
	
	/**
	 * バッファをクリアする
	 * 
	 * @param buf
	 */
	public static void clear(StringBuilder buf) {
		if (!StringUtil.isNullOrEmpty(buf) && buf.length() > 0) {
			buf.delete(0, buf.length());
		}
	}
	
	/**
	 * 改行を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuffer buf) {
		buf.append(LineFeed);
	}
	
	/**
	 * 改行を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuilder buf) {
		buf.append(LineFeed);
	}
	
	/**
	 * 改行を付けて指定した文字列を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuffer buf, String str) {
		buf.append(str);
		appendLine(buf);
	}
	
	/**
	 * 改行を付けて指定した文字列を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuilder buf, String str) {
		buf.append(str);
		appendLine(buf);
	}
	
	/**
	 * 改行を付けて指定した文字列を配列分だけ追記
	 * 
	 * @param buf
	 */
	public static void appendMultiLine(StringBuffer buf, String... str) {
		for (String tmpStr : str) {
			appendLine(buf, tmpStr);
		}
	}
	
	/**
	 * 改行を付けて指定した文字列を配列分だけ追記
	 * 
	 * @param buf
	 */
	public static void appendMultiLine(StringBuilder buf, String... str) {
		for (String tmpStr : str) {
			appendLine(buf, tmpStr);
		}
	}
	
	/**
	 * 改行を付けて指定した数値を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuffer buf, int num) {
		buf.append(num);
		appendLine(buf);
	}
	
	/**
	 * 改行を付けて指定した数値を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuilder buf, int num) {
		buf.append(num);
		appendLine(buf);
	}	
	
	/**
	 * 改行を付けて指定した数値を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuffer buf, long num) {
		buf.append(num);
		appendLine(buf);
	}	
	
	/**
	 * 改行を付けて指定した数値を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuilder buf, long num) {
		buf.append(num);
		appendLine(buf);
	}	
	
	/**
	 * 改行を付けて指定したオブジェクトの文字列表現を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuffer buf, Object obj) {
		buf.append(obj);
		appendLine(buf);
	}	
	
	/**
	 * 改行を付けて指定したオブジェクトの文字列表現を追記
	 * 
	 * @param buf
	 */
	public static void appendLine(StringBuilder buf, Object obj) {
		buf.append(obj);
		appendLine(buf);
	}	
	
	/**
	 * 指定された文字列を元に文字列を分割する
	 * 
	 * @param target 分割する文字列
	 * @param patternStr 文字列分割する文字列
	 * @return 分解された文字列
	 */
	public static String[] split(String target, String patternStr) {
		//空白文字列は分割しない
		return split(target, patternStr, true);
	}	
	
	/**
	 * 指定された文字列を元に文字列を分割する
	 * 
	 * @param target 分割する文字列
	 * @param patternStr 文字列分割する文字列
	 * @param withSpace スペースも考慮するか
	 * @return 分解された文字列
	 */
	public static String[] split(String target, String patternStr, boolean withSpace) {
		// A null, empty or blank target is returned unsplit as a one-element array holding that
		// same target, which may be null.
		String[] defaultStrArray = new String[] { target };
		String[] results = defaultStrArray;
		if (!isNullOrWhiteSpace(target)) {
			if (withSpace) {
				// patternStr is used as a regex. With "," the pattern becomes ",\s+|," so trailing
				// whitespace after a comma is consumed; with withSpace false, at most one
				// whitespace char is consumed.
				patternStr = patternStr + "\\s+|" + patternStr;
			} else {
				patternStr = patternStr + "\\s|" + patternStr;
			}
			// String.split drops trailing empty strings: "a,b,," gives [a, b].
			results = target.split(patternStr);
		}
		return results;
	}	
	
	
	
	public static boolean validateUrlString(String str) {
		boolean ret = false;
		try {
			new URL(str);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	public static String addSlashToUrlString(String str) {
		String ret = null;
		// Returns null for anything new URL rejects, including null and strings with no known
		// protocol.
		if (validateUrlString(str)) {
			ret = str.trim();
			if (!ret.endsWith(StringUtil.Slash)) {
				ret = ret + StringUtil.Slash;
			}
		}
		return ret;
	}

	/**
	 * 半角文字の形式チェック
	 * 
	 * @param target
	 *            検証文字列
	 * @param isAlpha
	 *            半角英字を含むか
	 * @param isNumeric
	 *            半角数字を含むか
	 * @param exceptChar
	 *            許可文字
	 * @return true:OK false:NG
	 */
	public static boolean isHankaku(String target, boolean isAlpha, boolean isNumeric, String... exceptChar) {
		StringBuffer sb = new StringBuffer();
		boolean result = false;
		// With no allowed char class the result is always false, as it is for null or empty
		// targets.
		if (!isNullOrEmpty(target) && (isAlpha || isNumeric || (exceptChar != null && exceptChar.length > 0))) {
			sb.append(RegexBriceL); // [

			if (isAlpha) {
				sb.append(RegexAlphabet);
			}
			if (isNumeric) {
				sb.append(RegexNumeric);
			}
			if (exceptChar != null && exceptChar.length > 0) {
				for (String ec : exceptChar) {
					// Only "-" and "\" are escaped; other regex-special chars such as "]" or "^"
					// pass into the character class as written.
					if (ec.equals(StringUtil.Hyphen) || ec.equals(StringUtil.BackSlash)) {
						sb.append(StringUtil.BackSlash);
						sb.append(ec);
					} else {
						sb.append(ec);
					}
				}
			}
			sb.append(RegexBriceR).append(RegexPlus);
			// The whole string must match, so one character outside the class gives false.
			if (target.matches(sb.toString())) {
				result = true;
			}

		}
		return result;
	}
	
	/**
	 * 文字列から末尾のスラッシュもしくは半角スペースを削除します。
	 * @param target トリミング対象文字列
	 * @return 末尾のスラッシュもしくは半角スペースを削除した文字列
	 */
	public static String trimLastSlashOrSpace(String target){
		// Empty input gives null, not "". Example: "a/b/ /" -> "a/b".
		return isNullOrEmpty(target) ? null : target.replaceAll(RegexTrimLastSlashOrSpace, Empty);
	}
	
	/**
	 * 文字群の結合
	 * 
	 * @param separator
	 * @param strs
	 * @return
	 */
	public static String join(String separator, String...strs) {
		StringBuffer ret = new StringBuffer();
		if (strs != null && strs.length > 0) {
			// A null separator joins with nothing between items; null items are written as "null".
			if (separator == null) {
				separator = Empty;
			}
			for (int i = 0; i < strs.length; i++) {
				
				ret.append(strs[i]);
				if (i < (strs.length - 1)) {
					ret.append(separator);
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * 文字群の結合
	 * 
	 * @param den
	 * @param str
	 * @return
	 */
	public static String join(String den, List<?> str) {
		StringBuffer ret = new StringBuffer();
		if (str != null && !str.isEmpty()) {
			if (den == null) {
				den = Empty;
			}
			for (int i = 0; i < str.size(); i++) {
				
				ret.append(str.get(i));
				if (i < (str.size() - 1)) {
					ret.append(den);
				}
			}
		}
		return ret.toString();
	}
	
	/**
	 * 数値のフォーマット
	 * 
	 */
	public static String numberDispFormatComma (Integer data) {
 		if (data == null) {
 			return "";
 		} else {
 			// Uses the default locale's grouping, so 1234567 gives "1,234,567" in an English
 			// locale.
 			return NumberFormat.getNumberInstance().format(data);
 		}
	}
	
	public static boolean contains(String str, String... searchStrs) {
		if (str != null && searchStrs != null && searchStrs.length != 0) {
			int length = searchStrs.length;
	
			for (int i = 0; i < length; ++i) {
				String searchStr = searchStrs[i];
				if (searchStr != null && searchStr.equals(str)) {
					return true;
				}
			}
	
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 文字列をURLエンコード（空白は%20にする）
	 * 
	 * @param str
	 * @param encode
	 * @return
	 */
	public static String urlEncode(String str, String encode) {
		if (str == null) {
			return null;
		}

		String result;
		try {
			// URLEncoder produces form encoding, where a space is "+"; replacing "+" gives "%20".
			// A literal "+" was already encoded as "%2B", so it is not affected.
			result = URLEncoder.encode(str, encode).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new ABVRuntimeException(e);
		}
		return result;
	}

	/*
	 * 文字列が整数値に変換できるかどうかを判定する
	 * @param str
	 * @return　変換できる場合はtrue できない場合はfalse
	 */
	public static boolean isNumber(String str) {
		
		try {
			// Accepts only values within the long range; "12.0", " 1" and null give false.
			Long.parseLong(str);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/*
	 * 文字列が実数に変換できるかどうかを判定する
	 * @param str
	 * @return　変換できる場合はtrue できない場合はfalse
	 */
	public static boolean isReal(String str) {
		
		try {
			// Also accepts forms like "NaN", "Infinity" and "1e3"; null gives false.
			Double.parseDouble(str);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * チョンプ （最後の改行を削除する）
	 * 
	 * @param str 処理対象文字列
	 * @return 改行削除後の文字列
	 */
	public static String chomp(String str) {
		if (str == null) {
			return str;
		}
		if (str.endsWith("\n") || str.endsWith("\r")) {
			// Removes only one char, so "a\r\n" becomes "a\r".
			return str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * 正規表現で一致した最初の文字列を取得する
	 * @param target
	 * @param patternString
	 * @return
	 */
	public static String extractRegexString(String target, String patternString, int group) {
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(target);
		
		if(matcher.find()){
			// Throws IndexOutOfBoundsException when group exceeds the pattern's group count; an
			// unmatched optional group returns null.
			return matcher.group(group);
		}else{
			return null;
		}
	}
	
	/**
	 * 正規表現で一致した文字列すべてを取得する<br>
	 * @param target
	 * @param patternString
	 * @param groups
	 * @return 一致ごとに、指定したグループの文字列を順に格納したリストのリスト
	 */
	public static List<List<String>> extractRegexString(String target, String patternString, int[] groups) {
		Pattern pattern = Pattern.compile(patternString);
		List<List<String>> ret = new LinkedList<List<String>>();
		Matcher matcher = pattern.matcher(target);
		
		while(matcher.find()) {
			List<String> str = new LinkedList<String>();
			for(int i : groups){
				str.add(matcher.group(i));
			}
			ret.add(str);
		}
		
		return ret;
	}
	
	/**
	 * StringのequalsにNULLチェックを追加
	 * 
	 * @param str
	 * @param anotherStr
	 * @return
	 */
	public static boolean equals(String str, String anotherStr) {
		return (str == null) ? (anotherStr == null) : str.equals(anotherStr);
	}
	
	/**
	 * いずれかの文字列と一致するか
	 * 
	 * @param str
	 * @param strs
	 * @return
	 */
	public static boolean equalsAny(String str, String...strs) {
		// A null varargs array throws NullPointerException, and a null element matches only a null
		// str.
		for (String nowStr : strs) {
			if (equals(str, nowStr)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * いずれかの文字列で終わるか
	 * 
	 * @param targetStr
	 * @param strs
	 * @return
	 */
	public static boolean endsWithAny(String targetStr, String...strs) {
		if (targetStr == null || strs == null || strs.length == 0) {
			return false;
		}
		
		for (String nowStr : strs) {
			if (targetStr.endsWith(nowStr)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 長い文字列を指定した max length に省略
	 * 
	 * @param target
	 * @param maxlength
	 * @return
	 */
	public static String abbreviate(String target, int maxlength) {
		if (target == null) {
			target = Empty;
		}
		
		// maxlength must be at least 3, the ellipsis length, so that the cut position cannot be
		// negative.
		if (maxlength < StringUtil.ELLIPSIS.length()) {
			throw new IllegalArgumentException("maxlength is too small");
		}
		
		int targetLength = target.length();

		// Example: "abcdefgh" with maxlength 6 gives "abc...". The final branch is reached only
		// when the target is shorter than maxlength.
		if (targetLength <= maxlength) {
			// 最大値以下の場合はそのまま返す
			return target;
		} else if (targetLength > StringUtil.ELLIPSIS.length()) {
			// target文字列から最大値-3の位置まで取得して末尾にエリプシスを追加
			return target.substring(0, maxlength - StringUtil.ELLIPSIS.length()) + StringUtil.ELLIPSIS;
		} else {
			return StringUtil.ELLIPSIS;
		}
	}
	
	/**
	 * 対象の文字列が指定した先頭文字列で始まるかチェックする
	 * 
	 * @param target
	 * @param prefix
	 * @return
	 */
	public static boolean startsWith(String target, String prefix) {
		// Unlike String.startsWith, an empty prefix gives false here.
		if (StringUtil.isNullOrEmpty(target) || StringUtil.isNullOrEmpty(prefix)) {
			return false;
		}
		return target.startsWith(prefix);
	}
}
