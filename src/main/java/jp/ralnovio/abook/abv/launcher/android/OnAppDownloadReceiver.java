/*
 * Handles DownloadManager completion broadcasts below API level O and returns immediately on O and
 * above. It looks up the finished download's local URI by its id. Downloads that are not APKs get
 * a success toast. For an APK, it starts the package installer on the fixed-name file in the app's
 * external downloads folder. It uses a content URI from N onward and a plain file URI before that.
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class OnAppDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // On O and above every completion broadcast is ignored here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }
            // -1 is the fallback when the extra is missing. That case is handled below by a toast
            // showing the action string.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String fileLocation = null;
            Logger.d("Download Complete ID : " + downloadId);

            // 端末で使えるダウンロードマネージャのオブジェクトの取得
            DownloadManager manager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // The query filters on a single id, so at most one row is read. When moveToFirst
                // fails, fileLocation stays null and no install is attempted.
                Cursor c = manager.query(query);
                if (c.moveToFirst()) {
                    fileLocation = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Log.d(ContentValues.TAG, "The file has been downloaded to: " + fileLocation);
                    // A local URI that does not end in lower-case ".apk" gets the success toast
                    // and stops here. A null location falls through to the checks below.
                    if (fileLocation != null && !fileLocation.endsWith(".apk")) {
                        Toast.makeText(context, context.getResources().getString(R.string.download_success), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            if (downloadId == -1) {
                Toast.makeText(context, intent.getAction(), Toast.LENGTH_LONG).show();
            } else if (fileLocation != null && fileLocation.toLowerCase().endsWith(".apk")) {

                // The installer opens the fixed-name file, not the path from the cursor. The
                // cursor only decides that an APK download finished.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
                if (file.exists()) {
                    // 端末のパッケージインストーラを呼び出し、APKからインストールを開始する
                    try {
                        // From N onward, file URIs cannot be handed to another app. A content URI
                        // from the "<package>.provider" FileProvider with a read grant is used
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                            fileIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(fileIntent);
                        } else {
                            // Android 4(5) では ACTION_VIEW でインストールダイアログが表示される。
                            Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is needed because the activity is started from a receiver
                            // context rather than an activity.
                            fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fileIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            context.startActivity(fileIntent);
                        }
                    } catch (Exception ex) {
                        // A failure to start the installer is only logged; the user sees no toast.
                        Logger.e("OnAppDownloadReceiver.startActivity(fileIntent).", ex);
                    }
                } else {
                    // ファイル無し
                    Toast.makeText(context, "No Exist APK File: ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
