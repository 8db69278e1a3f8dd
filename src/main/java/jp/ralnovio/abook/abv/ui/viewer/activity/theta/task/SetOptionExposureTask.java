/*
 * Writes an exposure value to the camera and passes "success" or "fail" to
 * ThetaCameraActivity.setOptionExposureTaskFinish on the main thread. execute must receive the
 * value as its first string. The connector uses the camera address resource and the
 * thetaOldVersionFlg preference.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;

public class SetOptionExposureTask extends AsyncTask<String, String, String> {
    private static final String TAG = "SetOptionExposureTask";

    private final WeakReference<ThetaCameraActivity> refActivity;

    public SetOptionExposureTask(ThetaCameraActivity activity) {
        refActivity = new WeakReference<ThetaCameraActivity>(activity);
    }

    @Override
    protected String doInBackground(String... params) {
        Logger.d(TAG, "doInBackground");

        String ret;

        boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
        HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
        // The boolean from setOptionExposure becomes the same "success"/"fail" strings that
        // FinishWlanTask uses, so the activity compares strings rather than a flag.
        if (connector.setOptionExposure(params[0]) == true) {
            ret = "success";
        } else {
            ret = "fail";
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.d(TAG, "onPostExecute");
        refActivity.get().setOptionExposureTaskFinish(result);
    }
}
