/*
 * A non-cancelable horizontal progress dialog that syncs a list of operations one at a time on a
 * CommonExecutor thread, calling the host activity's syncOperation for each. For every dialog
 * change the worker hands work to the UI thread and blocks until it has run, so the message, sync
 * and progress steps keep their order. Error texts are gathered in one buffer and passed to
 * BatchSyncListener on the UI thread after the dialog is dismissed.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.app.ProgressDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;

/**
 * 一括同期の進捗ダイアログ。対象の作業を1件ずつ同期し、件数で進捗を表示する。
 */
public class ABVBatchSyncView extends ProgressDialog {
    private static final String TAG = "ABVBatchSyncView";

    /**
     * The activity supplies both the UI thread and syncOperation.
     */
    private ABVAuthenticatedActivity mActivity;

    public interface BatchSyncListener {
        /**
         * @param errorMessage 失敗した作業のメッセージ（全件成功の場合null）
         */
        void onFinishedBatchSync(String errorMessage);
    }

    public ABVBatchSyncView(ABVAuthenticatedActivity activity) {
        super(activity);
        mActivity = activity;
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTitle(R.string.batch_syncing);
    }

    /**
     * 作業を順番に同期する。同期はバックグラウンドで行い、終了時にUIスレッドでリスナーを呼ぶ。
     * @param operationList 同期対象の作業
     * @param listener 終了リスナー
     */
    public void startBatchSync(final List<OperationDto> operationList, final BatchSyncListener listener) {
        // Max is the list size, so progress counts finished operations. An empty list still shows
        // the dialog, then goes straight to dismiss and a null callback.
        setMax(operationList.size());
        setProgress(0);
        show();

        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final StringBuilder errorMsg = new StringBuilder();
                for (int i = 0; i < operationList.size(); i++) {
                    final OperationDto operationDto = operationList.get(i);
                    // count is 1-based; after the third operation the bar reads 3.
                    final int count = i + 1;
                    runOnUiThreadAndWait(new Runnable() {
                        @Override
                        public void run() {
                            setMessage(operationDto.operationName);
                        }
                    });

                    String message = null;
                    try {
                        // A null return is taken as success; any non-null string is recorded as
                        // that operation's error.
                        message = mActivity.syncOperation(operationDto.operationId, operationDto.reportType, false);
                    } catch (Exception e) {
                        Logger.e(TAG, "syncOperation failed. operationId=" + operationDto.operationId, e);
                        // An exception becomes its string form, so one failure does not stop the
                        // rest of the list.
                        message = e.toString();
                    }
                    if (message != null) {
                        // Each failure adds one line of the form "name : message".
                        errorMsg.append(operationDto.operationName).append(" : ").append(message).append("\n");
                    }

                    // syncOperationの後処理（UIスレッドに投げられる）が終わるのを待ってから次の作業へ
                    runOnUiThreadAndWait(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(count);
                        }
                    });
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        // An empty buffer means no operation reported an error, which the listener
                        // receives as null.
                        listener.onFinishedBatchSync(errorMsg.length() > 0 ? errorMsg.toString() : null);
                    }
                });
            }
        });
    }

    private void runOnUiThreadAndWait(final Runnable runnable) {
        // The latch lets the worker wait for the posted task; countDown sits in finally so the
        // latch is released even if the task throws. On the UI thread, runOnUiThread runs the task
        // at once, so the latch is already at zero before await.
        final CountDownLatch latch = new CountDownLatch(1);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            // If the wait is interrupted, a warning is logged and the worker carries on without
            // waiting.
            latch.await();
        } catch (InterruptedException e) {
            Logger.w(TAG, "interrupted", e);
        }
    }
}
