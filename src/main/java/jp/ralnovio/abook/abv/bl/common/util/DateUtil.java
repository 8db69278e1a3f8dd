/*
 * Formats the current date and time with a pattern the caller supplies, building a new
 * SimpleDateFormat on each call.
 */
package jp.ralnovio.abook.abv.bl.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 引数の形式で現在の日付を返却する。
	 * 
	 * @return 現在の日付
	 */
	public String getNowByFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
}
