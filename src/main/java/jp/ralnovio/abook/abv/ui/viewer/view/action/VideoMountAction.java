/*
 * Shows a video inside a fixed rectangle of a content page, first as a tappable icon and then as a
 * MediaPlayer drawing into an ActionSurfaceView, with a control bar below it. configureVideoView
 * builds the views and addVideoIcon places the icon over the same rectangle. Both must run before
 * any start call, because playback and error handling use the views they create. Once the player
 * is prepared, a 200 ms scheduled task posts to the main-thread Handler to move the seek bar and
 * add up played time, which pause and stop write to the content object log. Play, pause, seek and
 * full-screen changes are also sent through MeetingManager when it reports it can send.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionSurfaceView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

/**
 * One instance serves one video object on a page. A page can hold several, told apart by mIndex,
 * and starting one asks the activity to stop the others.
 */
public class VideoMountAction {

	private static final String TAG = "VideoMountAction";

	private RelativeLayout mContentPageView;
	private LinearLayout mSurfaceViewLayout;
	private MeetingManager meetingManager;
	private LinearLayout mLayoutMain;
	private RelativeLayout mIconLayout;
	private ActionSurfaceView surfaceView;
	private ScheduledExecutorService mExecutor;
	private SurfaceHolder mHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * Page-relative position and size of the video rectangle in pixels, set by configureVideoView;
	 * addVideoIcon and showDefault place views with them.
	 */
	private int mX, mY, mW, mH;
	private String mVideofile;
	/**
	 * Last playback position in ms, set by the ticker or by seekTo. It is the baseline for
	 * actionTime deltas and is sent as playTime in whole seconds.
	 */
	private int mCurrentPosition;
	private boolean isMax;
	private VideoMountActionListener actionListener;
	private SeekBarTouchListener seekBarListener;

	private RelativeLayout controlLayout;
	private ImageButton mImgBtnPlay;
	private ImageButton mImgBtnMaxView;
	private SeekBar mSeekBar;
	private int mIndex;

	private int mSeekBarHeight;
	/**
	 * Control bar height in dp. The pixel value rounds to nearest: at density 1.5, 30 * 1.5 + 0.5
	 * = 45.5 gives 45 px.
	 */
	private static int SEEKBAR_HEIGHT = 30;

	private ContentViewActivity mActivity;

	// Status values passed to VideoMountActionListener.changeStatus
	public static final int VIDEO_MAX = 1006;
	public static final int VIDEO_DEFAULT = 1007;

	private List<String> fileNames;
	private long tid;
	/**
	 * Set only at the end of configureVideoView, so the container's onDraw skips its child until
	 * the view tree is complete.
	 */
	private boolean isConfigured;
	/**
	 * Set only by onPrepared. Cleared by startStep2, by stopVideo and after too many errors;
	 * pauseAfterStartVideo reads it to choose between start() and prepare().
	 */
	private boolean isPrepared;
	private int errorCount;
	/**
	 * Bound to the looper of the thread that builds this object, so the ticker's player and view
	 * work runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Chooses which kind of other page videos are stopped before playing, and which play icon
	 * addVideoIcon uses.
	 */
	private boolean isChangeVideo = false;
	/**
	 * Limits the restart for a frameless video to once; only stopVideo resets it.
	 */
	private int retryCount = 0;

	/**
	 * Id returned by insertContentObjectLog, or passed in through the three-argument start; -1
	 * until a play is logged.
	 */
	private int objectLogId = -1;
	public int readingLogId = -1;
	/**
	 * Milliseconds of forward playback counted by the ticker since the last start, written to the
	 * log by pauseVideo and stopVideo.
	 */
	private int actionTime = 0;
	private Long contentId;
	private Long objectId;
	private Integer pageNumber;
	private PageObjectJSON pageObject;

	/**
	 * Read from preferences in the constructor. It sets the player's looping and decides whether
	 * completion stops the video.
	 */
	private boolean repeatable;


	/**
	 * Reads the page number and object id from pageObject, so pageObject and its action info must
	 * not be null.
	 */
	public VideoMountAction(ContentViewActivity activity, Long contentId, PageObjectJSON pageObject, RelativeLayout contentPageView, int readingLogId) {

		this.pageObject = pageObject;
		this.contentId = contentId;
		this.pageNumber = pageObject.getPageNumber();
		this.objectId = pageObject.getActionInfo().getObjectId();
		this.readingLogId = readingLogId;
		this.mActivity = activity;
		this.mContentPageView = contentPageView;
		this.meetingManager = MeetingManager.getInstance();
		this.repeatable = PreferenceUtil.get(this.mActivity,	"repeatablePlay",
				mActivity.getResources().getBoolean(R.bool.repeat_default));

	}

	/**
	 * Builds mLayoutMain as a vertical stack: the w by h surface container over a control bar
	 * mSeekBarHeight tall. It adds the stack to the page at margin (x, y) and wires the bar's
	 * controls. Both the video surface and the bar start hidden.
	 */
	public void configureVideoView(int x, int y, int w, int h, float scale, String path) {
		mVideofile = path;
		mX = x;
		mY = y;
		mW = w;
		mH = h;

		// Height of the control bar in pixels
		float density = mActivity.getResources().getDisplayMetrics().density;
		mSeekBarHeight = (int) (SEEKBAR_HEIGHT * density + 0.5f);

		isMax = false;

		// Main layout holding the video surface and the control bar
		mLayoutMain = new LinearLayout(mActivity);
		mLayoutMain.setBackgroundColor(Color.TRANSPARENT);
		mLayoutMain.setOrientation(LinearLayout.VERTICAL);

		// SurfaceView container; a tap toggles the control bar
		mSurfaceViewLayout = new LinearLayout(mActivity) {
			private long prevTime;

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				Logger.d(TAG, "dispatchTouchEvent mMaxViewFlg=" + isMax + " ev=" + ev);
				// A touch within 300 ms of the last handled one is swallowed, so a burst of events
				// from one tap does not show and then hide the bar. Every touch is consumed, so
				// the surface itself never receives one.
				if (System.currentTimeMillis() - prevTime < 300)
					return true;
				prevTime = System.currentTimeMillis();
				if (controlLayout.getVisibility() == View.VISIBLE) {
					controlLayout.setVisibility(View.INVISIBLE);
				} else {
					controlLayout.setVisibility(View.VISIBLE);
					// The main layout and then the bar are raised so the bar draws above sibling
					// views on the page.
					mLayoutMain.bringToFront();
					controlLayout.bringToFront();
				}
				return true;
			}

			@Override
			public void onDraw(Canvas canvas){
				super.onDraw(canvas);
				if(!isConfigured){
					return;
				}
				((ActionSurfaceView)getChildAt(0)).doDraw(canvas);
			}

		};
		mSurfaceViewLayout.setOrientation(LinearLayout.VERTICAL);
		mSurfaceViewLayout.setBackgroundColor(Color.TRANSPARENT);
		surfaceView = new ActionSurfaceView(this.mActivity);
		surfaceView.setOriginalSize(w, h, y, x);
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		mSurfaceViewLayout.addView(surfaceView, lp);
		mHolder = surfaceView.getHolder();


		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(w, h);
		mLayoutMain.addView(mSurfaceViewLayout, flp);

		// Control bar
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlLayout = (RelativeLayout) inflater.inflate(R.layout.videoview_emb, null);
		controlLayout.setBackgroundColor(Color.parseColor("#8025120C"));
		// Play button
		mImgBtnPlay = (ImageButton) controlLayout.findViewById(R.id.btnPlay);
		// SeekBar
		mSeekBar = (SeekBar) controlLayout.findViewById(R.id.mVideoSeekBar);
		// The seek bar is hidden for videos narrower than 120 dp, e.g. under 240 px at density 2.
		if(w < 120 * density) {
			mSeekBar.setVisibility(View.INVISIBLE);
		}
		// Full screen toggle button
		mImgBtnMaxView = (ImageButton) controlLayout.findViewById(R.id.btnZoom);
		LinearLayout.LayoutParams flp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mSeekBarHeight);
		mLayoutMain.addView(controlLayout, flp3);
		controlLayout.setVisibility(View.INVISIBLE);

		surfaceView.setVisibility(View.INVISIBLE);

		// Place the main layout at the video position on the page
		RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(w, h + mSeekBarHeight);
		flp2.setMargins(x, y, 0, 0);
		// The height is h plus the bar, so the bar sits directly below the video inside the page.
		mContentPageView.addView(mLayoutMain, flp2);

		mCurrentPosition = 0;
		mSeekBar.setProgress(mCurrentPosition);
		// setSeekBarListener must be called before the user first drags the bar, because the start
		// and stop callbacks call it without a null check.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarListener.onStopTrackingTouch();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBarListener.onStartTrackingTouch();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek and broadcast. The ticker's own setProgress calls pass
				// fromUser false, so they do not re-seek every 200 ms. playTime is in whole
				// seconds, e.g. progress 65400 sends 65.
				if (fromUser) {
					seekTo(progress);
					if(meetingManager.isSendable()){
						JSONObject object = new JSONObject();
						object.put("type", isPlaying(mediaPlayer) ? "START" : "PAUSE");
						object.put("playTime", progress / 1000);
						meetingManager.sendWs("movieAction", contentId, pageNumber, objectId, object);
					}
				}
			}
		});

		// Play/pause toggle
		mImgBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlaying returns false for a released player, so a tap after a stop goes to
				// pauseAfterStartVideo.
				if (isPlaying(mediaPlayer)) {
					pauseVideo();
				} else {
					pauseAfterStartVideo();
				}
			}
		});

		// Full screen / default size toggle
		mImgBtnMaxView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isMax flips before anything is sent, so the message and changeStatus carry the
				// new state. setActionListener must have been called first.
				isMax = !isMax;
				if(meetingManager.isSendable()){
					JSONObject object = new JSONObject();
					object.put("isFullScreen", isMax);
					meetingManager.sendWs("movieAction", contentId, pageNumber, objectId, object);
				}
				if (isMax) {
					actionListener.changeStatus(mIndex, mVideofile, VIDEO_MAX);
					showMax();
				} else {
					actionListener.changeStatus(mIndex, mVideofile, VIDEO_DEFAULT);
					showDefault();
				}
			}

		});

		isConfigured = true;
	}

	/**
	 * Covers the video rectangle (mX, mY, mW, mH) with a bordered layout holding the play icon, so
	 * configureVideoView must run first. deg must parse as an int or parseInt throws
	 * NumberFormatException; the activity turns it into the icon's placement.
	 */
	public void addVideoIcon(float density, String deg) {
		RelativeLayout.LayoutParams rlp;
		mIconLayout = new RelativeLayout(mActivity);
		mIconLayout.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.border));
		mIconLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				videoOnClick(mContentPageView);
			}
		});

		ImageButton img = new ImageButton(mActivity);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoOnClick(mContentPageView);
			}

		});
		img.setBackgroundColor(Color.TRANSPARENT);
		if (isChangeVideo) {
			img.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_play));
		} else {
			// The icon bitmap is 196 dp square, e.g. 294 px at density 1.5. It is skipped when the
			// size works out to 0 or less.
			int videoIconSize = (int) (196 * density);
			if (videoIconSize > 0) {
				Bitmap b = BitmapUtil.getResizedBitmapResource(mActivity.getResources(), R.drawable.play, videoIconSize, videoIconSize, Bitmap.Config.RGB_565, false);
				img.setImageDrawable(new BitmapDrawable(mActivity.getResources(), b));
			}
		}
		img.setScaleType(ImageView.ScaleType.MATRIX);

		rlp = mActivity.createIconPosition(Integer.parseInt(deg));
		mIconLayout.addView(img, rlp);

		rlp = new RelativeLayout.LayoutParams(mW, mH);
		rlp.setMargins(mX, mY, 0, 0);
		mContentPageView.addView(mIconLayout, rlp);
	}

	/**
	 * Starts the video from 0 after logging a new object-log row and stopping any running ticker.
	 * It is ignored while collaboration is connected or the page is zooming.
	 */
	private void videoOnClick(RelativeLayout contentPageView){
		// Disabled while collaborating
		if (mActivity.isCollaborationConnected()) {
			return;
		}

		// Ignore taps while the page is zooming
		if (((ZoomRelativeLayout) contentPageView).isZooming())
			return;
		if(meetingManager.isSendable()){
			meetingManager.sendWs("action", contentId, pageNumber, objectId, null);
		}
		objectLogId = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);
		mImgBtnPlay.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_pause));
		try {
			// Before the first playback mExecutor is null, and the catch absorbs the resulting
			// exception.
			mExecutor.shutdownNow();
		} catch (Exception e1) {
			// executor may not exist yet
		}
		controlLayout.setVisibility(View.INVISIBLE);
		start(mVideofile, 0);
	}

	/**
	 * Starts playback of the given file.
	 */
	synchronized public void start(String filepath, final int msSeek) {
		Logger.d(TAG, "==============Video START============= " + filepath + "(" + msSeek + ")");

		actionTime = 0;
		if (StringUtil.isNullOrEmpty(filepath)) { return; }
		startStep1();
		startStep2(filepath,msSeek);
	}

	/**
	 * The given log id is stored only after startStep1. Any stopVideo there therefore writes the
	 * time played so far under the previous objectLogId, and the new id takes effect only after
	 * that.
	 */
	synchronized public void start(String filepath, final int msSeek, int objectLogId) {
		Logger.d(TAG, "==============Video START============= " + filepath + "(" + msSeek + ")");

		if (StringUtil.isNullOrEmpty(filepath)) { return; }
		startStep1();
		this.objectLogId = objectLogId;
		actionTime = 0;
		startStep2(filepath, msSeek);
	}

	/**
	 * Asks the activity to stop the page's mount and change videos, passing this index for its own
	 * kind. It then stops this object's ticker so an old task cannot read the player that is about
	 * to be replaced.
	 */
	private void startStep1() {
		// Stop other videos playing on the current page
		if (isChangeVideo) {
			mActivity.stopCurrentPageMountVideo(null, false);
			mActivity.stopCurrentPageChangeVideo(mIndex, false);
			if (mediaPlayer != null && isPlaying(mediaPlayer)) { stopVideo(false); }
		} else {
			mActivity.stopCurrentPageMountVideo(mIndex, false);
			mActivity.stopCurrentPageChangeVideo(null, false);
		}

		if(mExecutor!=null){mExecutor.shutdownNow();}
	}

	/**
	 * Always releases the previous player and builds a fresh one, wiring listeners before
	 * preparing. Playback itself begins in onPrepared, not here.
	 */
	private void startStep2(String filepath, final int msSeek) {
		isPrepared = false;
		mVideofile = filepath;
		surfaceView.setVisibility(View.VISIBLE);
		mLayoutMain.bringToFront();

		releaseNoThrow();

		mediaPlayer = new MediaPlayer();
		addPlayerListener();

		errorCount = 0;

		try {
			mediaPlayer.reset();
			mHolder = surfaceView.getHolder();
			mediaPlayer.setDisplay(mHolder);

			FileInputStream is = null;
			try {
				is = new FileInputStream(mVideofile);
				try {
					RuntimeUtil.exec("chmod 754 " + mVideofile);
				} catch (IOException e) {
					Logger.e(TAG, "chmod error. " + mVideofile, e);
				}
				// The player is given the stream's descriptor, and the stream can be closed once
				// setDataSource returns.
				mediaPlayer.setDataSource(is.getFD());
			} finally {
				if(is!=null){is.close();}
			}

			mediaPlayer.setLooping(repeatable);
			mSeekBar.setProgress(msSeek);
			mediaPlayer.prepare();
		} catch (Exception e) {
			Logger.e(TAG, "ReStart error ", e);
			ABVToastUtil.showMakeText(mActivity, "Video Start Error", Toast.LENGTH_LONG);
			releaseNoThrow();
		}
	}

    /**
     * Release errors are only logged. The field keeps the released instance, which is why
     * isPlaying catches IllegalStateException.
     */
    protected void releaseNoThrow()
    {
        try
    	{
	        if ( mediaPlayer != null )
	            mediaPlayer.release();
    	}
    	catch(Exception e)
    	{
    		Logger.e(TAG, "mediaPlayer.release error. " + e.toString());
    	}
        if ( mExecutor != null )
            mExecutor.shutdownNow();
    }


	/**
	 * A released or uninitialized player throws IllegalStateException from isPlaying, and this
	 * method treats that as not playing.
	 */
	private boolean isPlaying(MediaPlayer mp) {
		try {
			return mp.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private void addPlayerListener() {
		// On error the icon replaces the video. Returning false makes MediaPlayer also call the
		// completion listener.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				Logger.e(TAG, "mediaPlayer setOnError arg1=" + arg1 + " arg2=" + arg2);

				try {
					mExecutor.shutdownNow();
				} catch (Exception e1) {
					// executor may not exist yet
				}
				surfaceView.setVisibility(View.INVISIBLE);
				mIconLayout.setVisibility(View.VISIBLE);
				mLayoutMain.setVisibility(View.INVISIBLE);
				errorCount++;
				// Only after the 11th error since the last startStep2 is the player released and
				// the fatal-error toast shown; then the count starts again.
				if (errorCount > 10) {
					releaseNoThrow();
					ABVToastUtil.showMakeText(
							mActivity,
							mActivity.getString(R.string.MOVIE_FATAL_ERROR),
							Toast.LENGTH_LONG
					);
					errorCount = 0;
					isPrepared = false;
				}
				return false;
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.v(TAG, "mediaPlayer onPrepared w=%s h=%s",mp.getVideoWidth(),mp.getVideoHeight());
				isPrepared = true;
				// Progress values are player positions in milliseconds because the maximum is the
				// duration in ms.
				mSeekBar.setMax(mediaPlayer.getDuration());
				videoStart();
			}

			private void videoStart() {
				mImgBtnPlay.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_pause));

				mActivity.stopSound();

				mIconLayout.setVisibility(View.INVISIBLE);
				mLayoutMain.setVisibility(View.VISIBLE);

				surfaceView.setVisibility(View.VISIBLE);
				controlLayout.bringToFront();
				mLayoutMain.bringToFront();

				// Block touches on the icon while playing
				mIconLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				mediaPlayer.start();
				// The ticker first runs 200 ms after playback starts.
				runExecutor();
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When repeat is off, completion stops the video, resumes page background sound
				// and leaves full screen.
				try{
					mp.release();
				}catch(Exception e){
					Logger.e(TAG, e);
				}
				Logger.d(TAG, "mediaPlayer onCompletion repeatable="+repeatable);
				if(!repeatable) {
					stopVideo();
					mActivity.playPageBGMSound();
					if (isMax)
						showDefault();
				}
			}
		});

	}

	/**
	 * Resumes playback and restarts the ticker; it does nothing when no player exists yet. If
	 * prepare() throws, it falls back to a full start from position 0.
	 */
	public void pauseAfterStartVideo() {
		Logger.d(TAG, "==============Video PAUSE&START=============isPrepared=" + isPrepared);
		if(mediaPlayer == null){
			return;
		}
		if(meetingManager.isSendable()){
			JSONObject object = new JSONObject();
			object.put("type", "START");
			object.put("playTime", mCurrentPosition / 1000);
			meetingManager.sendWs("movieAction", contentId, pageNumber, objectId, object);
		}

		mImgBtnPlay.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_pause));

		mActivity.stopSound();

		mIconLayout.setVisibility(View.INVISIBLE);
		mLayoutMain.setVisibility(View.VISIBLE);

		surfaceView.setVisibility(View.VISIBLE);

		if(isPrepared){
			mediaPlayer.start();
		}else{
			try {
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				Logger.e(TAG, "prepare failed", e);
				start(mVideofile, 0);
				return;
			} catch (IOException e) {
				Logger.e(TAG, "prepare failed", e);
				start(mVideofile, 0);
				return;
			}
		}
		runExecutor();
	}

	public void pauseVideo() {
		if(meetingManager.isSendable()){
			JSONObject object = new JSONObject();
			object.put("type", "PAUSE");
			object.put("playTime", mCurrentPosition / 1000);
			meetingManager.sendWs("movieAction", contentId, pageNumber, objectId, object);
		}
		// isShutdown is checked before shutdownNow, so a second pause or stop does not write the
		// same play time again.
		if (mExecutor != null) {
			boolean isShutDown = mExecutor.isShutdown();
			mExecutor.shutdownNow();
			if (!isShutDown) {
				// Record the played time
				ContentLogUtil.getInstance().updateActionTime(contentId, objectLogId, actionTime);
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mActivity.playPageBGMSound();
		}

		mImgBtnPlay.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_play));
	}

	public void stopVideo() {
		stopVideo(true);
	}

	/**
	 * With flagEnableIcon false the video views stay as they are. The player is stopped and
	 * released only if it is currently playing.
	 */
	public void stopVideo(boolean flagEnableIcon) {
		retryCount = 0;
		isPrepared = false;
		if (mExecutor != null) {
			boolean isShutDown = mExecutor.isShutdown();
			mExecutor.shutdownNow();
			if (!isShutDown) {
				// Record the played time
				ContentLogUtil.getInstance().updateActionTime(contentId, objectLogId, actionTime);
			}
		}

		try {
			if (mediaPlayer != null && isPlaying(mediaPlayer)) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			Logger.e(TAG, "stop failed.", e);
		}

		if (flagEnableIcon) {
			surfaceView.setVisibility(View.INVISIBLE);
			mIconLayout.setVisibility(View.VISIBLE);
			mLayoutMain.setVisibility(View.INVISIBLE);

			mImgBtnPlay.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_media_play));

			mIconLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}

		try {
			RuntimeUtil.exec("chmod 750 " + mVideofile);
		} catch (IOException e) {
			Logger.e(TAG, "chmod error. " + mVideofile, e);
		}
	}

	/**
	 * Each call makes a new single-thread scheduler. Its 200 ms ticks only post work to mHandler,
	 * so the player and views are touched on the handler's thread.
	 */
	private void runExecutor() {
		mExecutor = Executors.newSingleThreadScheduledExecutor();
		mExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						try {
							// Only forward movement counts. From 4000 to 4200 adds 200, while a
							// backward seek adds nothing. seekTo moves the baseline, so seek jumps
							// are not counted either.
							if (mediaPlayer.getCurrentPosition() - mCurrentPosition > 0) {
								actionTime += mediaPlayer.getCurrentPosition() - mCurrentPosition;
							}
							mCurrentPosition = mediaPlayer.getCurrentPosition();
							mSeekBar.setProgress(mCurrentPosition);
							// Restart once if no video frame is shown
							if (mediaPlayer.getVideoHeight() == 0 && retryCount == 0) {
								retryCount++;
								start(mVideofile, 0);
							}

						} catch (Exception ignore) {
							Logger.e(TAG, "mExecutor error." + ignore.toString());
						}
					}
				});
			}
		}, 200, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * progress is in milliseconds and also becomes the ticker's baseline. The player must exist.
	 */
	public void seekTo(int progress) {
		mCurrentPosition = progress;
		mediaPlayer.seekTo(mCurrentPosition);
	}

	/**
	 * Shows the video in full screen, keeping its aspect ratio.
	 */
	public void showMax() {
		isMax = true;
		Point size = DisplayUtil.getDisplaySize(mActivity);
		int sizeX = size.x;
		int sizeY = size.y;

		// Leave room for the control bar below the video
		float density = mActivity.getResources().getDisplayMetrics().density;
		int mSeekBarHeight = (int) (SEEKBAR_HEIGHT * density + 0.5f);

		int sy = sizeY - mSeekBarHeight;
		if (Build.VERSION.SDK_INT == 12 || Build.VERSION.SDK_INT == 11) {
			sy -= 48;
		}

		int w;
		int h;
		// Landscape videos fill the width first and portrait videos fill the height first; each
		// falls back to the other side if it overflows.
		if (mW > mH) {
			h = (int) (mH * (float) sizeX / mW);
			if (h > sy) {
				h = sy;
				w = (int) (mW * (float) h / mH);
			} else {
				w = sizeX;
			}
		} else {
			w = (int) (mW * (float) sy / mH);
			if (w > sizeX) {
				w = sizeX;
				h = (int) (mH * (float) w / mW);
			} else {
				h = sy;
			}
		}
		int mVideoX = (sizeX - w) / 2;
		int mVideoY = (sy - h) / 2;

		surfaceView.setMaxView(true, w, h, mVideoX, mVideoY);

		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(sizeX, sy);
		mSurfaceViewLayout.setLayoutParams(flp);
		mSurfaceViewLayout.refreshDrawableState();

		// In full screen the main layout drops its margins and covers the whole display on a black
		// background.
		RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(sizeX, sizeY);
		mLayoutMain.setLayoutParams(flp2);
		mLayoutMain.setBackgroundColor(Color.parseColor("#FF000000"));

		mLayoutMain.bringToFront();
		mSeekBar.setVisibility(View.VISIBLE);
		mImgBtnMaxView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_menu_zoom_out));

		surfaceView.invalidate();
	}

	/**
	 * Restores the video to its original position and size on the page.
	 */
	public void showDefault() {
		isMax = false;
		surfaceView.setMaxView(false, 0, 0, 0, 0);

		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(mW, mH);
		mSurfaceViewLayout.setLayoutParams(flp);
		mSurfaceViewLayout.refreshDrawableState();

		// Height of the control bar in pixels
		float density = mActivity.getResources().getDisplayMetrics().density;
		int mSeekBarHeight = (int) (SEEKBAR_HEIGHT * density + 0.5f);

		RelativeLayout.LayoutParams flp2 = new RelativeLayout.LayoutParams(mW, mH + mSeekBarHeight);
		flp2.setMargins(mX, mY, 0, 0);
		mLayoutMain.setLayoutParams(flp2);
		mLayoutMain.setBackgroundColor(Color.TRANSPARENT);

		if (isChangeVideo) {
			mActivity.stopCurrentPageMountVideo(null, false);
			mActivity.stopCurrentPageChangeVideo(mIndex, false);
		} else {
			mActivity.stopCurrentPageMountVideo(mIndex, false);
			mActivity.stopCurrentPageChangeVideo(null, false);
		}

		// Hide the SeekBar when the video is too narrow
		if(mW < 120*density){
			mSeekBar.setVisibility(View.INVISIBLE);
		}

		mImgBtnMaxView.setImageDrawable(mActivity.getResources().getDrawable(android.R.drawable.ic_menu_zoom));
	}

	/**
	 * Resets only the surface's own size; the containers keep their current layout.
	 */
	public void setDefaultPosition() {
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(mW, mH);
		surfaceView.setLayoutParams(flp);
	}

	public void setActionListener(VideoMountActionListener l) {
		actionListener = l;
	}

	public void setSeekBarListener(SeekBarTouchListener l) {
		seekBarListener = l;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
	public int getIndex() {
		return mIndex;
	}

	/**
	 * getFileName throws if this list is unset or the index is out of range.
	 */
	public void setFileNames(List<String> currentPageMountVideoNames) {
		fileNames = currentPageMountVideoNames;
	}
	public String getFileName(int index) {
		return fileNames.get(index);
	}

	public void setID(long tid2) {
		tid = tid2;
	}
	public long getID() {
		return tid;
	}

	public void setSurfaceVisibility(int visibility) {
		surfaceView.setVisibility(visibility);
	}
	public int getSurfaceVisibility() {
		return surfaceView.getVisibility();
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public Long getObjectId() {
		return objectId;
	}
	public boolean isPrepared(){
		return isPrepared;
	}
	public String getVideoFile() {
		return mVideofile;
	}
	public boolean isChangeVideo() {
		return isChangeVideo;
	}
	public void setChangeVideo(boolean isChangeVideo) {
		this.isChangeVideo = isChangeVideo;
	}

	/**
	 * Receives VIDEO_MAX or VIDEO_DEFAULT after the full-screen button is tapped.
	 */
	public interface VideoMountActionListener {
		public void changeStatus(int currentIndex, String videoFile, int status);
	}

	/**
	 * Receives the seek bar's drag start and stop. It must be set before the user drags.
	 */
	public interface SeekBarTouchListener {
		public void onStartTrackingTouch();
		public void onStopTrackingTouch();
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

}
