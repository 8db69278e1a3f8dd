/*
 * Downloads the application update APK with the system DownloadManager while running as a
 * foreground service, then offers the file for installation. onCreate creates two notification
 * channels with the same name: one at default importance and one at low importance. Each
 * onStartCommand registers a one-shot completion receiver, deletes an old file in the downloads
 * folder, enqueues the request and shows a foreground notification. On completion, the receiver
 * either starts the installer directly or, on API level Q and above, posts a notification whose
 * tap opens it. mDownloadedFileID is shared between the two paths and is set back to -1
 * afterwards.
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;

import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * ダウンロードサービス
 * バージョンアップ処理中のダウンロードを担う
 */
public class BackgroundDownloadService extends Service {
    private static final String LOG_TAG = BackgroundDownloadService.class.getSimpleName();

    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue. The receiver treats -1 as no pending download and sets it back to -1
     * when it finishes.
     */
    private long mDownloadedFileID;

    private NotificationManager mNotificationManager;
    private String notificationChannelId;
    /**
     * The package name with ".Low" appended; getNotification picks this channel when isBackground
     * is true.
     */
    private String notificationChannelIdLow;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, so the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        notificationChannelId = getApplicationContext().getPackageName();
        notificationChannelIdLow = notificationChannelId + ".Low";//同パッケージ名のNotificationChannel
        // The null check limits channel creation to the first onCreate of this instance. Both
        // channels share the app name as their visible label.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel channelLow = new NotificationChannel(notificationChannelIdLow, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
                mNotificationManager.createNotificationChannel(channelLow);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            // The system passes a null intent when it restarts a sticky service. There is nothing
            // to download then, so the method returns without enqueueing anything.
            return START_STICKY;
        }

        // ダウンロード完了後の処理
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // 登録の解除
                unregisterReceiver(this);

                if (mDownloadedFileID == -1) {
                    //ファイルがダウンロードリストにない
                    return;
                }

                try {
                    // Success is judged only by whether the fixed-name file exists at the same
                    // path the request was given as its destination.
                    File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
                    if (apkFile.exists()) {
                        // Builds a content URI from the FileProvider authority
                        // "<package>.provider" and grants read permission, so the package
                        // installer can open the file.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                        updateIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // On API level Q and above the installer is not started from here. The
                        // install intent is wrapped in a notification that the user taps.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // ファイルダウンロード完了処理を行う
                            // android 10対応
                            // intentを送ると画面遷移ができないのでnotificationを送り、ユーザーがタップした時に、intentを送る
                            sendNotify(updateIntent, getString(R.string.app_update), false);
                            Logger.d(LOG_TAG, "sendNotify(updateIntent...).");
                        } else {
                            // ファイルダウンロード完了処理を行う
                            stopForeground(true);
                            startActivity(updateIntent);
                            Logger.d(LOG_TAG, "startActivity(fileIntent).");
                        }
                    } else {
                        // ファイルダウンロード失敗
                        sendNotify(intent, getString(R.string.DOWNLOAD_ERROR), false);
                        Logger.w(LOG_TAG, "sendNotify(intent...).");
                    }
                } catch (Exception e) {
                    sendNotify(intent, getString(R.string.DOWNLOAD_ERROR), false);
                    Logger.e(LOG_TAG, "startActivity(fileIntent).", e);
                }
                finally {
                    // Runs on success, failure and exception alike, marking that no download is
                    // pending.
                    mDownloadedFileID = -1;
                }
            }
        };

        try {
            // ダンロード処理
            ABVEnvironment environment = ABVEnvironment.getInstance();
            ABVDataCache dataCache = ABVDataCache.getInstance();
            // Current timestamp formatted as 14 digits followed by three literal zeros. It is
            // passed to the URL builder together with the server address, URL path and session id.
            String dateStr = DateTimeUtil.toString(DateTimeUtil.getCurrentTimestamp(), "yyyyMMddHHmmss000");
            String downloadApplicationFileUrl = AcmsApis.getDownloadApplicationFileUrl(environment.acmsAddress, dataCache.getUrlPath(), dataCache.getMemberInfo().sid, dateStr);
            Logger.d(LOG_TAG, "downloadUrl=%s", downloadApplicationFileUrl);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadApplicationFileUrl));
            request.setDescription("ABook Plus New Version File");
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
            Logger.d(LOG_TAG, "download local file=%s", file.getAbsolutePath());
            // Deletes the first entry that listFiles returns in the downloads folder, if there is
            // one. listFiles returns null when the folder cannot be listed, and the null check
            // covers that case.
            File[] files = file.getParentFile().listFiles();
            if (files != null && files.length > 0 && files[0].exists()) {
                files[0].delete();
            }
            request.setDestinationUri(Uri.fromFile(file));
            // Registered before enqueue so that the receiver exists before any completion
            // broadcast can arrive. The broadcast comes from the system download process, so the
            // receiver is registered as exported.
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED); // ダウンロードマネージャ(別アプリ)からの通知を受ける
            Logger.d(LOG_TAG, "mDownloadManager.enqueue(request).");
            mDownloadedFileID = mDownloadManager.enqueue(request);
            // Cast to int, the current time in milliseconds keeps only its low 32 bits. It is used
            // both as the notification id and as the PendingIntent request code.
            int nid = (int) System.currentTimeMillis();

            // フォアグランドサービス化(通知表示)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and above the data sync foreground service type is passed. Both branches
                // build the notification with isBackground true, so it goes to the low-importance
                // channel.
                startForeground(nid, getNotification(nid, intent, getString(R.string.download_start), true), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(nid, getNotification(nid, intent, getString(R.string.download_start), true));
            }

        } catch (Exception ex) {
            // Any failure while building the URL, registering or enqueueing is only logged.
            // startForeground is then never reached.
            Logger.e(LOG_TAG, "mDownloadManager.enqueue(request).", ex);
        }

        // Returns Service's default start mode, unlike the null-intent case above, which returns
        // START_STICKY explicitly.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 通知表示
     *
     * @param intent
     * @param msg
     */
    private void sendNotify(Intent intent, String msg, boolean isBackground) {

        // フォアグランド解除
        stopForeground(true);

        // Runs after stopForeground(true) has removed the download-start notification. The new id
        // again comes from the current time, so it does not replace an earlier notification.
        final int notifyId = (int) System.currentTimeMillis();

        // 通知表示
        final Notification notification = getNotification(notifyId, intent, msg, isBackground);
        if (mNotificationManager != null) {
            mNotificationManager.notify(notifyId, notification);
            Logger.d(LOG_TAG, "sendNotify()");
        }
    }

    private Notification getNotification(int nid, Intent intent, String msg, boolean isBackground) {

        // 選択時のintent設定
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 通知表示
        return new Notification.Builder(this)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setChannelId(isBackground ? notificationChannelIdLow : notificationChannelId)
                .build();
    }
}
