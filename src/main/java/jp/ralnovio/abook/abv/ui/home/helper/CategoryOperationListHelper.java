/*
 * Base for operation lists browsed through a hierarchy of categories. Subclasses keep the path
 * from the root to the current category in stack and implement pushList and popList to move along
 * it; this class draws one breadcrumb button per level. The constructor builds a vertical
 * container holding a one-pixel gray divider and the breadcrumb bar, and getOperationView inserts
 * the list from OperationListHelper above them. Tapping a crumb pops every level deeper than it.
 * Subclasses must assign stack themselves, since this constructor leaves it null.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.view.BreadCrumbButton;

public abstract class CategoryOperationListHelper<StackObject> extends OperationListHelper implements OnClickListener{
	private final int MP = LayoutParams.MATCH_PARENT;
	private final int WP = LayoutParams.WRAP_CONTENT;
	private LinearLayout mHierarchyContentLayout = null;
	private LinearLayout mBreadCrumbsLayout = null;
	private ViewGroup mOperationListView = null;
	/**
	 * Holds one button per stack level, in the same order as the bar's views; the last entry is
	 * the deepest level.
	 */
	protected  ArrayList<BreadCrumbButton> breadCrumbList = null;
	/**
	 * Scroll container of the breadcrumb bar, scrolled to its right end whenever a crumb is added.
	 */
	private HorizontalScrollView panList;
	protected Stack<StackObject> stack;



	/**
	 * Subclasses remove size levels from the top of stack together with their crumbs, and refresh
	 * when isNeedRefresh is true.
	 */
	public abstract void popList(int size, boolean isNeedRefresh);

	public abstract void pushList(StackObject obj);

	public abstract String getPrePeekName();

	public abstract String getPeekName();

	public abstract List<StackObject> getChildList();

	public CategoryOperationListHelper(OperationListActivity activity) {
		super(activity);
		mHierarchyContentLayout = new LinearLayout(activity);
		mHierarchyContentLayout.setOrientation(LinearLayout.VERTICAL);

		View spacer = new View(activity);
		spacer.setBackgroundColor(Color.GRAY);
		LayoutParams spacerParams = new LayoutParams(MP, 1);
		mHierarchyContentLayout.addView(spacer, spacerParams);

		LinearLayout breadCrumbTopLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.content_breadcrumb_layout, null);
		breadCrumbTopLayout.findViewById(R.id.btn_show_list_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list button asks the activity to show its operation group master dialog.
				mAppActivity.showOperationGroupMasterDialog(true);
			}
		});
		panList = (HorizontalScrollView) breadCrumbTopLayout.findViewById(R.id.bread_crumbs_scroll_view);
		mBreadCrumbsLayout = (LinearLayout) breadCrumbTopLayout.findViewById(R.id.bread_crumbs_layout);
		breadCrumbList = new ArrayList<BreadCrumbButton>();
		mHierarchyContentLayout.addView(breadCrumbTopLayout, new LayoutParams(MP, WP));
	}

	public void addBreadCrumbs(String name) {
		// The new crumb is one level past the current stack depth, so it must be added before the
		// matching push. For example, with two levels stacked the crumb gets level 3.
		int level = stack.size()+1;

		addBreadCrumbs(name, level);
	}

	 public void addBreadCrumbs(String name, int level) {
		BreadCrumbButton checkBtn = new BreadCrumbButton(mAppActivity, name);
		checkBtn.level = level;
		breadCrumbList.add(checkBtn);
		checkBtn.setOnClickListener(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WP, WP);

		// The scroll is posted rather than run at once so that it happens after the bar has been
		// laid out with the new crumb's width.
		mBreadCrumbsLayout.addView(checkBtn, params);
		// scroll to the newest crumb
		panList.post(new Runnable() {  

	        @Override
	        public void run() {
				panList.fullScroll(ScrollView.FOCUS_RIGHT);
	        }
	    });
	}

	protected void removeBreadCrumbs(View checkBtn) {
		mBreadCrumbsLayout.removeView(checkBtn);

		// Only BreadCrumbButton views are tracked in breadCrumbList; any other view is just taken
		// off the bar.
		if (checkBtn instanceof BreadCrumbButton) {
			breadCrumbList.remove(checkBtn);
		}

	}

	@Override
	public ViewGroup getOperationView() {

		// The view from an earlier call is detached from its old parent first, because a view with
		// a parent cannot be added again.
		if (mOperationListView != null) {
			ViewGroup parent = (ViewGroup) mOperationListView.getParent();

			if (parent != null) {
				parent.removeView(mOperationListView);
			}
		}

		mOperationListView = super.getOperationView();
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MP, 1);
		listParams.weight = 1;
		// Index 0 puts the list above the divider and breadcrumb bar. Height 1 with weight 1 makes
		// it fill the space they leave.
		mHierarchyContentLayout.addView(mOperationListView, 0, listParams);

		return mHierarchyContentLayout;
	}

	@Override
	public void onClick(View v) {
		BreadCrumbButton breadCrumbButton = (BreadCrumbButton) v;
		int breadCrumbBtnLevel = breadCrumbButton.level;
		// Gives the number of levels deeper than the tapped crumb. With 4 crumbs, tapping level 2
		// gives 4 - 2 = 2 pops; tapping the last crumb gives 0 and does nothing.
		int selectedLevel = mBreadCrumbsLayout.getChildCount() - breadCrumbBtnLevel;
		if(selectedLevel > 0) {
			popList(selectedLevel, true);
		}
	}

	public int getStackSize() {
		return stack.size();
	}
}
