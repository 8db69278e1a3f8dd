// Stand-in for the report engine's VideoControllerView (plain stand-in: only the members the present code uses).
package oz.util.video;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class VideoControllerView extends FrameLayout implements View.OnTouchListener {
	public boolean onTouch(View view, MotionEvent event) { return false; }
	public boolean isShowing() { return false; }
	public void requestToggleController() { }
	public void togglePausePlay() { }
	public void requestUpdateProgress() { }
	public void toggleFullScreen() { }
	public VideoControllerView(Context context) { super(context); }
	public static interface MediaPlayerControlListener {
		void pause();
		void start();
		boolean isComplete();
		boolean isPrepare();
		boolean isFullScreen();
		int getBufferPercentage();
		boolean isPlaying();
		void seekTo(int position);
		int getCurrentPosition();
		int getDuration();
		void exit();
		void toggleFullScreen();
	}
	public static class Builder {
		public VideoControllerView.Builder withVideoSurfaceView(SurfaceView surfaceView) { return null; }
		public VideoControllerView build(FrameLayout parent) { return null; }
		public Builder(Activity activity, VideoControllerView.MediaPlayerControlListener listener) { }
	}
}
