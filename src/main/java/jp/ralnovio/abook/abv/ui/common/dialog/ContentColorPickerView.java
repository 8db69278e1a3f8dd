/*
 * Builds, in code, a vertical panel for choosing a marking color and pen size, and keeps the
 * current choice in fields. Callers read that choice back through getColor, getPenSize and getType
 * once the user is done. createColorPickerView seeds the fields, then adds a sample label, a grid
 * of color swatches and a size seek bar; the grid is left out for type 2. Swatch clicks and seek
 * bar moves write the fields and refresh the label, and the label is kept in a field so
 * updateSample and the listeners can reach it.
 */
package jp.ralnovio.abook.abv.ui.common.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.ralnovio.abook.abv.launcher.android.R;

/**
 * マーキング(ペン・マーカー・消しゴム)の色と太さを選ぶView。
 * 色はmarking_color_0～11から選び、太さはシークバーで選ぶ。
 */
public class ContentColorPickerView {

	/**
	 * Twelve color resources laid out COLUMNS to a row, so they fill two rows of six.
	 */
	private static final int[] COLOR_IDS = {
			R.color.marking_color_0, R.color.marking_color_1, R.color.marking_color_2, R.color.marking_color_3,
			R.color.marking_color_4, R.color.marking_color_5, R.color.marking_color_6, R.color.marking_color_7,
			R.color.marking_color_8, R.color.marking_color_9, R.color.marking_color_10, R.color.marking_color_11 };
	private static final int COLUMNS = 6;
	private static final int MAX_PEN_SIZE = 50;

	/**
	 * Current selection: set by createColorPickerView, then changed only by the swatch and seek
	 * bar listeners.
	 */
	private int mType;
	private int mPenSize;
	private int mColor;
	private TextView mSample;

	public ContentColorPickerView() {
	}

	/**
	 * @param type 0:ペン 1:マーカー 2:消しゴム
	 */
	public View createColorPickerView(Activity activity, int type, int penSize, int color) {
		mType = type;
		mPenSize = penSize;
		mColor = color;

		// unit is 40 dp in pixels; at density 2.0 it is 80 px, giving an 80 px label and swatches,
		// 20 px panel padding and 10 px swatch margins.
		int unit = (int) (40 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(unit / 4, unit / 4, unit / 4, unit / 4);

		mSample = new TextView(activity);
		mSample.setText(activity.getString(R.string.pen_size) + " " + mPenSize);
		mSample.setGravity(Gravity.CENTER);
		root.addView(mSample, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unit));
		// Paints the sample with the incoming color right away, since no listener has fired yet.
		updateSample();

		// 消しゴムは色を選ばない
		if (type != 2) {
			LinearLayout row = null;
			for (int i = 0; i < COLOR_IDS.length; i++) {
				// A new row starts at indices 0 and 6, so row is already set before the first
				// swatch is added.
				if (i % COLUMNS == 0) {
					row = new LinearLayout(activity);
					root.addView(row);
				}
				final int swatchColor = activity.getResources().getColor(COLOR_IDS[i]);
				View swatch = new View(activity);
				swatch.setBackgroundColor(swatchColor);
				swatch.setContentDescription("marking_color_" + i);
				swatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Forcing the alpha byte to 0xFF makes the chosen color fully opaque,
						// whatever alpha the resource has.
						mColor = swatchColor | 0xFF000000;
						updateSample();
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(unit, unit);
				lp.setMargins(unit / 8, unit / 8, unit / 8, unit / 8);
				row.addView(swatch, lp);
			}
		}

		SeekBar sizeBar = new SeekBar(activity);
		sizeBar.setMax(MAX_PEN_SIZE - 1);
		// The bar runs 0..49 for sizes 1..50: the incoming size is capped at 50, shifted down by
		// one and floored at 0. For example, 10 gives 9, 80 gives 49 and 0 gives 0. The listener
		// is attached after this, so mPenSize keeps the passed value until the user moves the bar.
		sizeBar.setProgress(Math.max(0, Math.min(MAX_PEN_SIZE, mPenSize) - 1));
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress 0..49 back to sizes 1..50.
				mPenSize = progress + 1;
				// Only the label text changes; size does not affect the sample colors, so
				// updateSample is not needed here.
				mSample.setText(seekBar.getContext().getString(R.string.pen_size) + " " + mPenSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		root.addView(sizeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private void updateSample() {
		if (mSample != null) {
			mSample.setBackgroundColor(mType == 2 ? Color.WHITE : mColor);
			// Text is black when R+G+B is above 382, about half of the 765 maximum, and always
			// black for the eraser. For example, yellow gives 255+255+0 = 510, so its text is
			// black, while navy gets white.
			mSample.setTextColor(Color.red(mColor) + Color.green(mColor) + Color.blue(mColor) > 382 || mType == 2 ? Color.BLACK : Color.WHITE);
		}
	}

	public int getColor() {
		return mColor;
	}

	public int getPenSize() {
		return mPenSize;
	}

	public int getType() {
		return mType;
	}
}
