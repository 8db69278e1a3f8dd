/*
 * Builds the rows for the camera image list. It fetches the file list, downloads and stores each
 * file's thumbnail, marks files already imported, and hands the list to
 * ThetaImageListActivity.imageListTaskFinish. A null list from getList, or any throwable in the
 * loop, yields null. Cancellation also passes null, so the activity receives null both for failure
 * and for cancellation. Thumbnails are fetched one at a time in list order, so the run time grows
 * with the number of files on the camera.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnevo.helper.ThetaHelper;
import com.jalnevo.network.HttpConnector;
import com.jalnevo.network.ImageInfo;
import com.jalnevo.view.ImageRow;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.ThetaImageListActivity;

public class ImageListTask extends AsyncTask<Void, String, List<ImageRow>> {
    private static final String TAG = "ImageListTask";

    private final WeakReference<ThetaImageListActivity> refActivity;

    public ImageListTask(ThetaImageListActivity activity) {
        refActivity = new WeakReference<ThetaImageListActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "onPreExecute");

    }

    @Override
    protected List<ImageRow> doInBackground(Void... params) {
        // Catching Throwable means one failing thumbnail discards the whole list rather than just
        // that row.
        try{
            Logger.d(TAG, "doInBackground");

            boolean oldVersionFlg = PreferenceUtil.getUserPref(refActivity.get(), "thetaOldVersionFlg", false);
            HttpConnector connector = new HttpConnector(refActivity.get().getString(jp.ralnovio.abook.abv.launcher.android.R.string.theta_camera_address), oldVersionFlg);

            ArrayList<ImageInfo> listAll = connector.getList();
            // A null list is passed on as null, while an empty list yields an empty rows list.
            if (listAll == null) {
                return null;
            }

            List<ImageRow> rows = new ArrayList<ImageRow>();
            int count = listAll.size();
            ThetaHelper thetaHelper = new ThetaHelper(refActivity.get());
            for (int cnt = 0; cnt < count; cnt++) {
                ImageInfo info = listAll.get(cnt);
                ImageRow thetaRow = new ImageRow();
                thetaRow.setFileId(info.getFileId());
                thetaRow.setFileSize(info.getFileSize());
                thetaRow.setFileName(info.getFileName());
                thetaRow.setCaptureDate(info.getCaptureDate());
                // Every row is marked as a photo; nothing here tells other file kinds apart.
                thetaRow.setIsPhoto(true);

                Bitmap thumb = connector.getThumb(info.getFileId());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 100 so the row keeps plain bytes instead of a
                // Bitmap; if thumb is null, the catch below turns the whole result into null.
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                thetaRow.setThumbnail(baos.toByteArray());

                // 取り込み済み画像判定
                if (thetaHelper.transferredImage(info.getFileId())) {
                    thetaRow.setIsTransferred(true);
                } else {
                    thetaRow.setIsTransferred(false);
                }

                // Rows keep the order returned by getList, and each row's transferred flag follows
                // transferredImage for its file id.
                rows.add(thetaRow);
            }
            return rows;
        }catch(Throwable t){
            Logger.e(Log.getStackTraceString(t));
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        for (String param : values) {
            Logger.d(TAG, "onProgressUpdate" + param);
        }
    }

    @Override
    protected void onPostExecute(List<ImageRow> rows) {
        Logger.d(TAG, "onPostExecute");
        refActivity.get().imageListTaskFinish(rows);
    }

    /**
     * Cancellation reports null just like a failed load, so the activity cannot tell the two apart
     * from the argument alone.
     */
    @Override
    protected void onCancelled() {
        Logger.e(TAG, "onCancelled");
        refActivity.get().imageListTaskFinish(null);
    }
}
