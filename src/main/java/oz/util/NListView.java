/*
 * Lays out up to ten ListViews side by side in a horizontal LinearLayout and resizes that row on
 * demand. setSize keeps the existing views by index, removes views from the end when the row
 * shrinks, and adds hidden ones when it grows. An optional listener is called for each removal and
 * creation, and it can set the new view's layout parameters. The show, hide and update methods act
 * on the current array by index.
 */
package oz.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class NListView extends LinearLayout {

	private final static int MAX_SIZE = 10;

	private ListView[] mListViews;
	private int mSize = 0;

	private ListViewChangeListener mListViewChange;

	/**
	 * Guards setSize, so two concurrent resizes cannot both rebuild the array.
	 */
	private Object mListViewLock = new Object();

	public NListView(Context context) {
		super(context);

		initialize();
	}

	public NListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize();
	}

	public NListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}

	private void initialize() {
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.TRANSPARENT);

		setPadding(0, 0, 0, 0);
	}

	public ListView getListView(int index) {
		if (index < 0 || mListViews == null || mListViews.length <= index)
			return null;

		return mListViews[index];
	}

	public int getSize() {
		return mSize;
	}

	public void hideListView(int index) {
		setVisibilityListView(index, View.GONE);
	}

	public void setListViewChangeListener(ListViewChangeListener listViewChange) {
		mListViewChange = listViewChange;
	}

	/**
	 * Sizes above MAX_SIZE are clamped, so setSize(12) gives 10; a negative size is ignored and
	 * leaves the views as they are.
	 */
	public void setSize(int n) {
		if (n > MAX_SIZE)
			n = MAX_SIZE;

		if (n < 0)
			return;

		synchronized(mListViewLock) {

			ListView[] lvNew = null;
			ListView[] lvOld = mListViews;
	
			int locL = 0;
	
			// DESTROY
			lvNew = new ListView[n];
	
			// Removes views from the end down to the new size, for example going from 5 to 3
			// removes indices 4 and then 3, calling the listener for each one.
			if (lvOld != null && (locL = lvOld.length) > n) {
				do {
					removeView(lvOld[locL - 1]);
	
					if (mListViewChange != null)
						mListViewChange.onDestroyListView(this, lvOld[locL - 1], (locL - 1));
				} while (--locL > n);
			}
	
			// After the loop, locL is the smaller of the old and new sizes, so exactly the
			// surviving views are copied across at the same indices.
			if (lvOld != null)
				for (int i = 0; i < locL ; ++i)
					lvNew[i] = lvOld[i];
	
			// A size of zero leaves no array at all, and getListView then returns null for every
			// index.
			if (n == 0) {
				mListViews = null;
				mSize = 0;
				return;
			}
	
			// CREATE
			if (locL < n) {
				do {
					// New views start hidden with 0x0 layout parameters, unless the listener
					// changes those parameters before addView uses them.
					lvNew[locL] = new ListView(getContext());
					lvNew[locL].setVisibility(GONE);
	
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
	
					if (mListViewChange != null)
						mListViewChange.onCreateListView(this, lvNew[locL], locL, lp);
	
					addView(lvNew[locL], lp);
				} while (++locL < n);
			}
	
			mListViews = lvNew;
			mSize = mListViews.length;
		}
	}

	public void setVisibilityListView(int index, int visibility) {
		ListView lv = getListView(index);
		if (lv != null)
			lv.setVisibility(visibility);
	}

	public void showListView(int index) {
		setVisibilityListView(index, View.VISIBLE);

	}

	/**
	 * getListView(i) is never null here, because i stays below mSize, which always matches the
	 * array length.
	 */
	public void updateListView() {
		for (int i = 0; i < getSize(); i++) {
			if (getListView(i).getAdapter() instanceof BaseAdapter)
				((BaseAdapter)getListView(i).getAdapter()).notifyDataSetChanged();
		}
	}

	public static interface ListViewChangeListener {

		public void onCreateListView(NListView nLv, ListView lv, int index, LinearLayout.LayoutParams lp);
		public void onDestroyListView(NListView nLv, ListView lv, int index);

	}
}
