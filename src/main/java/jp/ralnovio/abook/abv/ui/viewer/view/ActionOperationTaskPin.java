/*
 * Pin marker for an operation task. It shows a finished or unfinished pin image chosen once from
 * the task's finished flag and can blink. startBlinkAnimation and stopAnimation toggle isAnimated,
 * and dispatchDraw keeps redrawing while it is set.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * オブジェクトのオペレーションタスク（操作マーカー）のビュー.
 */
public class ActionOperationTaskPin extends ImageView {
	/**
	 * タスクキー.
	 */
	public String taskKey;
	
	private Context mContext;
	private Animation animation;
	private boolean isAnimated = false;
	public OperationTaskDto mOperationTaskDto;
	
    public ActionOperationTaskPin(Context context, OperationTaskDto operationTaskDto) {
        super(context);
        mContext = context;
        this.mOperationTaskDto = operationTaskDto;
        // The image is chosen only at construction, so a later change to the task's finished flag
        // is not reflected.
        if (mOperationTaskDto.isFinished) {//オブジェクトオペレーションタスクの完了ステータス
        	setImageResource(R.drawable.ic_pin_finish);
        }
        else {
        	setImageResource(R.drawable.ic_pin_unfinish);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Clears only if this class started an animation.
     */
    public void stopAnimation() {
        if (isAnimated) {
        	clearAnimation();
        	isAnimated = false;
        }
    }

    public void startBlinkAnimation() {
    	// Built once: opaque to clear in 1000 ms, then reversing without end, a 2-second blink
    	// cycle.
    	if(animation == null) {
	    	animation = new AlphaAnimation(1, 0);
	    	animation.setDuration(1000);
	        animation.setInterpolator(new LinearInterpolator());
	        animation.setRepeatCount(Animation.INFINITE);
	        animation.setRepeatMode(Animation.REVERSE);
    	}
        startAnimation(animation);
    	isAnimated = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Asks for another frame on each draw while the blink is active.
        if (isAnimated) {
            invalidate();
        }
    	super.dispatchDraw(canvas);
    }
    
}
