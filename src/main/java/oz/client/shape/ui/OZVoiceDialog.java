/*
 * Builds the recorder panel shown inside a Dialog: a REC label, an image, a time display with an
 * optional progress bar and completion message, and a bottom button row that bottomLayout rebuilds
 * whenever isStart or the stored data changes. Pressing record sets up a MediaRecorder writing to
 * filename and starts an OZVoiceTimeThread, which posts clock updates back to this view until a
 * save or a stop ends it. Saving reads the file into parent through setVoiceData, while stopping
 * discards it. Each rebuild removes the old row, inserts the new one at child position index, and
 * posts refitText so that all buttons share one text size.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZVoiceDialog extends FrameLayout implements DialogInterface {
	/**
	 * Fixed view ids that refitText looks up. BUTTON1_ID marks record or save and BUTTON3_ID marks
	 * close or stop, depending on which row is built.
	 */
	final private static int BUTTON1_ID = 99900001;
	final private static int BUTTON2_ID = 99900002;
	final private static int BUTTON3_ID = 99900003;
	final private static int BUTTON4_ID = 99900004;
	ICVoiceRecorderWnd parent;
	boolean m_isReadOnly;
	/**
	 * Child position of the bottom button row: rec is child 0 and the centred inner layout is
	 * child 1, so the row is inserted at 2.
	 */
	int index;
	MediaRecorder recorder;
	Context m_context;
	Dialog m_dialog;
	/**
	 * True from the start of a recording until save or stop; bottomLayout reads it to choose
	 * between the idle row and the recording row.
	 */
	boolean isStart = false;
	boolean isPause = false;
	/**
	 * Recording target in the temp cache dir, named by construction time in milliseconds; it is
	 * deleted after a save or a stop.
	 */
	String filename;
	OZVoiceTimeThread timeThread = null;
	TextView timeView;
	TextView rec;
	OZVoiceProgressLayoutView mProgressLayout; 
	OZVoiceMessageLayoutView mMessageLayout;
	/**
	 * Limit in seconds taken from parent; 0 or less means no limit and no progress bar.
	 */
	int mRecordTimeLimit;
	LinearLayout m_bottomLayout;
	/**
	 * Default colour of the REC label, captured before anything turns it red, so the idle row can
	 * restore it.
	 */
	int nLastRecColor;
	/**
	 * Static, so playback copies from every dialog instance collect here until clearTempFile
	 * deletes them.
	 */
	static ArrayList tmpFileList = new ArrayList();

	public OZVoiceDialog(Context context, Dialog dialog, final ICVoiceRecorderWnd parent, boolean isReadOnly) {
		super(context);
		index = 2;
		nLastRecColor = 0;
		m_isReadOnly = isReadOnly;
		m_context = context;
		m_dialog = dialog;
		this.parent = parent;
		filename = OZStorage.tmpCacheDir + "/" + System.currentTimeMillis() + ".m4a";
		rec = new TextView(context);
		rec.setText("●REC");
		rec.setTextSize(20);
		rec.setPadding(rec.getPaddingLeft(), (int)(5 * OZStorage.getDensityDPI()), rec.getPaddingRight(), rec.getPaddingBottom());
		nLastRecColor = rec.getCurrentTextColor();
		addView(rec, new FrameLayout.LayoutParams(-2, -2));
		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setGravity(Gravity.CENTER);
		
		ImageView imgv = new ImageView(context);
		// Image load failures are ignored, which leaves an empty ImageView.
		try {
			imgv.setImageDrawable(OZStorage.getDrawable(getResources().getAssets().open(OZStorage.getImagePath("resource/rec@1.5.png"))));
		} catch (Exception e) {
		}
		innerLayout.addView(imgv, new LinearLayout.LayoutParams(-2, -2));
		
		FrameLayout progressInnerLayout = new FrameLayout(getContext());
		LinearLayout progressInnerLayout2 = new LinearLayout(getContext());
		progressInnerLayout2.setOrientation(LinearLayout.VERTICAL);
		progressInnerLayout2.setGravity(Gravity.CENTER);
		timeView = new TextView(context);
		timeView.setVisibility(View.INVISIBLE);
		timeView.setTextSize(50);
		progressInnerLayout2.addView(timeView, new LinearLayout.LayoutParams(-2, -2));
		mProgressLayout = new OZVoiceProgressLayoutView(this, getContext());
		mMessageLayout = new OZVoiceMessageLayoutView(getContext());
		mProgressLayout.setVisibility(View.INVISIBLE);
		mMessageLayout.setVisibility(View.INVISIBLE);
		progressInnerLayout2.addView(mProgressLayout, new LinearLayout.LayoutParams(-1, -2));
		progressInnerLayout.addView(progressInnerLayout2, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
		progressInnerLayout.addView(mMessageLayout, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		innerLayout.addView(progressInnerLayout, new LinearLayout.LayoutParams(-1, -2));
		mRecordTimeLimit = parent.getRecordTimeLimit();
		// Seconds become milliseconds for the bar maximum, so a 90 s limit gives 90000. The mm:ss
		// label rolls over at 60 minutes, so limits of 3600 s or more get the fixed text 60:00.
		long limit_ms = mRecordTimeLimit * 1000;
		mProgressLayout.setMax((int) limit_ms);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("ECT"));
		Date d = new Date(limit_ms);
		mProgressLayout.setProgress(0, mRecordTimeLimit >= 3600 ? "60:00" : sdf.format(d));
		mMessageLayout.setText(OZAndroidResource.getResource("voice.recorder.complete"));
		addView(innerLayout, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
		
		if (m_bottomLayout != null) {
			removeView(m_bottomLayout);
		}
		m_bottomLayout = bottomLayout();		
		addView(m_bottomLayout, index, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		// Posted so that refitText runs after the first layout pass, when the buttons have sizes
		// to fit text against.
		post(new Runnable() {
			@Override
			public void run() {
				refitText();
			}
		});		
	}
	
	/**
	 * Reads the stream to its end in 10000-byte chunks and returns the whole content. Any error
	 * yields null, which saveVoice passes on as the voice data.
	 */
	private byte[] getBytes(InputStream is){
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] byteArray = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int read = 0;
		byte[] buff = new byte[10000];
		try {
			while((read = bis.read(buff)) >= 0 ){
				bos.write(buff, 0, read);
			} 
			bis.close();
			byteArray = bos.toByteArray();
		} catch (Throwable t) {
		}
		return byteArray;
		
	}
	private void removeRecMessage() 
	{
		mMessageLayout.setVisibility(View.INVISIBLE);
	}
	/**
	 * Builds a new row from the current state; callers must remove the previous row and add this
	 * one at index. While recording, the row holds only save and stop.
	 */
	public LinearLayout bottomLayout() {
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		if (!isStart) {
			rec.setTextColor(nLastRecColor);
			Button recButton = new Button(m_context);
			recButton.setText(OZAndroidResource.getResource("voice.recorder.rec"));
			recButton.setSingleLine();
			recButton.setId(BUTTON1_ID);
			recButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled at once so that a second tap cannot start another recorder before
					// the row is replaced.
					v.setClickable(false);
					v.setEnabled(false);
					performRecordBtnClick();
				}
			});
			Button closeButton = new Button(m_context);
			closeButton.setSingleLine();
			closeButton.setId(BUTTON3_ID);
			closeButton.setText(OZAndroidResource.getResource("camera.close"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing is handed to parent with a fresh placeholder object.
					parent.chooseConfirmAction(new Object());
				}
			});

			
			Button dontInputButton = new Button(m_context);
			dontInputButton.setSingleLine();
			dontInputButton.setId(BUTTON2_ID);
			dontInputButton.setText(OZAndroidResource.getResource("sign.pad.reset"));
			dontInputButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					v.setClickable(false);
					v.setEnabled(false);
					performDontInputBtnClick();
				}
			});
			
			Button playButton = new Button(m_context);
			playButton.setSingleLine();
			playButton.setId(BUTTON4_ID);
			playButton.setText(OZAndroidResource.getResource("voice.recorder.play"));
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performPlayBtnClick();
				}
			});
		
			// When data is stored and the dialog is writable, the order is record, close, reset,
			// play.
			if (existRecordData()) {
				
				// Read-only keeps all four slots but hides record and reset, which leaves play and
				// close in their usual places.
				if (m_isReadOnly) {
					layout.addView(recButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(dontInputButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(playButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(closeButton, new LinearLayout.LayoutParams(0, -1, 1));
					recButton.setVisibility(View.INVISIBLE);
					dontInputButton.setVisibility(View.INVISIBLE);
					rec.setVisibility(View.INVISIBLE);
				} else {
					layout.addView(recButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(closeButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(dontInputButton, new LinearLayout.LayoutParams(0, -1, 1));
					layout.addView(playButton, new LinearLayout.LayoutParams(0, -1, 1));
				}
			} else {
				layout.addView(recButton, new LinearLayout.LayoutParams(0, -1, 1));
				layout.addView(closeButton, new LinearLayout.LayoutParams(0, -1, 1));
				// Nothing is stored yet, so reset stays disabled and no play button is offered.
				dontInputButton.setEnabled(false);
				if (m_isReadOnly) {
					recButton.setVisibility(View.INVISIBLE);
					rec.setVisibility(View.INVISIBLE);
				}
				layout.addView(dontInputButton, new LinearLayout.LayoutParams(0, -1, 1));
			}

		} else {
			// A red REC label marks an active recording.
			rec.setTextColor(Color.RED);
			Button saveButton = new Button(m_context);
			saveButton.setSingleLine();
			saveButton.setId(BUTTON1_ID);
			saveButton.setText(OZAndroidResource.getResource("IDC_BUTTON_SAVE"));
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					v.setEnabled(false);
					saveVoice();
				}
			});
			Button stopBtn = new Button(m_context);
			stopBtn.setSingleLine();
			stopBtn.setId(BUTTON3_ID);
			stopBtn.setText(OZAndroidResource.getResource(60015));
			stopBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					v.setEnabled(false);
					performRecordStopBtnClick();
				}
			});
			layout.addView(saveButton, new LinearLayout.LayoutParams(0, -1, 1));
			layout.addView(stopBtn, new LinearLayout.LayoutParams(0, -1, 1));

		}
		return layout;
	}

	@Override
	public void cancel() {
	}

	/**
	 * Deletes every path collected by performPlayBtnClick and starts a fresh list shared by all
	 * instances.
	 */
	public void clearTempFile(){
		if (tmpFileList != null){
			for (int i =0 ; i < tmpFileList.size(); i++){
				new File((String) tmpFileList.get(i)).delete();
			}
			tmpFileList.clear();
			tmpFileList = new ArrayList();
		}		
	}

	@Override
	public void dismiss() {
	}

	/**
	 * Stored data exists whenever parent.m_data is non-null; an empty array still counts.
	 */
	public boolean existRecordData() {
		if (parent.m_data == null) {
			return false;
		}
		return true;
	}

	public boolean isRecording() {
		return isStart;
	}

	/**
	 * cancel and dismiss above do nothing; closing is done here on the wrapped Dialog.
	 */
	public void performCancelBtnClick() {
		m_dialog.dismiss();
	}

	/**
	 * Clears the stored recording in parent and rebuilds the row, which then has no play button
	 * and a disabled reset.
	 */
	public void performDontInputBtnClick() {
		parent.setVoiceData(null);
		parent.postInvalidate();
		if (m_bottomLayout != null) {
			removeView(m_bottomLayout);
		}
		m_bottomLayout = bottomLayout();
		addView(m_bottomLayout, index, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * Writes parent.m_data to a fixed-name backup file and asks another app to open it with
	 * parent.m_mimeType. Each write replaces the previous copy, and its path is added for
	 * clearTempFile.
	 */
	public void performPlayBtnClick() {
		Intent mp3Intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		try {	
			// From Android Q, the copy goes to the app files dir and is shared through a
			// FileProvider whose authority is the package name plus .fileprovider. Earlier
			// versions use a file URI in the temp cache dir.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				File outputFile = new File(getContext().getFilesDir(), "/OZVoiceRecorder_backup.m4a");
				FileOutputStream out = new FileOutputStream(outputFile);
				out.write(parent.m_data);
				out.close();
				tmpFileList.add(outputFile.getAbsolutePath());
				uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", outputFile);
			}
			else{
				String playFile = OZStorage.tmpCacheDir + "/OZVoiceRecorder_backup.m4a";
				File outputFile = new File(playFile);
				FileOutputStream out = new FileOutputStream(outputFile);
				out.write(parent.m_data);
				out.close();
				tmpFileList.add(outputFile.getAbsolutePath());
				uri = Uri.fromFile(outputFile);
			}
			mp3Intent.setDataAndType(uri, parent.m_mimeType);
			mp3Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			getContext().startActivity(mp3Intent);
		} catch (Exception e) {
			Log.e("OZViewer", "Not exists FileProvider or filePaths.xml");
			Toast.makeText(getContext(), OZAndroidResource.getResource("voice.recorder.playerror"), Toast.LENGTH_SHORT).show();
		}

		
	}
	
	
	
	/**
	 * Starts recording only when idle and not read-only. isStart is set first, because
	 * bottomLayout reads it to pick the save/stop row.
	 */
	public void performRecordBtnClick() {
		if (!isStart && !m_isReadOnly) {
			isStart = true;
			recorder = new MediaRecorder();			
			removeRecMessage();
			// With a limit, the bar resets and the recorder gets the limit in milliseconds; a
			// duration of 0 means the recorder imposes no limit.
			if (mRecordTimeLimit > 0) {
				mProgressLayout.setVisibility(View.VISIBLE);
				mProgressLayout.setProgress(0);
				recorder.setMaxDuration(mRecordTimeLimit * 1000);
			} else {
				recorder.setMaxDuration(0);
			}
			timeView.setVisibility(View.VISIBLE);
			timeView.setText("00:00");
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, final int what, final int extra) {
					// Callbacks are posted so that the UI work runs on the view's thread. The 800
					// case, which the log names as reaching the maximum duration, saves the take;
					// any other info code stops and discards it.
					if(what == 800) {
						Log.i("OZViewer", String.format("MediaRecorder onInfo what=MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra=%d", what, extra));
						post(new Runnable() {
							@Override
							public void run() {
								saveVoice();
							}
						});
					} else {
						Log.e("OZViewer", String.format("MediaRecorder onInfo what=%d extra=%d", what, extra));
						post(new Runnable() {
							@Override
							public void run() {
								performRecordStopBtnClick();
							}
						});
					}
				}
			});
			// Recorder errors discard the take the same way pressing stop does.
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, final int what, final int extra) {
					Log.e("OZViewer", String.format("MediaRecorder onError what=%d extra=%d", what, extra));
					post(new Runnable() {
						@Override
						public void run() {
							performRecordStopBtnClick();
						}
					});
				}
			});
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.MediaColumns.TITLE, "");
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// API level 10 and above record AAC in the MPEG-4 container; older levels fall back to
			// AMR-NB.
			if (Build.VERSION.SDK_INT >= 10) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			} else {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			recorder.setOutputFile(filename);
			try {
				recorder.prepare();
			} catch (Exception e) {
				Log.e("OZViewer", "MediaRecorder prepare failed", e);
				recorder.release();
				isStart = false;
				timeView.setVisibility(View.INVISIBLE);
				if (m_bottomLayout != null) {
					removeView(m_bottomLayout);
				}
				m_bottomLayout = bottomLayout();
				addView(m_bottomLayout, index, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				return;
			}
			recorder.start();
			timeThread = new OZVoiceTimeThread(this);
			timeThread.start();
			
			// The new row takes the old row's width and stays hidden, so its text can be refit at
			// the final size before it shows. After the posted refit, its width returns to
			// match-parent. A width of 0 means no layout has happened yet, so the row is added at
			// match-parent and shown at once.
			final int width = getChildAt(index).getWidth();
			removeViewAt(index);
			if (m_bottomLayout != null) {
				removeView(m_bottomLayout);
			}
			m_bottomLayout = bottomLayout();
			
			addView(m_bottomLayout, index, new FrameLayout.LayoutParams(width == 0 ? -1 : width, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			if (width > 0) {
				getChildAt(index).setVisibility(View.INVISIBLE);
			}
			
			post(new Runnable() {
				@Override
				public void run() {
					refitText();
					if (width > 0) {
						getChildAt(index).getLayoutParams().width = -1;
						getChildAt(index).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Stops without saving. Stop and reset are retried once after 300 ms; then isStart is cleared,
	 * the timer halted and the partial file deleted.
	 */
	public void performRecordStopBtnClick() {
		try {
			recorder.stop();
			recorder.reset();
		} catch (Exception e) {
			try {
				Thread.sleep(300);
				recorder.stop();
				recorder.reset();
			} catch (Exception e1) {
			}
		}
		isStart = false;
		
		// Same width-keeping rebuild as when recording starts.
		final int width = getChildAt(index).getWidth();
		removeViewAt(index);
		
		// Calling forceStop before end makes the timer's final update hide the completion message
		// instead of showing it.
		timeThread.forceStop();
		timeThread.end();
		timeView.setVisibility(View.INVISIBLE);
		new File(filename).delete();
		if (m_bottomLayout != null) {
			removeView(m_bottomLayout);
		}
		m_bottomLayout = bottomLayout();
		addView(m_bottomLayout, index, new FrameLayout.LayoutParams(width == 0 ? -1 : width, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		if (width > 0) {
			getChildAt(index).setVisibility(View.INVISIBLE);
		}
		postInvalidate();
		post(new Runnable() {
			@Override
			public void run() {
				refitText();
				if (width > 0) {
					getChildAt(index).getLayoutParams().width = -1;
					getChildAt(index).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Works in two passes. First, each button present is fitted by OZStorage.refitTextView and the
	 * smallest resulting size is kept; then that size is applied in pixels to all of them. For
	 * example, fitted sizes of 18 px and 14 px leave both buttons at 14 px. Ids missing from the
	 * current row are skipped.
	 */
	public void refitText() {
		int[] arr = new int[] { BUTTON1_ID, BUTTON2_ID, BUTTON3_ID, BUTTON4_ID };
		float textSize = Float.MAX_VALUE;
		for (int i = 0; i < arr.length; i++) {
			View v = findViewById(arr[i]);
			if (v != null) {
				OZStorage.refitTextView((TextView) v);
				textSize = Math.min(textSize, ((Button) v).getTextSize());
			}
		}
		
		for (int i = 0; i < arr.length; i++) {
			View v = findViewById(arr[i]);
			if (v != null) {
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	public void saveVoice() {
		saveVoice(0);
	}
	
	/**
	 * Stops the recorder and hands the file's bytes to parent. A failed stop is retried after 100
	 * ms while tryCount is below 3, which allows four attempts in all. After the last failure,
	 * performRecordStopBtnClick discards the take and clears isStart, so the second block only
	 * logs.
	 */
	public void saveVoice(final int tryCount) {
		String status = "Not start";
		if (isStart) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// retry stopping a few times before giving up
				if (tryCount < 3) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							saveVoice(tryCount + 1);
						}
					}, 100);
					return;
				} else {
					status = "MediaRecorder stop failed";
				}
				performRecordStopBtnClick();
			}
		}
		if (isStart) {
			recorder.release();
			isStart = false;
			// The time thread is ended without forceStop, so its final update shows the completion
			// message.
			timeThread.end();
			try {
				// The file is deleted only after its bytes are read; a missing file stores null
				// data instead.
				parent.setVoiceData(getBytes(new FileInputStream(filename)));
				new File(filename).delete();
			} catch (FileNotFoundException e) {
				parent.setVoiceData(null);
			}
			parent.postInvalidate();
			if (m_bottomLayout != null) {
				removeView(m_bottomLayout);
			}
			m_bottomLayout = bottomLayout();
			addView(m_bottomLayout, index, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			timeView.setVisibility(View.INVISIBLE);
		} else {
			Log.e("OZViewer", "VoiceRecorder Save Failed : " + status);
		}
	}

	/**
	 * Stops recording and the timer without saving, rebuilding the row or deleting the file;
	 * errors from stop are ignored.
	 */
	public void stopVoice() {
		if (isStart) {
			try {
				recorder.stop();
				recorder.reset();
			} catch (Exception e) {
			}
			isStart = false;
			timeThread.end();
		}
	}

	/**
	 * Red 25 sp label centred over the progress area. The constructor sets its text to the
	 * completion message, which the time thread shows after a save.
	 */
	public class OZVoiceMessageLayoutView extends FrameLayout {
		private TextView mMessageView;
		public OZVoiceMessageLayoutView(Context context) {
			super(context);
			mMessageView = new TextView(getContext());  
			mMessageView.setTextColor(Color.RED);
		    mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			addView(mMessageView);
		}
		
		public void setText(String message)
		{
			mMessageView.setText(message);
		}
	}
	
}
