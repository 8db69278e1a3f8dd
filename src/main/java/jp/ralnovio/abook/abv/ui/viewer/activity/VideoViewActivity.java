/*
 * Plays a video file full-screen inside the non-PDF viewer frame, with the toolbar and the video
 * view's back button hidden at start. A tap toggles the toolbar and the video controls together
 * and updates the participant-count display to match. Remote events can seek (given in seconds)
 * and then start or pause playback. Playback is stopped both in onStop and when the activity is
 * finished through finishActivity.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;

import org.json.adf.JSONObject;

public class VideoViewActivity extends NoPdfViewActivity implements View.OnTouchListener {

    private static final String TAG = "VideoViewActivity";
    private FullVideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String path = intent.getStringExtra("FILEPATH");
        String contentName = intent.getStringExtra("contentName");

        Logger.d(TAG, "onCreate:" + path);
        // The source path and name come from the "FILEPATH" and "contentName" extras, and
        // getStringExtra gives null for a missing extra; the ids and page number come from the
        // base activity.
        mVideoView = new FullVideoView(this, path, contentName, getContentId(), objectPageNumber, getObjectId(), isNormalSize(), -1);
        mVideoView.setOnTouchListener(this);
        // The view's own back button is hidden here, so the view's controls offer no way back.
        mVideoView.findViewById(R.id.imgBtnBack).setVisibility(View.GONE);
        addViewToMainFrame(mVideoView);
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mVideoView.stop();
    }

    @Override
    public void performRemoteEvent(JSONObject json) {
        Logger.v(TAG, "[performRemoteEvent]%s", json);

        String eventType = JsonUtil.getString(json, "type");
        // A negative playTime, such as -1, skips the seek entirely. Example: playTime 12 becomes
        // 12000 ms and is jumped to only if the video is longer than that.
        int playTime = JsonUtil.getInt(json, "playTime");

        if (playTime != -1 && playTime >= 0) {
            playTime *= 1000;   // msec
            if (playTime < mVideoView.getDuration()) {
                mVideoView.jump(playTime);
            }
        }

        // The seek runs before START or PAUSE, so a START that carries a time resumes from the new
        // position. Type names match case-sensitively, and any other type only seeks.
        if (eventType != null && eventType.equals("START")) {
            mVideoView.restartVideo();
        }
        else if (eventType != null && eventType.equals("PAUSE")) {
            mVideoView.pauseVideo();
        }
    }

    @Override
    protected void finishActivity() {
        mVideoView.stop();

        super.finishActivity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d(TAG, "onTouch");
            //ツールバーの表示非表示
            View toolbar = getToolbar();
            if (toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
                mVideoView.setControlVisible(true);
            } else {
                toolbar.setVisibility(View.GONE);
                mVideoView.setControlVisible(false);
            }

            // Visibility is read after the toggle, so the participant count follows the toolbar's
            // new state.
            boolean isVisible = (toolbar.getVisibility() == View.VISIBLE);
            setMeetingParticipantCount(isVisible, findViewById(android.R.id.content));
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
