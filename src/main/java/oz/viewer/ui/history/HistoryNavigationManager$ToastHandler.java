/*
 * Handler that cancels the manager's shared toast on MESSAGE_CANCEL_TOAST and ignores all other
 * message codes.
 */
package oz.viewer.ui.history;

import android.os.Handler;
import android.os.Message;

class HistoryNavigationManager$ToastHandler extends Handler {
	public static final int MESSAGE_CANCEL_TOAST = 0;
	final HistoryNavigationManager manager;
	HistoryNavigationManager$ToastHandler(HistoryNavigationManager manager) {
		this.manager = manager;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_CANCEL_TOAST: manager.mToast.cancel(); break;
		}
	}
};
