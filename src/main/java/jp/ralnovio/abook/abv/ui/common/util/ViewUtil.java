/*
 * Two view helpers: a time-based guard against repeated taps, and a full-screen setup for a decor
 * view that reapplies its flags whenever the system UI visibility changes.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.ThreadUtil;

public class ViewUtil {

	private static long touchedTime = 0;

	/**
	 * 連打対応のためクリック連打防止処理を行う（1000ミリ秒になったら解除します）
	 *
	 * @return true:処理を行うのはダメ
	 */
	public static boolean isTouchLock() {
		return isTouchLock(1000);
	}

	/**
	 * 連打対応のためクリック連打防止処理を行う（引数であるミリ秒になったら解除します）
	 *
	 * @return true:処理を行うのはダメ
	 */
	public static boolean isTouchLock(final long delayTime) {

		long now = System.currentTimeMillis();
		// With a delay of 1000, a tap at time t is accepted and a tap at t+400 returns true.
		// Refused taps do not move the start time.
		if ((now - touchedTime) < delayTime){
			return true;
		} else {
			touchedTime = now;
		}
		// Each accepted tap starts a thread that resets touchedTime to 0 once the delay has
		// passed.
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				ThreadUtil.sleep(delayTime);
				touchedTime = 0;
			}
		});
		thread.start();

		return false;
	}

	private static final String TAG = "ViewUtil";

	@SuppressLint("InlinedApi")
	public static void configureFullScreen(final View decorView) {
		Logger.d(TAG, "[configureFullScreen]:decorView=" + decorView);
		final int optionFlags;
		// From API 19, immersive sticky is added, so bars a user swipes in hide again on their
		// own.
		if (19 <= Build.VERSION.SDK_INT) {
			optionFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else {
			optionFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		decorView.setSystemUiVisibility(optionFlags);

		// Each visibility change puts the same flags back, so the bars are hidden again after the
		// system shows them.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				decorView.setSystemUiVisibility(optionFlags);
			}
		});
	}
}
