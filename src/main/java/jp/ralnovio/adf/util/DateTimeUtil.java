/*
 * Date helpers built on Calendar and SimpleDateFormat: arithmetic by unit, the current time as
 * java.util and java.sql types, and parsing and formatting with an optional time zone. Every
 * format uses Locale.US so month and day names stay English. A new SimpleDateFormat is made per
 * call, so no formatter instance is shared between threads. Without a zone the device default
 * applies, while the CMS and HTTP helpers force GMT.
 */
package jp.ralnovio.adf.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日時ユーティリティークラス
 */
public class DateTimeUtil {

	/** CMSへ送る日時の書式(GMT) */
	private static final String CmsDateFormat = "yyyy-MM-dd HH:mm:ss";
	/** HTTPヘッダ(Last-Modified等)の日時書式 */
	private static final String HttpDateFormat = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	/**
	 * 日時の加算単位
	 */
	public enum DateUnit {
		Year(Calendar.YEAR),
		Month(Calendar.MONTH),
		Day(Calendar.DAY_OF_MONTH),
		Hour(Calendar.HOUR_OF_DAY),
		Minute(Calendar.MINUTE),
		Second(Calendar.SECOND);

		private final int field;

		private DateUnit(int field) {
			this.field = field;
		}
	}

	public static Date add(Date date, DateUnit unit, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar carries over into larger fields, and a negative amount subtracts. Adding one
		// Month to the 31st of a month followed by a shorter month gives that month's last day.
		cal.add(unit.field, amount);
		return cal.getTime();
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 現在日時（Dateは時差を持たないため、UTCで保存・表示する日時の元として使う）
	 */
	public static Date getCurrentUTCDate() {
		return new Date();
	}

	public static java.sql.Date getCurrentSqlDate() {
		return new java.sql.Date(System.currentTimeMillis());
	}

	public static Timestamp getCurrentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static java.sql.Date dateToSqlDate(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	public static Timestamp dateToTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * 端末のタイムゾーンIDを返す。
	 */
	public static String getLocalTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * date1がdate2より前のときtrue
	 */
	public static boolean isDateBefore(Date date1, Date date2) {
		// A null date1 throws NullPointerException.
		return date1.before(date2);
	}

	/**
	 * 書式に含まれない部分（時刻など）を切り捨てた日時を返す。
	 */
	public static Date formatDate(Date date, String pattern) {
		// Formats and then parses with the same pattern in the device zone, so fields missing from
		// the pattern go back to their defaults. A null date gives null because toString returns
		// null and toDate rejects a null value.
		return toDate(toString(date, pattern), pattern);
	}

	/**
	 * 端末のタイムゾーンで文字列を日時に変換する。変換できない場合はnull。
	 */
	public static Date toDate(String value, String pattern) {
		return toDate(value, null, pattern);
	}

	/**
	 * 指定タイムゾーンで文字列を日時に変換する。変換できない場合はnull。
	 */
	public static Date toDate(String value, String timeZone, String pattern) {
		if (value == null || pattern == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		if (timeZone != null) {
			// TimeZone.getTimeZone falls back to GMT for an unknown ID instead of failing.
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		try {
			// parse(String) only needs a match at the start and ignores trailing text.
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 端末のタイムゾーンで日時を文字列にする。
	 */
	public static String toString(Date date, String pattern) {
		return toStringInTimeZone(date, pattern, null);
	}

	public static String toStringInTimeZone(Date date, String pattern, String timeZone) {
		if (date == null) {
			return null;
		}
		// pattern is not checked here, so a null pattern makes the SimpleDateFormat constructor
		// throw.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return format.format(date);
	}

	public static String toString_yyyyMMddHHmmss_none(Date date) {
		return toString(date, "yyyyMMddHHmmss");
	}

	public static String toStringForCmsGMT(Date date) {
		return toStringInTimeZone(date, CmsDateFormat, "GMT");
	}

	public static String lastModifiedConnectFormatGmt(Date date) {
		return toStringInTimeZone(date, HttpDateFormat, "GMT");
	}

	/**
	 * ミリ秒を端末のタイムゾーンの日時文字列(yyyy-MM-dd HH:mm:ss)にする。
	 */
	public static String millToDateString(long millis) {
		return toString(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * ミリ秒の再生時間を「分:秒」（1時間以上は「時:分:秒」）にする。
	 */
	public static CharSequence toTimeFormat(int millis) {
		// Integer division drops the milliseconds. For 3725500 ms: 3725 s gives hour 1, min 2, sec
		// 5, so the text is 1:02:05. 65000 ms gives 01:05.
		int totalSec = millis / 1000;
		int hour = totalSec / 3600;
		int min = (totalSec % 3600) / 60;
		int sec = totalSec % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
		}
		// An hour or more takes the other branch, so this form never exceeds 59:59.
		return String.format(Locale.US, "%02d:%02d", min, sec);
	}
}
