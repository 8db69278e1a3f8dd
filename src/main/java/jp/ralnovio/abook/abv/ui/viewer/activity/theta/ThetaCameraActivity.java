/*
 * Camera screen for a Theta device: it shows an MJPEG live preview and offers a shutter, an image
 * list and an exposure seek bar. Background tasks report back through the public ...TaskFinish
 * methods, which open the next screen, fill in the exposure, or fall into thetaConnectError. The
 * live view starts after a handler delay and is retried on playback failure up to a limit. After
 * that, the error dialog's rescan can end in thetaCameraWifiConnected, which restarts the preview.
 * The progress popup is opened before each start or shot and closed by the callback that ends that
 * flow.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity.theta;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalnevo.view.MJpegInputStream;
import com.jalnevo.view.MJpegView;
import com.jalnevo.view.MJpegView.LiveCameraListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.GetOptionExposureTask;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.SetOptionExposureTask;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.ShootTask;
import jp.ralnovio.abook.abv.ui.viewer.activity.theta.task.ShowLiveViewTask;

public class ThetaCameraActivity extends ThetaActivity {
    private static final String TAG = "ThetaCameraActivity";

    /**
     * Delays are in milliseconds for handler.postDelayed: 500 for a normal start, 1000 for a retry
     * after failure.
     */
    private static final int LIVE_VIEW_START_DELAY = 500;
    private static final int LIVE_VIEW_FAIL_START_DELAY = 1000;
    private static final int LIVE_VIDEO_FAIL_MAX_COUNT = 3;

    /**
     * Thirteen exposure steps; seek bar progress is used directly as the index, so the bar's range
     * has to stay within 0–12. Example: progress 6 maps to "0.0".
     */
    private static final List<String> mExposureValues = new ArrayList<String>(Arrays.asList("-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3", "0.0", "0.3", "0.7", "1.0", "1.3", "1.7", "2.0"));
    private static final int EV_TEXT_VIEW_TEXT_SIZE_PHONE = 16;
    /**
     * Last exposure index known to the camera, used to skip sending a value that has not changed.
     */
    private int mCurrentSeekBarProgress;
    /**
     * Stays false through the first onResume, because onCreate already starts the live view.
     */
    private boolean mInitOnResumeFlg = false;
    private MJpegView mLiveView;
    private Button mShootBtn;
    private Button mImageListBtn;
    /**
     * Counts live view playback failures; a shot or opening the image list resets it to 0.
     */
    private int mLiveViewFailCount;
    private ShowLiveViewTask mLivePreviewTask;
    private SeekBar mExposureSeekBar;
    private TextView mExposureTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_theta_camera);

        mLiveView = (MJpegView) findViewById(R.id.live_view);

        // Close ボタン
        final Button closeBtn = (Button) findViewById(R.id.btn_close);

        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.v(TAG, "CloseBtn.onClick");

                buttonDoubleTapControl(closeBtn);
                // LiveViewを停止する。
                mLiveView.stopPlay();

                // When device Wi-Fi is on, closing goes through the scan path so the default
                // network is restored before finishing.
                if (deviceWifiEnable()) {
                    closeThetaCameraActivity();
                } else {
                    finish();
                }
            }
        });

        // 撮影 ボタン
        mShootBtn = (Button) findViewById(R.id.btn_theta_camera_shoot);

        mShootBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonDoubleTapControl(mShootBtn);

                showProgressPopup();
                new ShootTask(ThetaCameraActivity.this).execute();
                // The live view source is cleared for the shot, so the preview is not running
                // while the camera captures.
                mLiveView.setSource(null);
                mLiveViewFailCount = 0;
            }
        });

        // 画像一覧 ボタン
        mImageListBtn = (Button) findViewById(R.id.btn_theta_camera_image_list);

        mImageListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonDoubleTapControl(mImageListBtn);

                // ThetaImageListActivityを開きます。
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), ThetaImageListActivity.class.getName());
                startActivity(intent);

                mLiveViewFailCount = 0;
            }
        });

        // The seek bar is set up before the live view starts, because the exposure callback that
        // follows a successful start writes to it.
        settingSeekbar();

        showProgressPopup();

        startLiveCameraTask(false);

        mLiveViewFailCount = 0;
        mLiveView.setLiveCameraListenerListener(new LiveCameraListener() {

            @Override
            public void liveCameraPlayFail() {
                mLiveViewFailCount++;

                Logger.e(TAG, "mLiveViewFailCount = " + mLiveViewFailCount);
                // This uses >= so every failure at or past the limit shows the error dialog again.
                if (mLiveViewFailCount >= LIVE_VIDEO_FAIL_MAX_COUNT) {
                    // The source reset and error dialog are posted to handler rather than run
                    // inside the view's failure callback.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            mLiveView.setSource(null);
                            thetaConnectError(R.string.msg_theta_live_image_fail);
                        }
                    });
                } else {
                    // 再度チャレンジ
                    startLiveCameraTask(true);
                }
            }
        });
    }

    /**
     * Only the latest ShowLiveViewTask is kept: any earlier one is cancelled before a new one
     * runs. Only a retry reopens the progress popup, because callers of a normal start show it
     * themselves.
     */
    private void startLiveCameraTask(final boolean isFailRetry) {
        int delay = isFailRetry ? LIVE_VIEW_FAIL_START_DELAY : LIVE_VIEW_START_DELAY;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFailRetry) {
                    showProgressPopup();
                }
                if (mLivePreviewTask != null) {
                    mLivePreviewTask.cancel(true);
                }
                mLivePreviewTask = new ShowLiveViewTask(ThetaCameraActivity.this);
                mLivePreviewTask.execute();
            }
        }, delay);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.v(TAG, "dispatchKeyEvent %s", event);

        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    // A released back key is consumed, so back does nothing here; leaving goes
                    // through the Close button and its Wi-Fi restore.
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The preview stops while paused; onResume starts a new live view task.
        mLiveView.setSource(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(TAG, "super.onResume()");
        // Later resumes, for example returning from the image list or preview, restart the live
        // view with the normal 500 ms delay.
        if (mInitOnResumeFlg) {
            showProgressPopup();
            startLiveCameraTask(false);
        }

        mInitOnResumeFlg = true;
    }

    @Override
    protected void onDestroy() {
        if (mLivePreviewTask != null) {
            mLivePreviewTask.cancel(true);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void settingSeekbar() {
        mExposureTextView = (TextView) findViewById(R.id.tv_exposure);
        if (isNormalSize()) {
            mExposureTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, EV_TEXT_VIEW_TEXT_SIZE_PHONE);
        }

        // API 23 and lower use the older seek bar, and newer ones use the other bar; the unused
        // bar is hidden so that only one is ever visible. The phone thumb drawable applies only on
        // the newer bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mExposureSeekBar = (SeekBar) findViewById(R.id.sb_exposure_old);
            findViewById(R.id.sb_exposure).setVisibility(View.GONE);
        } else {
            mExposureSeekBar = (SeekBar) findViewById(R.id.sb_exposure);
            findViewById(R.id.sb_exposure_old).setVisibility(View.GONE);
            // PHONEはサムネイル変更
            if (isNormalSize()) {
                Drawable thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_seek_bar_thumb_phone, null);
                mExposureSeekBar.setThumb(thumbDrawable);
            }
        }

        mExposureSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Sent only when the value changed on release. Example: dragging from 6 to 8 sends
                // "0.7", while returning to 6 sends nothing.
                if (progress != mCurrentSeekBarProgress) {
                    mCurrentSeekBarProgress = progress;
                    String exposure = mExposureValues.get(progress);
                    new SetOptionExposureTask(ThetaCameraActivity.this).execute(exposure);
                    Logger.d(TAG, "exposure" + exposure);
                }

                Logger.d(TAG, "progress = " + progress + ", mCurrentSeekBarProgress = " + mCurrentSeekBarProgress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for programmatic setProgress, so the label follows the camera's
                // value too.
                mExposureTextView.setText(getString(R.string.title_theta_exposure_value, mExposureValues.get(progress)));
            }
        });
    }


    /**
     * fileId "fail" marks a failed shot; any other value is passed as the id to the image preview.
     * The shoot button is re-enabled on either outcome.
     */
    public void shootTaskFinish(final String fileId) {
        Logger.i(TAG, "shootTaskFinish : " + fileId);

        handler.post(new Runnable() {

            @Override
            public void run() {
                mShootBtn.setEnabled(true);

                if (fileId.equals("fail")) {
                    thetaConnectError(R.string.msg_theta_shoot_fail);
                } else {
                    closeProgressPopup();

                    // Imageプレビューを開く。
                    Intent intent = new Intent();
                    intent.putExtra("OBJECT_ID", fileId);
                    intent.setClassName(getPackageName(), ThetaImagePreviewActivity.class.getName());
                    startActivity(intent);
                }
            }
        });
    }

    public void showLiveViewTaskFinish(MJpegInputStream stream) {
        // A null stream means the start failed. On success, the progress popup stays open until
        // the exposure value has been read.
        if (stream != null) {
            mLiveView.setSource(stream);

            //露出値を取得し、SeekbarのProgressを設定します.
            new GetOptionExposureTask(ThetaCameraActivity.this).execute();
        } else {
            Logger.e(TAG, "failed to start live view");
            thetaConnectError(R.string.msg_theta_live_image_fail);
        }
    }

    public void finishWlanTaskFinish(String msg) {
        // A failure is only logged; the popup closes and the screen finishes either way.
        if (msg.equals("fail")) {
            Logger.e(TAG, "finishWlanTaskFinish fail");
        }
        closeProgressPopup();
        finish();
    }

    public void getOptionExposureTaskFinish(String exposure) {
        if (exposure != null) {
            closeProgressPopup();
            int exposureIndex = mExposureValues.indexOf(exposure);
            // A value missing from the list leaves the seek bar where it was, but the label still
            // shows the camera's string. Example: "0.3" gives index 7.
            if (exposureIndex != -1) {
                mExposureSeekBar.setProgress(exposureIndex);
                mCurrentSeekBarProgress = exposureIndex;
            }
            mExposureTextView.setText(getString(R.string.title_theta_exposure_value, exposure));
        } else {
            thetaConnectError(R.string.msg_theta_get_exposure_fail);
            Logger.e(TAG, "getOptionExposureTaskFinish fail");
        }
    }

    public void setOptionExposureTaskFinish(String msg) {
        // Any reply other than "success", null included, counts as a failure.
        if (!"success".equals(msg)) {
            thetaConnectError(R.string.msg_theta_set_exposure_fail);
            Logger.e(TAG, "setOptionExposureTaskFinish fail");
        }
    }

    @Override
    protected void thetaCameraWifiConnected() {
        // Runs after a retry scan confirms the camera Wi-Fi and acts only when no stream is
        // attached. A new preview task starts only if one has run before, and play is called in
        // both cases.
        if (mLiveView.getSource() == null) {
            if (mLivePreviewTask != null) {
                mLivePreviewTask.cancel(true);
                mLivePreviewTask = new ShowLiveViewTask(this);
                mLivePreviewTask.execute();
            }

            mLiveView.play();

        }
    }
}
