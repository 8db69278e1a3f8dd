/*
 * Reacts to FCM token refreshes only by logging and setting the needSendToken user preference to
 * true; the new token itself is not read or sent here.
 */
package jp.ralnovio.abook.abv.cl.push;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;

public class ABVInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "ABVInstanceID";

    /**
     * トークンが更新された際に呼び出される
     */
    @Override
    public void onTokenRefresh() {
        Logger.i(TAG, "onTokenRefresh()");

        // トークン更新を行う為にフラグON
        PreferenceUtil.putUserPref(this, "needSendToken", true);
    }
}
