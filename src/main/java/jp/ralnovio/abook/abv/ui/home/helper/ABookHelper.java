/*
 * Base helper that lets subclasses block an action while a meeting session is connected and this
 * device owns it.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.content.Context;

import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVActivity;

public class ABookHelper {

    /**
     * Returns false after showing an error dialog; context must be an ABVActivity.
     */
    protected boolean checkOwner(Context context) {
        if (MeetingManager.getInstance().isConnected()) {
            if (MeetingManager.getInstance().isOwner()) {
                ((ABVActivity) context).showSimpleAlertDialog(R.string.error, R.string.msg_content_not_allowed_at_meeting);
                return false;
            }
        }
        return true;
    }
}
