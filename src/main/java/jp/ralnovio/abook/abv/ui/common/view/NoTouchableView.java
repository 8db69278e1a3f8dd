/*
 * A plain view that swallows every touch it receives. Because dispatchTouchEvent returns true
 * without calling the superclass, the event is claimed and neither onTouchEvent nor any touch
 * listener on the view runs from dispatch.
 */
package jp.ralnovio.abook.abv.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class NoTouchableView extends View {
	private static final String TAG = "NoTouchableView";

	public NoTouchableView(Context context) {
		super(context);
	}

	public NoTouchableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTouchableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		Logger.d(TAG, "NoTouchableView.dispatchTouchEvent");
        // Returning true marks the event as handled, so it is not offered to views beneath this
        // one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		Logger.d(TAG, "NoTouchableView.onTouchEvent");
        return true;
    }
}
