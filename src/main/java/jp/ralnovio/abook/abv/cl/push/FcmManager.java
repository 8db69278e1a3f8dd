/*
 * Supplies the FCM registration token, or the fixed string noneId when the push_message resource
 * is not 1.
 */
package jp.ralnovio.abook.abv.cl.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.ThreadUtil;
import jp.ralnovio.abook.abv.launcher.android.R;

public class FcmManager {

    public static String getFcmToken(Context context) {
		String fcmToken = null;
		boolean isPushMessageTransmission = context.getResources().getInteger(R.integer.push_message) == 1 ? true : false;
		if(isPushMessageTransmission) {
		    // This can block the calling thread for about ten seconds and can still return null.
		    fcmToken = getFcmTokenWithRetryCount(10);// 内部でリトライすることを前提に呼び出す
        } else {
            fcmToken = "noneId";
        }
        return fcmToken;
	}

	/**
	 * Makes one immediate attempt, then up to retryCount retries spaced one second apart, stopping
	 * at the first non-null token. Example: retryCount 10 gives at most 11 getToken calls. It
	 * returns null if every attempt fails.
	 */
	private static String getFcmTokenWithRetryCount(int retryCount) {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
		if(fcmToken != null) {
			return fcmToken;
		}

		int count = 0;
		while(count < retryCount && fcmToken == null) {
            ThreadUtil.sleep(1000L);
			count++;
            Logger.d("FcmManager", "[getFcmTokenWithRetry]:retry_count=" + count);
            fcmToken = FirebaseInstanceId.getInstance().getToken();
		}

		return fcmToken;
	}
}
