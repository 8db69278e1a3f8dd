/*
 * Draws a pill-shaped confirm button with a bold label and a small icon side by side. The pill is
 * kept in mBackground, rebuilt in onSizeChanged and painted in onDraw, rather than set as the view
 * background.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.viewer.ui.df.DFUtils;

public class DFConfirmButton extends LinearLayout{
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final int COLOR_BACKGROUND = Color.rgb(55, 132, 236);
	private static final String STRING_OK = "OK";
	private static final int DP_IMAGE_MARGIN = 10;
	private static final int DP_IMAGE_WIDTH = 15;
	private static final int DP_IMAGE_HEIGHT = 10;
	private static final int SP_TEXT = 24;
	
	private String mButtonText;
	private Drawable mBackground;
	
	public DFConfirmButton(Context context, String buttontext) {
		super(context);
		mButtonText = buttontext;
		init();
	}

	private Drawable createBackground(int w, int h){
		// The radius is half the height, so both ends are semicircles; for h = 100 the radius is
		// 50.
		float rad = h / 2.0f;
		float[] outerR = new float[] { rad, rad, rad, rad, rad, rad, rad, rad };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setAntiAlias(true);
		drawable.getPaint().setColor(COLOR_BACKGROUND);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		drawable.setBounds(0, 0, w, h);
		return drawable;
	}
	public void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		// LinearLayout skips onDraw by default, so this flag is needed for the pill to be painted.
		setWillNotDraw(false);
		setGravity(Gravity.CENTER);
		setBackground(null);
		
		TextView tv = new TextView(getContext());
		tv.setTextColor(COLOR_TEXT);
		tv.setTextSize(SP_TEXT);
		// Empty text falls back to OK; the text must not be null.
		tv.setText(mButtonText.isEmpty() ? STRING_OK : mButtonText);
		tv.setTypeface(null, Typeface.BOLD);
		// The children are non-clickable and their touch listeners return false, so touches fall
		// through to this layout.
		tv.setClickable(false);
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		lp.rightMargin = DFUtils.toDP(getContext(),DP_IMAGE_MARGIN);
		addView(tv, lp);
		
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(DFUtils.getImageDrawable(getContext(), 11));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setClickable(false);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		addView(iv, new LayoutParams(DFUtils.toDP(getContext(), DP_IMAGE_WIDTH),
				DFUtils.toDP(getContext(), DP_IMAGE_HEIGHT)));
	}
	
	protected void onDraw(Canvas canvas) {
		// Painted before super.onDraw so the pill lies under the label and icon.
		if(mBackground != null) mBackground.draw(canvas);
		super.onDraw(canvas);
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width or height drops the pill, so nothing is drawn.
		if(w == 0 || h == 0) 
			mBackground = null;
		else{ 
			// Rebuilt only when there is none or the height changes, since the radius depends on
			// the height. A width change alone keeps the earlier drawable and its bounds.
			if(mBackground == null || h != oldh){
				mBackground = createBackground(w, h);
			}
		}
	}
}
