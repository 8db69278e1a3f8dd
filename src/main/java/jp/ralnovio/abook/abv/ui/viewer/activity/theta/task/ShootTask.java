/*
 * Takes a picture on the camera and reports either the new file id or "fail" to
 * ThetaCameraActivity.shootTaskFinish. The outcome travels two paths. onPostExecute reports "fail"
 * for any ShootResult other than SUCCESS. CaptureListener reports the captured file id on
 * completion, or "fail" on error. A success therefore reaches the activity only through the
 * listener, while "fail" can come from either path.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.HttpEventListener;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;

public class ShootTask extends AsyncTask<Void, Void, HttpConnector.ShootResult> {
    private static final String TAG = "ShootTask";

    private final WeakReference<ThetaCameraActivity> refActivity;

    public ShootTask(ThetaCameraActivity activity) {
        refActivity = new WeakReference<ThetaCameraActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "takePicture");
    }

    @Override
    protected HttpConnector.ShootResult doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        CaptureListener listener = new CaptureListener();
        boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
        // The ShootResult goes to onPostExecute, while the captured file id arrives only through
        // the listener callbacks.
        HttpConnector.ShootResult shootResult = connector.takePicture(listener);
        return shootResult;
    }

    @Override
    protected void onPostExecute(HttpConnector.ShootResult result) {
        // Each named result only gets its own log line; the decision whether to report is made
        // below.
        if (result == HttpConnector.ShootResult.FAIL_CAMERA_DISCONNECTED) {
            Logger.e(TAG, "takePicture:FAIL_CAMERA_DISCONNECTED");
        } else if (result == HttpConnector.ShootResult.FAIL_STORE_FULL) {
            Logger.e(TAG, "takePicture:FAIL_STORE_FULL");
        } else if (result == HttpConnector.ShootResult.FAIL_DEVICE_BUSY) {
            Logger.e(TAG, "takePicture:FAIL_DEVICE_BUSY");
        } else if(result == HttpConnector.ShootResult.SUCCESS) {
            Logger.d(TAG, "takePicture:SUCCESS");
        }

        // SUCCESS is deliberately not reported here; the activity hears of it only when the
        // listener's onCompleted has a file id to send.
        if (result != HttpConnector.ShootResult.SUCCESS) {
            // 成功以外はすべて失敗にする
            refActivity.get().shootTaskFinish("fail");
        }
    }

    /**
     * Records the last object id seen during capture so onCompleted can report it.
     */
    private class CaptureListener implements HttpEventListener {
        /**
         * Set once onObjectChanged fires; while it is false, onCompleted reports nothing.
         */
        private boolean ImageAdd = false;
        private String latestCapturedFileId;

        @Override
        public void onCheckStatus(boolean newStatus) {
            if (newStatus == true) {
                Logger.d(TAG, "takePicture:FINISHED");
            } else {
                Logger.d(TAG, "takePicture:PROGRESS");
            }
        }

        @Override
        public void onObjectChanged(String latestObjectId) {
            Logger.d(TAG, "ImageAdd:FileId " + latestObjectId);
            ImageAdd = true;
            // If several objects change, only the last id is kept.
            latestCapturedFileId = latestObjectId;
        }

        @Override
        public void onCompleted() {
            Logger.d(TAG, "CaptureComplete");
            // A completion without any object change sends nothing to the activity at all.
            if (ImageAdd == true) {
                refActivity.get().shootTaskFinish(latestCapturedFileId);
            }
        }

        @Override
        public void onError(String errorMessage) {
            Logger.e(TAG, "CaptureError " + errorMessage);
            // An error reports "fail" directly, whatever ShootResult takePicture later returns.
            refActivity.get().shootTaskFinish("fail");
        }
    }
}
