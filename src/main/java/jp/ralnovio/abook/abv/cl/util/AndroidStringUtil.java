/*
 * Fills a format-string resource's placeholders, either with other string resources resolved by ID
 * or with strings passed directly.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.Context;

public class AndroidStringUtil {
	public static String format(Context c, int resId, int... formatResIds){
		final String[] formatStrings = new String[formatResIds.length];
		for (int i=0;i<formatResIds.length;i++) {
			// Each argument resource is turned into text before formatting, so %s placeholders fit
			// all of them.
			formatStrings[i] = c.getResources().getString(formatResIds[i]);
		}
		return String.format(c.getResources().getString(resId), formatStrings);
	}
	
	public static String format(Context c, int resId, String... formatStrings) {
		return String.format(c.getResources().getString(resId), formatStrings);	
	}
}
