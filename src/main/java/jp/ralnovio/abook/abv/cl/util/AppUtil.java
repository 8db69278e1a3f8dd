/*
 * Finds the app's own process among the running processes by package name and reports whether it
 * has foreground importance.
 */
package jp.ralnovio.abook.abv.cl.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;

/**
 * アプリの状態を調べるユーティリティ
 */
public class AppUtil {

	/**
	 * アプリが前面に表示されているときtrue
	 */
	public static boolean isAppForground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				// The first process whose name equals the package name decides the result.
				// Processes with other names, or no process list at all, give false.
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
