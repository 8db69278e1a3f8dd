/*
 * ViewPager for report preview pages that tracks the current and previous page in selectedPos and
 * prevPos, which PageChangeListener updates only after the adapter approves a change. Touches go
 * first to the current OZPageView for multi-touch or zoomed pages, then to an interaction-enabled
 * comment view, and only otherwise to normal paging. Every lookup goes through the
 * ViewPagerAdapter's previews, comments and reportInfo.
 */
package oz.viewer.ui.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import oz.main.OZPageView;
import oz.main.OZPreviewView;

public class AViewPager extends ViewPager {
	/**
	 * prevPos and selectedPos are written by PageChangeListener once the adapter accepts a page;
	 * isChange lets that listener notify the adapter when scrolling settles.
	 */
	int prevPos = 0;
	int selectedPos = 0;
	public boolean isChange = true;

	ViewPager.SimpleOnPageChangeListener listener = null;

	public AViewPager(Context context) {
		super(context);
		listener = new PageChangeListener(this);
		this.setOnPageChangeListener(listener);
	}

	public void changePosition(int idx) {
		// idx is one-based: changePosition(1) shows page 0.
		setCurrentItem(idx - 1);
	}

	/**
	 * Detaches preview views from each page frame before the pager drops its children; in a plain
	 * FrameLayout only the last OZPreviewView child, found by scanning from the end, is removed.
	 */
	public void dispose() {

		int nCount = getChildCount();
		for (int i = 0; i < nCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ViewPagerAdapter.OZPreviewFrameLayout) {
				((ViewPagerAdapter.OZPreviewFrameLayout) view).removeAllViews();
			} else if (view instanceof FrameLayout) {
				FrameLayout fLayout = (FrameLayout) view;
				OZPreviewView prevView = null;
				for (int j = fLayout.getChildCount() - 1; j >= 0; j--) {
					View cellView = fLayout.getChildAt(j);
					if (cellView instanceof OZPreviewView) {
						prevView = (OZPreviewView) cellView;
						break;
					}
				}
				if (prevView != null) {
					fLayout.removeView(prevView);
				}
			}
		}
		removeAllViews();
		// Leaves isChange set, so the next idle scroll state reports positions to the adapter
		// again.
		isChange = true;
	}

	/**
	 * Finds the first reportInfo entry whose reportIdx equals selectedPos, and returns 0 when
	 * nothing matches or no adapter is set. Example: reportIdx values 0,1,1,2, entry 1 single,
	 * selectedPos 1: changePos 1 lands on index 2 (same report) and returns 2, while changePos 2
	 * lands on report 2 and returns 1.
	 */
	public int getIndex(int selectedPos, int changePos) {

		if (getAdapter() != null) {
			SparseArray<ViewPagerAdapter.ReportInfo> reportInfo = ((ViewPagerAdapter) getAdapter()).reportInfo;
			if (reportInfo != null) {

				// Entries are read by key i from 0 to size()-1, so reportInfo keys are expected to
				// run contiguously from 0.
				for (int i = 0; i < reportInfo.size(); i++) {
					if (selectedPos == reportInfo.get(i).reportIdx) {
						if (reportInfo.get(i).isSingle == true) {
							int index = i + changePos;
							// index > i holds only for a positive changePos; a zero or negative
							// step falls back to i.
							if (index > i && index < reportInfo.size()) {
								if (selectedPos == reportInfo.get(index).reportIdx) {
									return index;
								}
							}
						}
						return i;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// multi-touch gestures are handed to the current page view
			if (ev.getPointerCount() >= 2) {
				OZPreviewView view = null;
				OZPageView pageView = null;
				view = ((ViewPagerAdapter) getAdapter()).previews.get(selectedPos);

				if (view != null) {
					pageView = view.getPageView();
				}
				// Inside this branch the pointer count is already at least 2, so any available
				// page view receives the event.
				if (pageView != null && (pageView.isScroll() || ev.getPointerCount() >= 2))
					return pageView.onTouchEvent(ev); // if page is zoom, scroll
														// contents
				else
					return false; // if page is not zoom, scroll ViewPager

			} else {
				return super.onInterceptTouchEvent(ev);
			}
		} catch (Exception e) {
			// Any failure, such as no adapter or no preview for selectedPos, reports the event as
			// not intercepted.
			return false;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			OZPreviewView view = null;
			OZPageView pageView = null;
			view = ((ViewPagerAdapter) getAdapter()).previews.get(selectedPos);
			if (view != null) {
				pageView = view.getPageView();
			}

			// The comment view used below is keyed by the reportIdx of reportInfo's entry for
			// selectedPos, not by the page position itself.
			if (pageView != null && (pageView.isScroll() || event.getPointerCount() >= 2))
				return pageView.onTouchEvent(event); // if
														// page
														// is
														// zoom,
														// scroll
														// contents

			ACommentView commentView = ((ViewPagerAdapter) getAdapter()).comments.get(((ViewPagerAdapter) getAdapter()).reportInfo.get(selectedPos).reportIdx);
			if (commentView != null && commentView._userInteractionEnabled)
				return commentView.onTouchEvent(event);
			else
				return super.onTouchEvent(event);

		} catch (Exception e) {
			// A failure anywhere in the lookup chain leaves the event unconsumed.
			return false;
		}

	}

}
