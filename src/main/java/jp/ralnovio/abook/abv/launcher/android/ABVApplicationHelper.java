/*
 * Restarts the app by scheduling its own launch activity through AlarmManager about two seconds
 * ahead, then killing the current process. The new launch therefore comes from the system alarm
 * after this process has ended.
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class ABVApplicationHelper {
    private static final String TAG = "ABVApplicationHelper";

    private Context mContext;

    public ABVApplicationHelper(Context context) {
        this.mContext = context;
    }

    private volatile boolean keep;
    private int checkCount;

    private static final int CHECK_INTERVAL = 3;
    private static final int MAX_COUNT = 10;

    public void restartApplication() {

        Logger.w(TAG, "Restart ABook Application!");

        PackageManager packageManager = mContext.getPackageManager();

        Intent intent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device. The alarm has to be set
        // before the kill below, because nothing after killProcess runs.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);

        // Ends this process at once, so the pending alarm is the only way the app comes back.
        Process.killProcess(Process.myPid());
    }
}
