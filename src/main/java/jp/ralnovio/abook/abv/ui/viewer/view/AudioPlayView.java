/*
 * Plays a local audio file in a full view, starting playback as soon as it is constructed, and
 * shows a waveform visualizer, title, file size and elapsed and total time. Play/pause, a seek bar
 * and ±10-second buttons control the MediaPlayer. Once it is prepared, a scheduled executor polls
 * the position every 500 ms and posts UI updates through a Handler. pause, restart and jump also
 * send an "audioAction" message through MeetingManager when it can send. close() releases the
 * player and visualizer, changes the file mode again and finishes the hosting Activity, so the
 * Context must be an Activity.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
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

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class AudioPlayView extends RelativeLayout {
	private static final String TAG = "AudioPlayView";
	/**
	 * Skip step for the backward and forward buttons, in milliseconds.
	 */
	private static final int FW_BW_MSEC = 10000;
	private Visualizer mVisualizer;
	private VisualizerView mVisualizerView;
	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekBar;
	private ImageButton mBtnPlay;
	private ImageButton imgBtnBack;
	private String mAudiofile;
	private RelativeLayout controlLayout;
	private TextView txtCurrentTime;
	private Handler mHandler = new Handler();
	private ScheduledExecutorService mExecutor;
	/**
	 * Last known position in ms, set by the poll and by jump; the skip buttons compute from it, so
	 * it can lag by up to one poll interval.
	 */
	private int mCurrentPosition;
	private boolean isMobile;
	private boolean repeatable;
	
	//再生時エラー
	protected boolean mPlayErrorFlg;
	
	// 再生時間
	private int duration;
	
	private MeetingManager meetingManager = MeetingManager.getInstance();
	private Long contentId;
	
	public AudioPlayView(Context context) {
		super(context);
	}
	
	public AudioPlayView(Context context, String audiofile, String title, Long contentId, boolean isMobile) {
		super(context);
		this.mAudiofile = audiofile;
		this.contentId = contentId;
		this.isMobile = isMobile;

		controlLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		         .inflate(R.layout.audioview, this);
		
		// With no title the title and size row is hidden.
		if(StringUtil.isNullOrEmpty(title)){
			LinearLayout lLayout = (LinearLayout) controlLayout.findViewById(R.id.linear1);
			lLayout.setVisibility(View.GONE);
		}else{
			TextView txtTitle = (TextView) controlLayout.findViewById(R.id.txtTitle);
			txtTitle.setText(title);
			
			TextView txtFileSize = (TextView) controlLayout.findViewById(R.id.txtFileSize);
			txtFileSize.setText(FileUtil.formatByte2(FileUtil.getFileSize(audiofile)));
		}

		txtCurrentTime = (TextView) controlLayout.findViewById(R.id.txtCurrentTime);
		txtCurrentTime.setText("00:00:00");
		
		// File modes are changed before MediaPlayer opens the file.
		changePermission(audiofile);
		
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(this.getContext(), Uri.parse("file://" + audiofile));
		}

		Logger.d(TAG, "MediaPlayer audio session ID: " + mMediaPlayer.getAudioSessionId());
		
		// Looping preference, defaulting to a boolean resource.
		repeatable = PreferenceUtil.get(getContext(), 
				"repeatablePlay", 
				getContext().getResources().getBoolean(R.bool.repeat_default));
		
		// The visualizer is attached to the player's audio session before playback starts.
		setupVisualizerFxAndUI();
		mVisualizer.setEnabled(true);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				mVisualizer.setEnabled(false);
			}
		});
		mMediaPlayer.start();
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPlayErrorFlg = true;
				Logger.e(TAG, "Error Path: " + mAudiofile);
				// Returning false makes MediaPlayer call the completion listener next, where the
				// flag stops the loop.
				return false;
			}
		});

		//初期化
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					// 再生時間
					duration = mMediaPlayer.getDuration();
					
					mSeekBar.setMax(duration);
					TextView txtTotalTime = (TextView) controlLayout.findViewById(R.id.txtTotalTime);
					txtTotalTime.setText(DateTimeUtil.toTimeFormat(duration));
					
					initAudioStart();
				} catch (Exception e) {
					Logger.e(TAG, "Audio Start Error: " + e.getMessage());
					ABVToastUtil.showMakeText(getContext(), "Audio Start Error", Toast.LENGTH_LONG);
				}
			}
		});
		
		// リピート チェック
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After an error or with looping off, only the icon is reset; otherwise playback
				// restarts from 0.
				if(mPlayErrorFlg || !repeatable){
					mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
				}else{
					try {
						mp.seekTo(0);
						mp.start();
					} catch (Exception e) {
						Logger.e(TAG, "Audio Start Error: " + e.getMessage());
						ABVToastUtil.showMakeText(getContext(), "Audio Start Error", Toast.LENGTH_LONG);
					}
				}
			}
		});
		
		mSeekBar = (SeekBar) findViewById(R.id.mVideoSeekBar);
 		mCurrentPosition = 0;
		mSeekBar.setProgress(mCurrentPosition);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; setProgress calls from the poll and from jump do not seek
				// again.
				if (fromUser) {
					jump(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mBtnPlay = (ImageButton) controlLayout.findViewById(R.id.btnPlay);
		mBtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaPlayer.isPlaying()) {
					mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
					pause();
				} else {
					mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
					restart();
				}
			}
		});

		final ImageButton btnBackward = (ImageButton) controlLayout.findViewById(R.id.btnBackward);
		btnBackward.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Logger.v(TAG, "btnBackward onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnBackward.setImageDrawable(getResources().getDrawable(R.drawable.btn_backward_over));
					int playingTime = mCurrentPosition - FW_BW_MSEC;
					// Clamped at the start: at 7000 ms, 7000 − 10000 = −3000 becomes 0.
					playingTime = playingTime < 0 ? 0 : playingTime;
					jump(playingTime);
				} else{
					btnBackward.setImageDrawable(getResources().getDrawable(R.drawable.btn_backward));
				}
				// Returning false lets the button's own touch handling run, so later events reach
				// the else branch and restore the icon.
				return false;
			}
		});

		final ImageButton btnForward = (ImageButton) controlLayout.findViewById(R.id.btnForward);
		btnForward.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Logger.v(TAG, "btnForward onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_forward_over));
					int playingTime = mCurrentPosition + FW_BW_MSEC;
					// Clamped at the end: at 55000 ms of 60000, 65000 becomes 60000; before
					// preparation duration is 0, so this jumps to 0.
					playingTime = playingTime > duration ? duration : playingTime;
					jump(playingTime);
				} else{
					btnForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_forward));
				}
				return false;
			}
		});
		
		imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
		imgBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		Point dispalySize = DisplayUtil.getDisplaySize(getContext());
		
		float density = getResources().getDisplayMetrics().density;
		
		Logger.v(TAG, "displayWidth=%s displayHeight=%s density=%s", dispalySize.x, dispalySize.y, density);
		
		Configuration config = this.getContext().getResources().getConfiguration();
	
		LinearLayout linearSeek = (LinearLayout) controlLayout.findViewById(R.id.linearSeek);
		LinearLayout.LayoutParams params = null;
		
		// Tablets in landscape use a fixed 500dp seek row; other cases fill the width.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !isMobile) {
			params = new LinearLayout.LayoutParams(
				(int) (500 * density), ViewGroup.LayoutParams.WRAP_CONTENT
			);
		} else {
			params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
			);
		}
		// The left margin is raw pixels, while the top and right margins are scaled by density.
		params.setMargins(20, (int)(28 * density), (int)(10 * density), 0);
		linearSeek.setLayoutParams(params);

		ImageButton btnBackward = (ImageButton) controlLayout.findViewById(R.id.btnBackward);
		ImageButton btnForward = (ImageButton) controlLayout.findViewById(R.id.btnForward);
		// スマートフォンで縦の場合のみボタンを非表示にする
		if (isMobile && dispalySize.x < dispalySize.y) {
			btnBackward.setVisibility(View.GONE);
			btnForward.setVisibility(View.GONE);
		} else {
			btnBackward.setVisibility(View.VISIBLE);
			btnForward.setVisibility(View.VISIBLE);
		}
		
		postInvalidate();
	}

	private void changePermission(String audiofile) {
		// Protected content gets mode 754 on the file only.
		if (ABVEnvironment.getInstance().isContentProtected) {
			try {
				RuntimeUtil.exec("chmod 754 " + audiofile);
			} catch (IOException e) {
				Logger.e(TAG, "chmod error. " + audiofile, e);
			}
		} else {
			try {
				// Unprotected content gets 604 on the file and 701, which is execute-only for
				// others, on each of the four parent directories above it.
				RuntimeUtil.exec("chmod 604 " + audiofile);

				String dirPath = audiofile;
				for (int i = 0; i < 4; i++) {
					dirPath = FileUtil.getParentPath(dirPath);
					RuntimeUtil.exec("chmod 701 " + dirPath);
				}
			} catch (IOException e) {
				Logger.e(TAG, "chmod error. " + audiofile, e);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			// The back key closes the player and finishes the Activity.
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void setupVisualizerFxAndUI() {
		mVisualizerView = (VisualizerView) controlLayout.findViewById(R.id.visualizer);
		mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
		// Uses the largest capture size and half the maximum rate, with waveform capture only (FFT
		// off).
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mVisualizerView.updateVisualizer(bytes);
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	public synchronized void close() {
		// stop() runs first so the player and visualizer are released before the file mode is
		// changed to 750.
		stop();
		try {
			RuntimeUtil.exec("chmod 750 " + mAudiofile);
		} catch (IOException e) {
			Logger.e(TAG, "chmod error. " + mAudiofile, e);
		}
		((Activity) getContext()).finish();
	}

	private void initAudioStart() {
		mMediaPlayer.start();

		mExecutor = Executors.newSingleThreadScheduledExecutor();
		// The first poll runs 500 ms after start and then every 500 ms.
		mExecutor.scheduleAtFixedRate(
			new Runnable() {
				public void run() {
					// Work is posted to the Handler because views are changed only on the thread
					// that created the view.
					mHandler.post(new Runnable() {
						public void run() {
							try {
								// If the read throws, including after stop() nulls the player, the
								// previous position is kept.
								mCurrentPosition = mMediaPlayer.getCurrentPosition();
							} catch (Exception e) {
							}
							mSeekBar.setProgress(mCurrentPosition);
							txtCurrentTime.setText(DateTimeUtil.toTimeFormat(mCurrentPosition));
						}
					});
				}
			},
			500, 500, TimeUnit.MILLISECONDS
		);
	}

	public void pause() {
		// The meeting message is sent before the local player is paused.
		if (meetingManager.isSendable()) {
			JSONObject param = new JSONObject();
			param.put("type", "PAUSE");
			meetingManager.sendWs("audioAction", contentId, 0, null, param);
		}
		
		mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void restart() {
		if (meetingManager.isSendable()) {
			JSONObject param = new JSONObject();
			param.put("type", "START");
			meetingManager.sendWs("audioAction", contentId, 0, null, param);
		}
		
		mBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
		mMediaPlayer.start();
	}

	public void stop() {
		if (mMediaPlayer != null) {
			// The visualizer is released before the player whose session it is attached to.
			mVisualizer.release();
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			// Nulling the player makes a second stop() skip this block.
			mMediaPlayer = null;
		}

		if(mExecutor != null){
			// shutdownNow stops further position polls.
			mExecutor.shutdownNow();
		}
	}

	public void jump(int jumpTime) {
		mCurrentPosition = jumpTime;
		// seekTo takes milliseconds.
		mMediaPlayer.seekTo(mCurrentPosition);
		mSeekBar.setProgress(mCurrentPosition);
		
		if (meetingManager.isSendable()) {
			JSONObject param = new JSONObject();
			// The type reflects whether the player is playing at the moment of the jump.
			param.put("type", mMediaPlayer.isPlaying() ? "START" :"PAUSE");
			// Sent in whole seconds by integer division: 65400 ms gives 65.
			param.put("playTime", jumpTime / 1000);
			meetingManager.sendWs("audioAction", contentId, 0, null, param);
		}
	}
	
	/**
	 * Returns 0 until the player has been prepared.
	 */
	public int getDuration() {
		return duration;
	}
}
