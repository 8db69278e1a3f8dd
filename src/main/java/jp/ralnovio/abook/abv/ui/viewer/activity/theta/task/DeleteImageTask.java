/*
 * Deletes one file from the camera over HTTP on a background thread and reports the outcome to
 * ThetaImageListActivity. doInBackground builds an HttpConnector from the camera address string
 * resource and the thetaOldVersionFlg user preference (default false). It then passes the file id
 * and a DeleteEventListener to deleteFile. The listener only logs status and object changes.
 * Completion or error posts deleteImageTaskFinish(true or false) to the UI thread.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.HttpEventListener;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaImageListActivity;

public class DeleteImageTask extends AsyncTask<String, String, Void> {
    private static final String TAG = "DeleteImageTask";

    /**
     * Held weakly so the activity can be collected while the request runs; every use calls get()
     * again.
     */
    private final WeakReference<ThetaImageListActivity> refActivity;

    public DeleteImageTask(ThetaImageListActivity activity) {
        refActivity = new WeakReference<ThetaImageListActivity>(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] is the file id, so execute must be given at least one string.
        Logger.d(TAG, "doInBackground delete " + params[0]);

        DeleteEventListener listener = new DeleteEventListener();
        boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
        // The outcome reaches the activity only through the listener callbacks; the task's own
        // result is always null.
        connector.deleteFile(params[0], listener);
        return null;
    }

    /**
     * Receives events from deleteFile; only onCompleted and onError are passed on to the activity.
     */
    private class DeleteEventListener implements HttpEventListener {
        @Override
        public void onCheckStatus(boolean newStatus) {
            if (newStatus == true) {
                Logger.d(TAG, "onCheckStatus deleteFile:FINISHED");
            } else {
                Logger.d(TAG, "onCheckStatus deleteFile:IN PROGRESS");
            }
        }

        @Override
        public void onObjectChanged(String latestObjectId) {
            Logger.d(TAG, "onObjectChanged delete " + latestObjectId);
        }

        @Override
        public void onCompleted() {
            Logger.d(TAG, "onCompleted　deleted.");
            // runOnUiThread makes deleteImageTaskFinish run on the main thread, whatever thread
            // fires this callback.
            refActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refActivity.get().deleteImageTaskFinish(true);
                }
            });
        }

        @Override
        public void onError(String errorMsg) {
            Logger.e(TAG, "delete error " + errorMsg);
            // The same hand-off as onCompleted, with false marking the failure.
            refActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refActivity.get().deleteImageTaskFinish(false);
                }
            });
        }
    }
}
