/*
 * Transparent-background image view showing the task hotspot icon, with the same blink controls as
 * the other task markers. startBlinkAnimation and stopAnimation toggle isAnimated, which makes
 * dispatchDraw keep requesting redraws.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * オブジェクトのオペレーションタスク（操作マーカー）のビュー.
 */
public class ActionOperationTaskIcon extends ImageView {
	/**
	 * タスクキー.
	 */
	public String taskKey;
	
	private Animation animation;
	private boolean isAnimated = false;

    /**
     * FIT_START with adjusted bounds keeps the icon's aspect ratio, aligned to the top-left.
     */
    public ActionOperationTaskIcon(Context context) {
        super(context);
        setImageResource(R.drawable.ic_task_hotspot);
        setBackgroundColor(Color.TRANSPARENT);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_START);
    }

    public void stopAnimation() {
        if (isAnimated) {
        	clearAnimation();
        	isAnimated = false;
        }
    }

    public void startBlinkAnimation() {
    	// The animation is created on the first start and reused after that: 1000 ms fades that
    	// reverse endlessly.
    	if(animation == null) {
	    	animation = new AlphaAnimation(1, 0);
	    	animation.setDuration(1000);
	        animation.setInterpolator(new LinearInterpolator());
	        animation.setRepeatCount(Animation.INFINITE);
	        animation.setRepeatMode(Animation.REVERSE);
    	}
        startAnimation(animation);
    	// Marked only after the animation starts, so stopAnimation does nothing before the first
    	// start.
    	isAnimated = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The repeated invalidate keeps the view redrawing on every frame while the blink runs.
        if (isAnimated) {
            invalidate();
        }
    	super.dispatchDraw(canvas);
    }
    
}
