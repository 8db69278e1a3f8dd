/*
 * Plays one audio file in an AudioPlayView, built from the FILEPATH and contentName intent extras
 * plus the content id and size flag. It pauses the view when the activity pauses and stops it when
 * the activity stops. Remote events can seek, then start or pause playback.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.viewer.view.AudioPlayView;

import org.json.adf.JSONObject;

public class AudioPlayActivity extends NoPdfViewActivity {
	
	private static final String TAG = "AudioPlayActivity";
	private AudioPlayView audioPlayView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate:");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String path = intent.getStringExtra("FILEPATH");
		String contentName = intent.getStringExtra("contentName");
		Logger.d(TAG, "onCreate:" + path);
		// Makes the volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	audioPlayView = new AudioPlayView(this, path, contentName, getContentId(), isNormalSize());
    	
		addViewToMainFrame(audioPlayView);
		// Hides the view's own back button.
		audioPlayView.findViewById(R.id.imgBtnBack).setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		audioPlayView.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		audioPlayView.stop();
	}
	
	@Override
	public void performRemoteEvent(JSONObject event) {
		Logger.v(TAG, "[performRemoteEvent] %s", event);
    	
		String type     = JsonUtil.getString(event, "type");
		int playTime = JsonUtil.getInt(event, "playTime");
		// playTime is in seconds and the duration is compared in milliseconds. With playTime 30
		// and a duration of 120000, the view jumps to 30000. Negative or out-of-range times do not
		// seek.
		if(playTime != -1 && playTime >= 0) {
			if(playTime * 1000 < audioPlayView.getDuration()) {
				audioPlayView.jump(playTime * 1000);
			}
		}
		
		// The seek runs before START or PAUSE, so START resumes from the new position. Any other
		// type can only seek.
		if(type != null && type.equals("START")) {
			audioPlayView.restart();
			
		} else if( type != null && type.equals("PAUSE")) {
			audioPlayView.pause();
		}
	}

}
