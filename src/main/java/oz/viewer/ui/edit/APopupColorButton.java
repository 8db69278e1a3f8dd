/*
 * Draws a round pen-color swatch for a popup and handles its clicks. The swatch is either a filled
 * circle in the given color or a bitmap scaled into that circle. A black ring is added when this
 * button's id matches the pen index of the base view's current comment mode. A click stores the id
 * as the selected pen index and refreshes the popup parent's button state. It then either applies
 * the pen color and refreshes the seek bar or, for id 100000, opens the color picker.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import oz.main.OZStorage;

public class APopupColorButton extends AEditableImageButton implements View.OnClickListener {
	private Paint mPaint;
	private Rect mRect;
	private RectF mRectF;
	private int mColor;
	/**
	 * When true, onDraw draws mBitmap instead of a circle filled with mColor, which the bitmap
	 * constructor never sets.
	 */
	private boolean mIsCustomBG = false;
	private Bitmap mBitmap;
	public APopupColorButton(Context context, int penIndex, int color, int id, AEditableBaseView view) {
		super(context, view);
		mColor = color;
		init(id, penIndex);
	}
	
	public APopupColorButton(Context context, String resPath, int penIndex, int id, AEditableBaseView view) {
		super(context, view);
		mIsCustomBG = true;
		// The bitmap may be null; onDraw then draws no swatch but can still draw the selection
		// ring.
		mBitmap = AEditableUtil.getBitmapFromAssetPath(getContext(), resPath);
		init(id, penIndex);
	}
	
	private int getSelectedIndex() {
		// While the eraser is active, the mode from getCommentPreMode is used, so the ring stays
		// on the pen of the mode in use before erasing.
		int commentMode = getBaseView().isCommentEraser() ? getBaseView().getCommentPreMode() : getBaseView().getCommentMode();
		return getBaseView().getPenIndex(commentMode);
	}
	
	private void init(int id, int penIndex) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);
		mRect = new Rect();
		mRectF = new RectF();
		setId(id);
		init_Padding();
		init_Background();
		init_Layout(penIndex);
		// Registered last, after id, padding, background and layout are set, because onClick reads
		// the id.
		setOnClickListener(this);
	}
	private void setSelectedIndex() {
		getBaseView().setSelectedPenIndex(getId());
	}
	
	protected void init_Background() {
		setBackgroundDrawable(null);
	}

	protected void init_Padding() {
		AEditableUtil.setViewPadding(this, OZStorage.padding_5, OZStorage.padding_3);
	}
	
	@Override
	public void onClick(View v) {
		setSelectedIndex();
		getBaseView().setButtonProperties(getBaseView().getPopupParent(), true, false);
		// Id 100000 opens the picker instead of applying a preset color.
		if(getId() != 100000) {
			getBaseView().setSelectedPenColorFromIndex();
			getBaseView().refreshSeekBar();
		} else {
			getBaseView().openColorPicker();
		}
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Example: h = 50 gives radius 20, so the swatch is 40 px wide and the ring at radius +
		// padding_3 still fits inside the height.
		float radius = h * 2f / 5f;
		canvas.translate(w / 2, h / 2);
		mPaint.setAlpha(isEnabled() ? 0xFF : 0x80);
		// White with the paint alpha; ANDed with mColor it keeps mColor's RGB and, when disabled,
		// lowers the alpha, e.g. 0xFF3366CC becomes 0x803366CC.
		int color = Color.argb(mPaint.getAlpha(), 0xff, 0xff, 0xff);
		if(mIsCustomBG) {
			if(mBitmap != null) {
				mRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				mRectF.set(0, 0, radius * 2, radius * 2);
				mRectF.offset(-radius, -radius);
				canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
			}
		} else {
			mPaint.setColor(mColor & color);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(0, 0, radius, mPaint);
		}
		if(getId() == getSelectedIndex()) {
			// Masking off the RGB bits leaves black with the same enabled or disabled alpha.
			mPaint.setColor(color & ~0xffffff);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(OZStorage.padding_3 / 2f);
			canvas.drawCircle(0, 0, radius + OZStorage.padding_3, mPaint);
		}
	}
}
