/*
 * Shows a row of two toggle buttons, draw and erase, each with a selected and an unselected view,
 * mixed with optional spacer views. setButton and setDummyView only store views, and forceUpdate
 * rebuilds the row from them. Clicking the unselected view of a mode calls update, which switches
 * the mode, notifies the listener and rebuilds the row. The mode already starts as draw, so
 * forceUpdate has to be called once before anything is shown.
 */
package oz.client.shape.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class OZSignPadEraseGroupVIew extends LinearLayout implements View.OnClickListener {
	public static final int MODE_DRAW = 0;
	public static final int MODE_ERASE = 1;
	private static final int MODE_COUNT = 2;
	
	private int	mMode;
	private View[] mSelectViews;
	private View[] mUnselectViews;
	private View[] mDummyViews;
	private OZSignPadEraseGroupVIewListener mListener;

	public interface OZSignPadEraseGroupVIewListener {
		void onErase();
		void onDraw();
	}
	
	public OZSignPadEraseGroupVIew(Context context) {
		super(context);
		
		this.setOrientation(HORIZONTAL);
		this.setPadding(0, 0, 0, 0);
		
		mMode = MODE_DRAW;
		mSelectViews = new View[MODE_COUNT];
		mUnselectViews = new View[MODE_COUNT];
		// There is one more spacer slot than buttons, so spacers can sit before, between and after
		// the two buttons.
		mDummyViews = new View[MODE_COUNT+1];
	}
	
	public void forceUpdate() {
		this.removeAllViews();
		// Builds the order spacer 0, button 0, spacer 1, button 1, spacer 2, skipping empty slots;
		// the current mode's button uses its selected view.
		for (int i=0; i<MODE_COUNT; i++) {
			View	view;
			if (mMode == i) view = mSelectViews[i];
			else view = mUnselectViews[i];
			
			if (mDummyViews[i] != null) this.addView(mDummyViews[i]);
			if (view != null) this.addView(view);
		}
		if (mDummyViews[mDummyViews.length-1] != null) this.addView(mDummyViews[mDummyViews.length-1]);
	}

	@Override
	public void onClick(View v) {
		for (int i=0; i<mUnselectViews.length; i++) {
			if (v == mUnselectViews[i]) update(i);
		}
	}

	public void setButton(int index, View selectView, View unselectView) {
		if ((index < 0) || (index >= MODE_COUNT)) return;
		if (mSelectViews[index] != null) this.removeView(mSelectViews[index]);
		if (mUnselectViews[index] != null) this.removeView(mUnselectViews[index]);

		mSelectViews[index] = selectView;
		mUnselectViews[index] = unselectView;
		
		// Only unselected views react to clicks, so tapping the button of the active mode does
		// nothing.
		if (mSelectViews[index] != null) mSelectViews[index].setOnClickListener(null);
		if (mUnselectViews[index] != null) mUnselectViews[index].setOnClickListener(this);
	}
	
	public void setDummyView(int index, View view) {
		if ((index >= mDummyViews.length) || (index < 0)) return;
		if (mDummyViews[index] != null) {
			this.removeView(mDummyViews[index]);
		}
		mDummyViews[index] = view;
	}
		
	public void setListener(OZSignPadEraseGroupVIewListener listener){
		mListener = listener;
	}
	
	public void update(int mode) {
		if (mMode != mode) {
			mMode = mode;

			if(mListener != null)
				if (mMode == MODE_ERASE) mListener.onErase(); else mListener.onDraw();
			
			forceUpdate();
		}
	}
}
