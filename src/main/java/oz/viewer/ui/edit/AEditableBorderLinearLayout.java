/*
 * Draws a rounded, black-edged panel behind its children and calls a listener once, on the first
 * draw after the layout has a non-zero size.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import oz.main.OZStorage;

public class AEditableBorderLinearLayout extends LinearLayout
{
	public interface OnFirstDrawListener
	{
		public void onFirstDraw();
	}

	private OnFirstDrawListener mListener;

	private boolean mIsFirst;

	private Paint mPaint;

	private RectF mBorderRect;

	private float mBorderR, mInnerR;

	public AEditableBorderLinearLayout(Context context, OnFirstDrawListener listener)
	{
		super(context);

		mListener = listener;
		mIsFirst = true;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(AEditableConst.Size.EDITABLE_GAP_1);

		mBorderRect = new RectF();
		mBorderR = OZStorage.padding_20;
		mInnerR = OZStorage.DpToPx(getContext(), 19.5f, true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();

		// The flag clears only after a sized draw, so draws at zero size do not use up the single
		// onFirstDraw call.
		if (mIsFirst) {
			if (width != 0 && height != 0) {
				if (mListener != null) {
					mListener.onFirstDraw();
				}

				mIsFirst = false;
			}
		}

		// A black rounded fill covers the view, then a light grey fill inset by half
		// EDITABLE_GAP_1 with a slightly smaller radius leaves a thin black ring.
		mBorderRect.set(0, 0, width, height);

		mPaint.setColor(Color.BLACK);
		canvas.drawRoundRect(mBorderRect, mBorderR, mBorderR, mPaint);

		mBorderRect.inset(AEditableConst.Size.EDITABLE_GAP_1 / 2f, AEditableConst.Size.EDITABLE_GAP_1 / 2f);

		mPaint.setColor(0xFFF2F2F2);
		canvas.drawRoundRect(mBorderRect, mInnerR, mInnerR, mPaint);

	}
}
