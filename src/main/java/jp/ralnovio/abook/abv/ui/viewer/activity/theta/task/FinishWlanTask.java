/*
 * Asks the camera to end its wireless LAN session and passes "success" or "fail" to
 * ThetaCameraActivity.finishWlanTaskFinish on the main thread. The connector is built from the
 * camera address resource and the thetaOldVersionFlg preference, as in the other camera tasks.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;

public class FinishWlanTask extends AsyncTask<Void, String, String> {
    private static final String TAG = "FinishWlanTask";
    /**
     * Milliseconds to wait after a successful finish request before the result is delivered.
     */
    private static final int SLEEP_TIME = 2000;

    private final WeakReference<ThetaCameraActivity> refActivity;

    public FinishWlanTask(ThetaCameraActivity activity) {
        refActivity = new WeakReference<ThetaCameraActivity>(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        String ret;

        boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
        // Only a true return counts as success, and only that path waits, so a failure is reported
        // immediately.
        if (connector.cameraFinishWlan() == true) {
            ret = "success";

            // 次の処理に移る前に待機する
            try {
                // An interrupt only cuts the wait short and is logged; the result stays "success".
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Logger.e(TAG, "sleep error" + e.toString());
            }

        } else {
            ret = "fail";
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.d(TAG, "onPostExecute");
        refActivity.get().finishWlanTaskFinish(result);
    }
}
