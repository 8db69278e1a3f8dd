/*
 * Shows a full-screen video player overlay that plays a local file in a VideoView beneath an
 * inflated control layer with title, file size, seek bar, play/pause, skip and back buttons. The
 * constructor wires every listener and starts playback; once the player is prepared, a task that
 * fires every 200 ms samples the position on the main thread, moves the seek bar and time label,
 * and adds forward progress to a play-time total. When MeetingManager allows sending, play, pause
 * and seek actions go out as "movieAction" messages. Pausing or stopping shuts the sampling task
 * down and writes the total to ContentLogUtil. close() stops playback, sends "closePopup",
 * detaches the view or finishes the hosting VideoViewActivity, and notifies the OnCloseListener.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.VideoViewActivity;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class FullVideoView extends RelativeLayout {

    private static final String TAG = "FullVideoView";

    /**
     * Step used by the backward and forward buttons, in milliseconds (ten seconds).
     */
    private static final int FW_BW_MSEC = 10 * 1000;

    private VideoView mVideoView;
    private ImageButton mBtnPlay;
    private ImageButton imgBtnBack;
    private SeekBar mVideoSeekBar;
    private ScheduledExecutorService mExecutor;
    /**
     * Bound to the looper of the thread that constructs the view, so the sampling task can post
     * its UI updates back to that thread.
     */
    private Handler mHandler = new Handler();
    private OnCloseListener listener;
    private RelativeLayout controlLayout;
    private TextView txtCurrentTime;
    /**
     * Total length in milliseconds, filled in only once the player is prepared; it stays 0 until
     * then, so a forward skip before that point clamps to 0.
     */
    private int duration;
    private String mVideofile;
    /**
     * Last sampled or jumped-to position in milliseconds; the skip buttons, pause/start messages
     * and play-time counting all read it.
     */
    private int mCurrentPosition;
    /**
     * Counts player errors since the last successful prepare; onPrepared resets it.
     */
    private int errorCount;

    private Long contentId;
    private Integer pageNumber;
    private Long mObjectId;
    private boolean isMobile;
    private MeetingManager meetingManager = MeetingManager.getInstance();
    private boolean visible = false;
    private boolean repeatable;
    /**
     * Log record id handed to ContentLogUtil.updateActionTime; -1 unless the caller supplies one.
     */
    private int objectLogId = -1;
    /**
     * Milliseconds of forward playback gathered by the sampling task. It is never reset, so each
     * log update sends the running total.
     */
    private int actionTime = 0;

    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, String videofile, String title, Long contentId, Integer pageNumber, Long objectId, boolean isMobile, int objectLogId) {
        super(context);
        this.mVideofile = videofile;
        this.contentId = contentId;
        this.pageNumber = pageNumber;
        this.mObjectId = objectId;
        this.isMobile = isMobile;
        this.objectLogId = objectLogId;

        this.mVideoView = new VideoView(context);

        RelativeLayout wrapper = new RelativeLayout(context);
        wrapper.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        wrapper.addView(mVideoView, rllp);
        addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.e(TAG, "onTouch:" + event);
                return true;
            }
        });

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controlLayout = (RelativeLayout)inflater.inflate(R.layout.videoview, null);

        // With no title, the whole title/file-size row is hidden rather than left empty.
        if ( StringUtil.isNullOrEmpty(title) ) {
            controlLayout.findViewById(R.id.linear1).setVisibility( View.GONE);
        } else {
            ((TextView)controlLayout.findViewById(R.id.txtTitle)).setText(title);
            ((TextView)controlLayout.findViewById(R.id.txtFileSize)).setText(FileUtil.formatByte2(FileUtil.getFileSize(mVideofile)));
        }

        txtCurrentTime = (TextView)controlLayout.findViewById(R.id.txtCurrentTime);
        txtCurrentTime.setText("00:00:00");

        addView(controlLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Read once here; onPrepared applies it as the player's looping flag, and the completion
        // listener checks it.
        repeatable = PreferenceUtil.get(getContext(), "repeatablePlay", getContext().getResources().getBoolean(R.bool.repeat_default));

        Logger.d(TAG, "setVideoPath: " + mVideofile);

        // The file's permissions are changed before the path is handed to the VideoView.
        changePermission(mVideofile);
        mVideoView.setVideoPath(mVideofile);
        mVideoView.requestFocus();

        // start() before preparation only marks the wish to play; actual playback and the sampling
        // task begin in onPrepared via initVideoStart.
        mVideoView.start();
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                // After more than ten errors since the last prepare (the 11th), the player is
                // released, a fatal-error toast is shown and the count restarts at 0. Returning
                // false leaves VideoView's own default error handling in place.
                Logger.e(TAG, "Error VideoPath: " + mVideofile + " arg1=" + arg1 + " arg2=" + arg2);
                errorCount++;
                if (errorCount > 10) {
                    mp.release();
                    ABVToastUtil.showMakeText(getContext(), getContext().getString(R.string.MOVIE_FATAL_ERROR), Toast.LENGTH_LONG);
                    errorCount = 0;
                }

                return false;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // This callback arrives after the constructor has returned, so mVideoSeekBar and
                // controlLayout, assigned further down, are ready by then.
                try {
                    errorCount = 0;
                    mp.setLooping(repeatable);
                    duration = mVideoView.getDuration();
                    // The seek bar's range is the duration in milliseconds, so its progress values
                    // can go straight to seekTo.
                    mVideoSeekBar.setMax(duration);

                    ((TextView)controlLayout.findViewById(R.id.txtTotalTime)).setText(DateTimeUtil.toTimeFormat(duration));
                    initVideoStart();
                } catch (Exception e) {
                    Logger.e(TAG, "Video Start Error: " + e.getMessage());
                    ABVToastUtil.showMakeText(getContext(), "Video Start Error", Toast.LENGTH_LONG);
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion acts only when not looping and not subscribed to a meeting. With
                // object id -1 it just resets the play icon and leaves the view open; any other id
                // closes the player.
                if ( !repeatable && !meetingManager.isSubscribed()) {
                    if (mObjectId == -1L) {
                        mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
                    } else {
                        close();
                    }
                }
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(TAG, "mVideoView.onTouch:" + event);
                // Only ACTION_DOWN toggles, so one tap flips the controls once rather than once
                // per move or up event.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    visible = !visible;
                    setControlVisible();
                }
                return true;
            }
        });

        mVideoSeekBar = (SeekBar)controlLayout.findViewById(R.id.mVideoSeekBar);
        mCurrentPosition = 0;
        mVideoSeekBar.setProgress(mCurrentPosition);
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the sampling task's own setProgress calls come in with
                // fromUser false and would otherwise cause a seek on every tick.
                if (fromUser) {
                    jump(progress);
                }
            }
        });

        mBtnPlay = (ImageButton) controlLayout.findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will do: play while paused, pause while
                // playing.
                if (mVideoView.isPlaying()) {
                    mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
                    pauseVideo();
                } else {
                    mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                    restartVideo();
                }
            }
        });

        final ImageButton btnBackward = (ImageButton) controlLayout.findViewById(R.id.btnBackward);
        btnBackward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.v(TAG, "btnBackward onTouch");
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    btnBackward.setImageDrawable(getResources().getDrawable(R.drawable.btn_backward_over));
                    // Rewinds ten seconds and clamps at zero, e.g. 4000 ms gives -6000, so the
                    // jump goes to 0.
                    int progress = mCurrentPosition - FW_BW_MSEC;
                    if ( progress < 0 ) { progress = 0; }
                    jump(progress);
                } else {
                    btnBackward.setImageDrawable(getResources().getDrawable(R.drawable.btn_backward));
                }
                // Returning false lets the button go on handling the event itself; every non-DOWN
                // action puts the normal image back.
                return false;
            }
        });

        final ImageButton btnForward = (ImageButton)controlLayout.findViewById(R.id.btnForward);
        btnForward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.v(TAG, "btnForward onTouch");
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    btnForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_forward_over));
                    // Clamps to the duration, e.g. 55000 ms with a 60000 ms video gives 65000, so
                    // the jump goes to 60000.
                    int progress = mCurrentPosition + FW_BW_MSEC;
                    if ( progress > duration ) { progress = duration; }
                    jump(progress);
                } else {
                    btnForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_forward));
                }
                return false;
            }
        });

        imgBtnBack = (ImageButton)controlLayout.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // visible starts false, so the controls begin hidden until the first tap.
        setControlVisible();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    private void changePermission(String videofile) {
        // For protected content only the file's mode is changed. Otherwise the file and the four
        // directories above it are each changed, walking up one parent per pass.
        if (ABVEnvironment.getInstance().isContentProtected) {
            try {
                RuntimeUtil.exec("chmod 754 " + videofile);
            } catch (IOException e) {
                Logger.e(TAG, "chmod error. " + videofile, e);
            }
        } else {
            try {
                RuntimeUtil.exec("chmod 604 " + videofile);
                String dir = videofile;
                for (int i=0; i<4; i++) {
                    dir = FileUtil.getParentPath(dir);
                    RuntimeUtil.exec("chmod 701 " + dir);
                }
            } catch (IOException e) {
                Logger.e(TAG, "chmod error. " + videofile, e);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputes the control layout whenever the view is resized, e.g. on rotation.
        Point p = DisplayUtil.getDisplaySize(getContext());
        int displayWidth = p.x;
        int displayHeight = p.y;
        float density = getResources().getDisplayMetrics().density;
        Logger.v(TAG, "displayWidth=%s displayHeight=%s density=%s", displayWidth, displayHeight, density);

        Configuration conf = getContext().getResources().getConfiguration();

        LinearLayout linearSeek = (LinearLayout) controlLayout.findViewById(R.id.linearSeek);
        LinearLayout.LayoutParams llpSeek;
        // On a non-mobile device in landscape the seek row gets a fixed 500 dp width, e.g. 1000 px
        // at density 2; in every other case it fills the width.
        if ( conf.orientation == Configuration.ORIENTATION_LANDSCAPE && !isMobile) {
            llpSeek = new LinearLayout.LayoutParams((int) (500 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            llpSeek = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The left margin of 20 is raw pixels, while the top and right margins are scaled by
        // density.
        llpSeek.setMargins(20, (int)(28 * density), (int)(10 * density), 0);
        linearSeek.setLayoutParams(llpSeek);

        ImageButton btnBackward = (ImageButton) controlLayout.findViewById(R.id.btnBackward);
        ImageButton btnForward = (ImageButton) controlLayout.findViewById(R.id.btnForward);
        // On a mobile device in portrait the skip buttons are hidden to leave room for the seek
        // bar.
        if ( isMobile && displayWidth < displayHeight) {
            btnBackward.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);
        } else {
            btnBackward.setVisibility(View.VISIBLE);
            btnForward.setVisibility(View.VISIBLE);
        }

        postInvalidate();
    }

    public void setControlVisible(boolean visible) {
        this.visible = visible;
        setControlVisible();
    }

    private void setControlVisible() {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        controlLayout.setVisibility(visibility);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Inside VideoViewActivity the back key goes to the default handling; in any other host it
        // closes the overlay. The method returns true for all other keys, and for back outside
        // that activity.
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            if (getContext() instanceof VideoViewActivity) {
                Logger.d(TAG, "onKeyUp");
                return super.onKeyUp(keyCode, event);
            }
            close();
        }
        return true;
    }

    public void close() {
        // stop() runs first so the play time is logged and playback ends before the view is
        // detached.
        stop();

        // An object id of -1 is never announced to the meeting.
        if (mObjectId != -1L && meetingManager.isSendable()) {
            meetingManager.sendWs("closePopup", contentId, pageNumber, mObjectId, null);
        }

        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(this);
        }
        if (getContext() instanceof VideoViewActivity) {
            ((VideoViewActivity)getContext()).finish();
        }

        try {
            // The file mode is changed again after playback.
            RuntimeUtil.exec("chmod 750 " + mVideofile);
        } catch (IOException e) {
            Logger.e(TAG, "chmod error. " + mVideofile, e);
        }

        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Any earlier sampling task is shut down before a new one is made, so restarting never leaves
     * two tasks updating the UI.
     */
    private void initVideoStart() {
        mVideoView.start();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The executor thread only posts; every VideoView and widget access runs on the
                // handler's thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only forward movement counts. E.g. 4800 then 5000 adds 200 ms, while
                            // a backward seek gives a negative difference and adds nothing.
                            // Because jump() updates mCurrentPosition itself, a seek forward is
                            // not counted as watched time.
                            if(mVideoView.getCurrentPosition() - mCurrentPosition > 0 ){
                                actionTime = actionTime + (mVideoView.getCurrentPosition() - mCurrentPosition);
                            }

                            mCurrentPosition = mVideoView.getCurrentPosition();

                        } catch (Exception e) {
                        }

                        mVideoSeekBar.setProgress(mCurrentPosition);
                        txtCurrentTime.setText(DateTimeUtil.toTimeFormat(mCurrentPosition));

                    }
                });
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * The reported play time is whole seconds, e.g. 12345 ms sends 12.
     */
    public void pauseVideo() {
        if ( meetingManager.isSendable()) {
            JSONObject jsonData = new JSONObject();
            jsonData.put("playTime", mCurrentPosition / 1000);
            jsonData.put("type", "PAUSE");
            meetingManager.sendWs("movieAction", contentId, pageNumber, mObjectId, jsonData);
        }

        if (mExecutor != null) {
            // Time is logged only if the task was still running, so calling pause then stop, or
            // pausing twice, logs the total once.
            boolean wasTerminated = mExecutor.isShutdown();
            mExecutor.shutdownNow();
            if( !wasTerminated){
                ContentLogUtil.getInstance().updateActionTime(contentId, objectLogId, actionTime);
            }

        }
        mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
        mVideoView.pause();
    }

    public void restartVideo() {
        // "START" goes out with the last sampled position in seconds before playback resumes.
        if ( meetingManager.isSendable()) {
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", "START");
            jsonData.put("playTime", mCurrentPosition / 1000);
            meetingManager.sendWs("movieAction", contentId, pageNumber, mObjectId, jsonData);
        }

        mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
        initVideoStart();
    }

    /**
     * Shares pause's log-once check, then stops the player outright; after this the VideoView has
     * to be given a path again to play.
     */
    public void stop() {
        if (mExecutor != null) {
            boolean wasTerminated = mExecutor.isShutdown();
            mExecutor.shutdownNow();
            if( !wasTerminated){
                ContentLogUtil.getInstance().updateActionTime(contentId, objectLogId, actionTime);
            }
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Also used by the skip buttons. The message type reflects whether the video is playing at the
     * moment of the seek, and the time is sent in whole seconds.
     */
    public void jump(int progress) {
        mCurrentPosition = progress;
        mVideoView.seekTo(mCurrentPosition);
        mVideoSeekBar.setProgress(mCurrentPosition);

        if ( meetingManager.isSendable()) {
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", mVideoView.isPlaying() ? "START" : "PAUSE");
            jsonData.put("playTime", progress / 1000);
            meetingManager.sendWs("movieAction", contentId, pageNumber, mObjectId, jsonData);
        }
    }

    public Integer getDuration() {
        return duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Called at the end of close(), after the view is detached and the file mode is changed.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
