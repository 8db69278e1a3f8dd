/*
 * Shows toasts through one shared Toast that is reused, so a new message replaces the one on
 * screen instead of queuing behind it. Every overload ends in the four-argument form. That form
 * returns at once when the environment disables toast messages. Otherwise it posts the work to the
 * context's main looper, so callers may be on any thread.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;

public class ABVToastUtil {

	private static Toast sToast;

	public static void showMakeText(Context context, CharSequence text,
			int duration) {
		ABVToastUtil.showMakeText(context, text, duration, Gravity.CENTER);
	}

	public static void showMakeText(Context context, int textId, int duration) {
		String text = context.getResources().getString(textId);
		ABVToastUtil.showMakeText(context, text, duration);
	}

	public static void showMakeText(Context context, int textId, int duration, int gravity) {
		String text = context.getResources().getString(textId);
		ABVToastUtil.showMakeText(context, text, duration, gravity);
	}

	public static void showMakeText(final Context context,
	                                final CharSequence text, final int duration, final int gravity) {
		if (!ABVEnvironment.getInstance().enableToastMessage) {
			return;
		}

		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (sToast != null) {
					sToast.setText(text);
					sToast.setDuration(duration);
				}
				else {
					// Built from the application context because the static Toast lives on after
					// the calling screen is gone.
					sToast = Toast.makeText(context.getApplicationContext(), text, duration);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					sToast.setGravity(gravity, 0, 0);
				}
				sToast.show();
			}
		});

	}

}
