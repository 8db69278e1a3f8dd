/*
 * Fetches the camera's device info, retrying up to six times, and hands the result to
 * DeviceImageListActivity.thetaDeviceInfoTaskFinish on the main thread. A reply whose model is
 * null or empty counts as a failure. Each failure waits FAIL_RETRAY_DELAY_MILLIS before the next
 * try. Unlike the other camera tasks, this connector is built from the address resource alone,
 * without the thetaOldVersionFlg preference.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.helper.ThetaHelper;
import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.ThetaDeviceInfo;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.ui.viewer.activity.DeviceImageListActivity;

public class DeviceInfoTask extends AsyncTask<Void, String, ThetaDeviceInfo> {
    private static final String TAG = "DeviceInfoTask";
    /**
     * 2000 ms pause after each failed attempt, so six failures spend about 12 seconds sleeping.
     */
    private static final int FAIL_RETRAY_DELAY_MILLIS = 2000;

    private final WeakReference<DeviceImageListActivity> refActivity;

    public DeviceInfoTask(DeviceImageListActivity activity) {
        refActivity = new WeakReference<DeviceImageListActivity>(activity);
    }

    @Override
    protected ThetaDeviceInfo doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address));

        ThetaDeviceInfo retObj = null;
        // The loop breaks on the first reply with a non-empty model; if none arrives, retObj is
        // the last failed reply, not null.
        for (int i = 0; i < 6; i++) {
            retObj = connector.getDeviceInfo();
            if (retObj.getModel() == null
                    || retObj.getModel().length() == 0) {
                try {
                    Thread.sleep(FAIL_RETRAY_DELAY_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // slow down when the fail
                if (i == 0) {
                    // Only after the first failure (i == 0) is ThetaHelper.appConnectedWifiOnly
                    // called; if the activity is already gone, the failed reply is returned at
                    // once without further tries.
                    DeviceImageListActivity activity = refActivity.get();
                    if (activity == null) {
                        return retObj;
                    }
                    ThetaHelper thetaHelper = new ThetaHelper(activity);

                    // THETA Wi-Fi固定
                    thetaHelper.appConnectedWifiOnly();
                }
            }
            else {
                break;
            }
        }
        return retObj;
    }

    @Override
    protected void onPostExecute(ThetaDeviceInfo deviceInfo) {
        Logger.d(TAG, "onPostExecute");
        DeviceImageListActivity activity = refActivity.get();
        // The activity may have been collected while the task ran; in that case the result is
        // dropped.
        if (activity == null) {
            return;
        }
        activity.thetaDeviceInfoTaskFinish(deviceInfo);
    }
}
