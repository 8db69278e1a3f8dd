/*
 * Downloads one full image from the camera by file id and returns it to whichever activity started
 * the task. The activity is held as a plain Activity and checked with instanceof. A
 * ThetaImagePreviewActivity gets a progress view, percentage updates and
 * loadPhotoTaskFinish(imageData). A ThetaImageListActivity gets only
 * loadPhotoTaskFinish(imageData, fileId), and any other type gets nothing. Progress is computed
 * from the total size and running byte count that the download listener reports.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.HttpDownloadListener;
import com.jalnevo.network.ImageData;

import java.lang.ref.WeakReference;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaImageListActivity;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaImagePreviewActivity;

public class LoadPhotoTask extends AsyncTask<Void, Object, ImageData> {
    private static final String TAG = "LoadPhotoTask";
    private final WeakReference<Activity> refActivity;
    /**
     * Camera file id passed to getImage and echoed back to the list activity so it knows which
     * file the data belongs to.
     */
    private String mFileId;
    /**
     * Total byte count from onTotalSize; it stays 0 until that callback fires, which suppresses
     * progress updates.
     */
    private long fileSize;
    /**
     * Running sum of bytes received, updated only by the download listener.
     */
    private long receivedDataSize = 0;

    /**
     * コンストラクタ
     *
     * @param activity
     * @param fileId
     */
    public LoadPhotoTask(Activity activity, String fileId) {
        refActivity = new WeakReference<Activity>(activity);
        mFileId = fileId;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "onPreExecute");

        Activity activity = refActivity.get();
        // Only the preview screen shows progress; if the activity was already collected, get() is
        // null, instanceof is false and nothing is shown.
        if (activity instanceof ThetaImagePreviewActivity) {
            ((ThetaImagePreviewActivity) activity).showProgressView(activity.getString(R.string.progress));
        }
    }

    @Override
    protected ImageData doInBackground(Void... params) {
        ImageData imageData;
        try{
            Logger.d(TAG, "start to download image" + mFileId);
            boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
            HttpConnector connector = new HttpConnector(refActivity.get().getString(R.string.theta_camera_address), oldVersionFlg);

            imageData = connector.getImage(mFileId, new HttpDownloadListener() {
                @Override
                public void onTotalSize(long totalSize) {
                    fileSize = totalSize;
                }

                @Override
                public void onDataReceived(int size) {
                    // Example: with fileSize 4,000,000 and 1,000,000 bytes received, 1,000,000 *
                    // 100 / 4,000,000 gives 25. The multiplication is done in long, so large files
                    // do not overflow before the division.
                    receivedDataSize += size;
                    if (fileSize != 0) {
                        int progress = (int)(receivedDataSize * 100 / fileSize);
                        // publishProgress boxes the int as an Integer, which onProgressUpdate
                        // detects with instanceof.
                        publishProgress(progress);
                    }
                }
            });
            return imageData;
        }catch(Throwable t){
            // Any throwable, including a failed connection, is logged and becomes a null result
            // that is still delivered in onPostExecute.
            Logger.e(Log.getStackTraceString(t));
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        Activity activity = refActivity.get();
        if (activity instanceof ThetaImagePreviewActivity) {
            ThetaImagePreviewActivity previewActivity = (ThetaImagePreviewActivity)activity;

            for (Object param : values) {
                // Integer values drive the horizontal progress bar; String values are only logged.
                if (param instanceof Integer) {
                    Integer progress = (Integer) param;
                    Logger.d(TAG, "onProgressUpdate progress = " + progress);

                    previewActivity.progressDialogHorizontal.setProgress(progress);
                }
                else if (param instanceof String) {
                    String text = (String)param;
                    Logger.d(TAG, "onProgressUpdate param = " + text);

                }
            }
        }
    }

    @Override
    protected void onPostExecute(ImageData imageData) {
        Logger.d(TAG, "onPostExecute");
        Activity activity = refActivity.get();
        // If the activity is neither type, or has been collected, neither branch matches and the
        // image data is dropped.
        if (activity instanceof ThetaImagePreviewActivity) {
            ((ThetaImagePreviewActivity)activity).loadPhotoTaskFinish(imageData);
        } else if (activity instanceof ThetaImageListActivity) {
            ((ThetaImageListActivity)activity).loadPhotoTaskFinish(imageData, mFileId);
        }
    }
}
