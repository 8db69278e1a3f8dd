/*
 * Plays a one-shot Lottie check mark in a 30dp square view, started and stopped on request.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.view.ViewGroup;

import oz.viewer.ui.df.DFUtils;

public class DFCheckView extends DFLottieAnimationView implements Runnable{
	private static final int DP_CHECK_VIEW_SIZE = 30;
	private boolean mNeedAnimate = false;
	public DFCheckView(Context context) {
		super(context);
		loadLottie("resource/df/check.json");
		setRepeatCount(0);
		setAutoPlay(false);
		int size = DFUtils.toDP(getContext(), DP_CHECK_VIEW_SIZE);
		setLayoutParams(new ViewGroup.LayoutParams(size,size));
	}
	private void internalPause(){
		if(isAnimating()){
			pauseAnimation();
		}
		setFrame(0);
	}
	public void requestPause(){
		mNeedAnimate = false;
		internalPause();
	}
	public void requestPlay(){
		mNeedAnimate = true;
		// Playback is posted to the view's queue. If requestPause runs first, run() sees the flag
		// cleared and rewinds to frame 0 instead.
		post(this);
	}
	@Override
	public void run() {
		if(mNeedAnimate){
			if(!isAnimating()) playAnimation(); 
			mNeedAnimate = false;
		}else{
			internalPause();
		}
	}
}
