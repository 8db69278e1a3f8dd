/*
 * Media player for tap sounds that keeps an object log's play time in step with playback through
 * ContentLogUtil. start resumes the log entry named by tapPlayerObjectLogId, and both pause and
 * natural completion end it. The id field is public and starts at -1.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import android.media.MediaPlayer;

import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;

/**
 * タップ音声用MediaPlayer。再生・一時停止・再生終了に合わせてオブジェクトログの再生時間を記録する。
 */
public class TapMediaPlayer extends ABVMediaPlayer {

	/** 再生完了リスナ */
	public interface OnCompletionListener {
		void onCompletion(TapMediaPlayer mp);
	}

	private final long contentId;
	/** オブジェクトログID(-1は未記録) */
	public int tapPlayerObjectLogId = -1;

	public TapMediaPlayer(long contentId) {
		this.contentId = contentId;
	}

	public void setOnCompletionListener(final TapMediaPlayer.OnCompletionListener listener) {
		// The caller's listener is wrapped so the log is ended before it runs. Passing null still
		// installs the wrapper, which then only ends the log.
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ContentLogUtil.getInstance().endObjectLog(contentId, tapPlayerObjectLogId);
				if (listener != null) {
					listener.onCompletion(TapMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void start() throws IllegalStateException {
		// The log resumes only after super.start returns, so a start that throws
		// IllegalStateException leaves the log untouched.
		super.start();
		ContentLogUtil.getInstance().resumeObjectLog(contentId, tapPlayerObjectLogId);
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		ContentLogUtil.getInstance().endObjectLog(contentId, tapPlayerObjectLogId);
	}
}
