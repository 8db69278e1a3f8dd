/*
 * Lays out a horizontal progress bar, taking the remaining width, beside a black 25 sp text label,
 * with padding on the sides and bottom. The getters and setters pass straight through to the bar
 * and the label, so callers set both values from outside.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import oz.main.OZStorage;

class OZVoiceTextProgressBar extends LinearLayout{
	private TextView mText;
	private ProgressBar mProgress;
	final OZVoiceProgressLayoutView progressLayout;
	
	public OZVoiceTextProgressBar(OZVoiceProgressLayoutView _progressLayout, Context context) {
		super(context);
		progressLayout = _progressLayout;
        setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, OZStorage.padding_10);
        init();
	}
	private void init(){
		init_Progress();
        init_Text();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
		// Zero width with weight 1 gives the bar all the space the label does not need.
		addView(mProgress, new LinearLayout.LayoutParams(0, -2, 1));
		addView(mText, new LinearLayout.LayoutParams(-2, -2));
	}
	
	private void init_Progress() {
		mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		// Triples the bar's drawn height without changing its layout height.
		mProgress.setScaleY(3.0f);
	}
	
	private void init_Text() {
		mText = new TextView(getContext());
		mText.setPadding(OZStorage.padding_10, 0, 0, OZStorage.padding_3);
		mText.setTextColor(Color.BLACK);
	    mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	}
	
	public int getMaxProgress() {
		return mProgress.getMax();
	}

	public int getProgress() {
		return mProgress.getProgress();
	}
	
	public void setMaxProgress(final int max) {
		mProgress.setMax(max);
	}
	
	public void setProgress(final int progress) {
		mProgress.setProgress(progress);
	}
	
	public void setProgressText(final String progress) {
		mText.setText(progress);
	}
}
