/*
 * Builds a vertical control with a label above a small ON/OFF pill. The pill is a background
 * StateListDrawable, so it shows ON while the view is selected and OFF otherwise. Setting selected
 * on this layout also reaches the pill, because a ViewGroup passes its selected state on to its
 * children. The label is chosen from the locale string given to the constructor, which must be
 * non-null.
 */
package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import oz.util.drawable.TextDrawable;
import oz.viewer.ui.df.DFUtils;

public class DFAutoProgressButton extends LinearLayout {
	private static final int DP_ONOFF_WIDTH = 40;
	private static final int DP_ONOFF_ON_WIDTH = 30;
	private static final int DP_ONOFF_RAD = 9;
	private static final int DP_ONOFF_BORDER = 1;
	private static final int DP_TEXT_PADDING = 5;
	private static final int SP_TEXT = 13;
	private static final int SP_ONOFF = 13;
	/**
	 * Integer math gives an alpha of 255 * 30 / 100 = 76 here and 255 * 80 / 100 = 204 for the
	 * next colour.
	 */
	private static final int COLOR_TEXT_OFF_BORDER 	= Color.argb(255 * 30 / 100, 255, 255, 255);
	private static final int COLOR_TEXT_OFF 		= Color.argb(255 * 80 / 100, 255, 255, 255);
	private static final int COLOR_TEXT_ON_BG 		= 0xFFFFFFFF;
	private static final int COLOR_TEXT_ON 			= Color.TRANSPARENT;
	private static final int COLOR_TEXT				= 0xFFFFFFFF;
	private static final PorterDuff.Mode MODE_COLOR_TEXT_ON = PorterDuff.Mode.CLEAR;
	
	private static final float COLOR_ALPHA_ONOFF = 0.8f;
	private static final float COLOR_ALPHA_TEXT = 0.8f;
	private static final String TEXT_OFF = "OFF";
	private static final String TEXT_ON = "ON";
	private String TEXT_AUTOPROGRESS = "자동 진행";
	
	private View mOnOffView;
	private TextView mTextView;
	private String mLocale;
	public DFAutoProgressButton(Context context, String localeStr) {
		super(context);
		mLocale = localeStr;
		init();
	}
	private Drawable createOnOffDrawable(){
		Context c = getContext();
		// Off Draw
		final TextDrawable.Builder offBuilder = TextDrawable.builder().roundRect(DFUtils.toDP(getContext(), DP_ONOFF_RAD));
		offBuilder.bold();
		offBuilder.useFont(Typeface.SANS_SERIF);
		offBuilder.fontSize(DFUtils.toSP(c, SP_ONOFF));
		offBuilder.withBorder(DFUtils.toDP(c, DP_ONOFF_BORDER));
		offBuilder.borderColor = COLOR_TEXT_OFF_BORDER;
		offBuilder.textColor = COLOR_TEXT_OFF;
		TextDrawable off = offBuilder.build(TEXT_OFF, 0);
		
		// On Draw
		offBuilder.withBorder(0);
		offBuilder.fiilRect = true;
		offBuilder.fillColor = COLOR_TEXT_ON_BG;
		offBuilder.textColorMode = MODE_COLOR_TEXT_ON;
		offBuilder.textColor = COLOR_TEXT_ON;
		TextDrawable on = offBuilder.build(TEXT_ON, 0);
		// ON gets a 30dp intrinsic width inside the 40dp-wide view.
		on.setIntrinsicWidth(DFUtils.toDP(c, DP_ONOFF_ON_WIDTH));
		
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first matching entry: selected gives ON, anything else gives
		// OFF.
		states.addState(new int[] { android.R.attr.state_selected }, on);
		states.addState(new int[] { -android.R.attr.state_selected }, off);

		
		return  states;
	}
	private void init(){
		// Only en-US, compared ignoring case, gives the English label; every other locale keeps
		// the default. This must run before initTextView reads the label.
		TEXT_AUTOPROGRESS = (mLocale.equalsIgnoreCase("en-US"))? "Auto" : "자동 진행";
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		
		// The text is added first, so in the vertical layout the label sits above the pill.
		initTextView();

		initOnOffBtn();
	}
	private void initOnOffBtn(){
		Context c = getContext();
		mOnOffView = new View(c);
		mOnOffView.setAlpha(COLOR_ALPHA_ONOFF);
		mOnOffView.setBackground(createOnOffDrawable());
		// The pill is a fixed 40dp by 18dp.
		mOnOffView.setLayoutParams(new LinearLayout.LayoutParams(DFUtils.toDP(c, DP_ONOFF_WIDTH), DFUtils.toDP(c, 18)));
		
		addView(mOnOffView);
	}
	private void initTextView() {
		Context c = getContext();
		mTextView = new TextView(c);
		mTextView.setAlpha(COLOR_ALPHA_TEXT);
		mTextView.setTextColor(COLOR_TEXT);
		mTextView.setText(TEXT_AUTOPROGRESS);
		// setTextSize(float) takes scaled pixels, so this is 13sp.
		mTextView.setTextSize(SP_TEXT);
		mTextView.setGravity(Gravity.CENTER);
		int padding = DFUtils.toDP(c, DP_TEXT_PADDING);
		// There is no top padding; the bottom padding spaces the label from the pill below it.
		mTextView.setPadding(padding, 0, padding, padding );
		addView(mTextView);
	}
}
