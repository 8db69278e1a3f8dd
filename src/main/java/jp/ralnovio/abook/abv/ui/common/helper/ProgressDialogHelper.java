/*
 * Shows and closes one spinner progress dialog kept in a static field, so any code holding an
 * Activity can use it. Both public entry points go through runOnMainThread. It runs the work at
 * once on the main thread, or posts it to a main-looper Handler from any other thread, so dialog
 * calls happen on the UI thread in posting order. showProgressPopup reuses a dialog already
 * showing for the same activity and otherwise replaces it.
 */
package jp.ralnovio.abook.abv.ui.common.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * Activityに依存しないプログレス表示（ABVActivity.showProgressPopupの静的版）
 * 表示中のプログレスは1つだけ保持する。
 */
public class ProgressDialogHelper {
    private static final String TAG = "ProgressDialogHelper";

    private static ProgressDialog mProgressDialog;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showProgressPopup(Activity activity, boolean cancelable) {
        // The default message is the progress string resource.
        showProgressPopup(activity, cancelable, activity.getString(R.string.progress));
    }

    /**
     * プログレス表示開始。既に表示中の場合はメッセージのみ変更する。アクティビティが破棄中ならば表示しない。
     */
    public static void showProgressPopup(final Activity activity, final boolean cancelable, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Reuse is decided by owner activity identity; a dialog showing for a different
                // activity falls through and is replaced.
                if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getOwnerActivity() == activity) {
                    mProgressDialog.setMessage(message);
                    return;
                }
                // Dismisses and drops any earlier dialog before the field is overwritten, so only
                // one is held at a time.
                _closeProgressPopup();
                mProgressDialog = new ProgressDialog(activity, R.style.MyDialogTheme);
                mProgressDialog.setOwnerActivity(activity);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
            }
        });
    }

    /**
     * プログレス表示終了。バックグラウンドスレッドからも呼び出せる。
     */
    public static void closeProgressPopup() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _closeProgressPopup();
            }
        });
    }

    private static void _closeProgressPopup() {
        // Any exception from dismiss is only logged; the field is still cleared below, so the next
        // show builds a fresh dialog.
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.e(TAG, "closeProgressPopup error. " + e.toString());
            }
            mProgressDialog = null;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        // Matching loopers means the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
