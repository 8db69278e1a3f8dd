/*
 * Reads the camera's current exposure option in the background and passes the string unchanged to
 * ThetaCameraActivity.getOptionExposureTaskFinish on the main thread. The connector uses the
 * camera address resource and the thetaOldVersionFlg preference (default false).
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;

public class GetOptionExposureTask extends AsyncTask<Void, String, String> {
    private static final String TAG = "GetOptionExposureTask";

    private final WeakReference<ThetaCameraActivity> refActivity;

    public GetOptionExposureTask(ThetaCameraActivity activity) {
        refActivity = new WeakReference<ThetaCameraActivity>(activity);
    }

    @Override
    protected String doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
        // The value from getOptionExposure is forwarded without any check or conversion, so the
        // activity must handle whatever the connector returns.
        String exposure = connector.getOptionExposure();
        return exposure;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.d(TAG, "onPostExecute");
        refActivity.get().getOptionExposureTaskFinish(result);
    }
}
