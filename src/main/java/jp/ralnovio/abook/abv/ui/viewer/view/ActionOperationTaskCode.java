/*
 * Single-line bold white text label showing an operation task's code. Its background color is
 * picked by the task's finished flag. startBlinkAnimation runs an endless fade cycle and
 * stopAnimation clears it. isAnimated records which one was called last, and dispatchDraw uses it
 * to keep redrawing while the label blinks.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * オブジェクトのオペレーションタスク（操作マーカー）のビュー.
 */
public class ActionOperationTaskCode extends TextView {
	/**
	 * タスクキー.
	 */
	public String taskKey;
	
	private Context mContext;
	private Animation animation;
	private boolean isAnimated = false;
	public OperationTaskDto mOperationTaskDto;

    public ActionOperationTaskCode(Context context, OperationTaskDto operationTaskDto) {
        super(context);
        mContext = context;
        this.mOperationTaskDto = operationTaskDto;
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setText(mOperationTaskDto.taskCode);
        setTextColor(Color.WHITE);
        setTypeface(null, Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setPadding(15, 5, 15, 5);
        setBackgroundResource(R.drawable.shape_hotspot);
        // Finished tasks show blue and unfinished ones orange, using the colors from
        // OperationTaskLayout.
        if (operationTaskDto.isFinished) {//オブジェクトオペレーションタスクの完了ステータス
        	setBackgroundColor(OperationTaskLayout.COLOR_BLUE);
        }
        else {
        	setBackgroundColor(OperationTaskLayout.COLOR_ORANGE);
        }
    }

    public void stopAnimation() {
        // Clears only an animation this class started.
        if (isAnimated) {
        	clearAnimation();
        	isAnimated = false;
        }
    }

    public void startBlinkAnimation() {
    	// The animation is built once and reused on later starts.
    	if(animation == null) {
	    	// Fades from opaque to clear over 1000 ms, then reverses, forever: one full blink
	    	// every 2 seconds.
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
        if (isAnimated) {
            // Invalidating during each draw keeps frames coming while blinking.
            invalidate();
        }
    	super.dispatchDraw(canvas);
    }
    
}
