package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import oz.main.OZStorage;

/**
 * Seek bar
 */
public class ASeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener, AEditableChildView {

	/**
	 * Handler
	 */
	private ASeekBarHandler mHandler;

	/**
	 * Thumb size in dp
	 */
	private static final int THUMBSIZE = 24;

	/**
	 * Scaled thumb size in px
	 */
	private int mThumbScaledPx;

	/**
	 * Scaled icon size
	 */
	private static final int THUMBSIZE_SCALED = 48;

	/**
	 * Min seek bar value
	 */
	private static final int MIN_VALUE = 1;

	/**
	 * Max seek bar value
	 */
	private int mMaxValue = 23;

	/**
	 * Base view
	 */
	private AEditableBaseView mBaseView;
	
	/**
	 * Disabled flag
	 */
	private boolean mFixedDisabled;

	/**
	 * Constructor
	 */
	public ASeekBar(Context context, AEditableBaseView baseView) {
		// The base view is stored only after super() returns, so no overridden callback that
		// super() may trigger can rely on getBaseView().
		super(context);
		mBaseView = baseView;
		init();
	}

	/**
	 * Initialize
	 */
	private void init() {
		// Handler setting
		mHandler = new ASeekBarHandler(this);
		// Scaled icon size
		mThumbScaledPx = OZStorage.DpToPx(getContext(), THUMBSIZE_SCALED, true);
		// Disabled alpha initialize
		init_DisabledAlpha();
		// Thumb initialize
		init_Thumb();
		// Split track
		OZStorage.excuteMethodIfAPILevelAndOver(21, getClass(), "setSplitTrack", new Class[]{ boolean.class }, new Object[] { false }, this);
		// Progress initialize
		init_Progress();
		// Visibility
		setVisibility(View.INVISIBLE);
		// Size
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbScaledPx));
		// Event
		setOnSeekBarChangeListener(this);
		// Refresh
		requestRefresh();
	}

	/**
	 * Disabled alpha initialize
	 */
	private void init_DisabledAlpha() {
		// On any of the caught failures the framework's default disabled alpha stays in place, and
		// nothing is reported.
		try {
			// Change disabled alpha value using reflection
			Field field = AbsSeekBar.class.getDeclaredField("mDisabledAlpha");
			if (field != null) {
				field.setAccessible(true);
				// With alpha 1.0 the disabled state does not fade the bar, so the handler's
				// setAlpha call alone sets its look.
				field.setFloat(this, 1.0f);
			}
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
		}
	}

	/**
	 * Progress drawable initialize
	 */
	private void init_Progress() {
		// Max value
		setMax(mMaxValue);
		// Current value
		setProgressFromBaseView();
		// An offset of 0 keeps the thumb inside the track bounds, so the full thumb size stays
		// visible at both ends.
		setThumbOffset(0);
	}

	/**
	 * Thumb drawable initialize
	 */
	private void init_Thumb() {
		Bitmap bitmap = AEditableUtil.getBitmapFromAssetPath(getContext(), "resource/popup_icon_thumb@2x.png");
		if (bitmap != null) {
			// The thumb is scaled to a square of mThumbScaledPx, the same height the layout params
			// give the bar.
			Drawable drawableScaled = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, mThumbScaledPx, mThumbScaledPx, true));
			drawableScaled.setBounds(0, 0, mThumbScaledPx, mThumbScaledPx);
			setThumb(drawableScaled);
		}
	}

	/**
	 * Make insets drawable
	 */
	final Drawable makeProgressDrawable(int value, int color) {
		int radius = 50;
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setColor(color);
		// GradientDrawable size is fixed. Calculate insets from selected value
		int insetLR = 0;
		// The inset shrinks as the value grows, so a thicker pen draws a taller track. With the
		// max of 23: value 1 gives (24-1+23)/2 = 23 dp, and value 23 gives 12 dp.
		int inset = (THUMBSIZE - value + mMaxValue) / 2;
		int insetTB = OZStorage.DpToPx(getContext(), inset, true);
		Drawable drawable = new CustomInsetDrawable(this, gradientDrawable, insetLR, insetTB, insetLR, insetTB, mThumbScaledPx);
		return drawable;
	}

	/**
	 * Always return visible thick as MIN value of seek bar
	 */
	public int getMinValue() {
		return MIN_VALUE;
	}

	/**
	 * Set progress from base view
	 */
	private boolean setProgressFromBaseView() {
		// Raw pen thickness is passed as progress even though onProgressChanged adds
		// getMinValue(), so the stored thickness can differ from the progress by one.
		return setProgressThick(getBaseView().getSelectedPenThick());
	}

	/**
	 * Set progress thick
	 */
	private boolean setProgressThick(int thick) {
		// Only comment modes 0, 1 and 3 carry a pen thickness, and any other mode leaves the
		// progress as it was.
		switch (getBaseView().getCommentMode()) {
		case 0:
		case 1:
		case 3:
			setProgress(thick);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Set thick to base view
	 */
	private boolean setProgressToBaseView(int thick) {
		switch (getBaseView().getCommentMode()) {
		case 0:
		case 1:
		case 3:
			getBaseView().setSelectedPenThick(thick);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Base view getter
	 */
	@Override
	public AEditableBaseView getBaseView() {
		return mBaseView;
	}

	/**
	 * Progress change
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress runs from 0 to mMaxValue, so thickness runs from 1 to mMaxValue + 1.
		int thick = getMinValue() + progress;
		setProgressDrawable(makeProgressDrawable(thick, getBaseView().getSelectedPenColor()));
		// The bottom bar is updated only when the mode accepted the new thickness.
		if (setProgressToBaseView(thick)) {
			getBaseView().getBottomBar().getCommentAble().setThickValue(getBaseView().getCommentMode(), getBaseView().getSelectedPenThick());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Request refresh
	 */
	public void requestRefresh() {
		mHandler.requestRefresh();
	}
	
	/**
	 * Override method
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Overridden to control multiple conditions.
		super.setEnabled(mFixedDisabled ? false : enabled);
	}
	
	/**
	 * Set disabled
	 */
	public void setFixedEnabled(boolean enabled) {
		// Set flag
		mFixedDisabled = enabled;
		// For making sure
		if (mFixedDisabled) {
			setClickable(false);
			setEnabled(false);
		}
	}

	/** つまみの大きさを固有サイズとする InsetDrawable */
	static class CustomInsetDrawable extends android.graphics.drawable.InsetDrawable {
		private final int mThumbPx;

		CustomInsetDrawable(ASeekBar seekBar, Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom, int thumbPx) {
			super(drawable, insetLeft, insetTop, insetRight, insetBottom);
			mThumbPx = thumbPx;
		}

		@Override
		public int getIntrinsicHeight() {
			return mThumbPx;
		}
	}
}
