/*
 * Opens the camera's live preview as a motion JPEG stream and passes it to
 * ThetaCameraActivity.showLiveViewTaskFinish, or null after five failed attempts. Each attempt
 * builds a fresh HttpConnector, opens the preview stream and reads one frame as a check. An
 * IOException or JSONException waits FAIL_RETRAY_DELAY_MILLIS and then tries again. The task does
 * not close the stream it returns.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.os.AsyncTask;

import com.jalnevo.network.HttpConnector;
import com.jalnevo.view.MJpegInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaCameraActivity;

import org.json.JSONException;

public class ShowLiveViewTask extends AsyncTask<Void, String, MJpegInputStream> {
    private static final String TAG = "ShowLiveViewTask";

    private final WeakReference<ThetaCameraActivity> refActivity;
    /**
     * 1000 ms between attempts, so five failures spend about five seconds waiting.
     */
    private static final int FAIL_RETRAY_DELAY_MILLIS = 1000;

    public ShowLiveViewTask(ThetaCameraActivity activity) {
        refActivity = new WeakReference<ThetaCameraActivity>(activity);
    }

    @Override
    protected MJpegInputStream doInBackground(Void... params) {
        Logger.d(TAG, "doInBackground");
        MJpegInputStream retStream;
        MJpegInputStream mjis = null;

        // At most five attempts; break leaves the loop on the first stream whose first frame reads
        // without an exception.
        for (int i = 0; i < 5; i++) {
            try {
                // The preference and connector are rebuilt on every attempt rather than once
                // before the loop.
                boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
                HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);
                InputStream is = connector.getLivePreview();

                mjis = new MJpegInputStream(is);
                mjis.readMJpegFrame(); // 失敗時は画像表示されない
                break;

            } catch (IOException e) {
                Logger.e(TAG, "doInBackground fail e = " + e.toString());
                // A stream that opened but failed its first read is closed and cleared, so it
                // cannot be returned if every attempt fails.
                if (mjis != null) {
                    try {
                        mjis.close();
                    } catch (IOException ex) {
                        Logger.e(TAG, "doInBackground fail ex = " + ex.toString());
                    }
                    mjis = null;
                }
                try {
                    Thread.sleep(FAIL_RETRAY_DELAY_MILLIS);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            } catch (JSONException e) {
                // JSON errors are not logged; the attempt is simply retried after the same delay.
                try {
                    Thread.sleep(FAIL_RETRAY_DELAY_MILLIS);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

        // After all attempts fail this is null.
        retStream = mjis;
        // Holds the working stream from the successful attempt, or null when no attempt succeeded.
        return retStream;
    }

    @Override
    protected void onProgressUpdate(String... params) {
        for (String param : params) {
            Logger.d(TAG, param);
        }
    }

    @Override
    protected void onPostExecute(MJpegInputStream result) {
        Logger.d(TAG, "onPostExecute");
        // null reaches the activity when every attempt failed.
        refActivity.get().showLiveViewTaskFinish(result);
    }
}
