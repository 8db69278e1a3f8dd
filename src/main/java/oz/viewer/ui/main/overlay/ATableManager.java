/*
 * Drives an ATableView panel that shows either a tree list or page thumbnails, and records which
 * of three modes is active. Tree entries are gathered one at a time by setTreeData into mTreeData,
 * then handed over by setTreeMode, which drops the buffer. Auto-hide is decided per mode:
 * isAutoHideEnable reads the tree or the thumbnail flag by mode, and when a hide animation ends
 * the table is closed if mIsCloseTreeAtAutoHide is set and the hide was not cancelled. Most other
 * methods forward to the view or its thumbnail task manager.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import oz.main.OZPageView;

public class ATableManager extends AutoHideAbleOZOverlayView {
	public static final int TREEMODE = 1;
	public static final int THUMBNAILMODE = 2;
	public static final int NOTHINGMODE = 3;
	private String[] mTreeData;
	/**
	 * Starts in NOTHINGMODE; only setTreeMode, setThumbnailMode(true) and setNothingMode change
	 * it.
	 */
	private int mMode = NOTHINGMODE;
	private boolean mIsAutoHideTree;
	private boolean mIsCloseTreeAtAutoHide;
	private boolean mIsAutoHideThumbnail;
	/**
	 * Field initialisers run after super(parent, 10) returns, so getContext() is usable here.
	 */
	ATableView mView = new ATableView(getContext());

	public ATableManager(OverlayLayout parent) {
		super(parent, 10);
		mView.setManager(this);
		mView.setVisibility(View.INVISIBLE);
	}

	private void setMode(int mode) {
		mMode = mode;
	}

	public boolean IsTableVisible() {
		return mView.getTableViewVisble();
	}

	@Override
	protected void OnHideAnimationEnd() {
		super.OnHideAnimationEnd();
		if (mView != null) {
			if (mIsCloseTreeAtAutoHide) {
				// A cancelled auto-hide leaves the table open even when closing at auto-hide is
				// enabled.
				if (!isAutoHideCancel()) {
					mView.closeTable();
				}
			}
		}
	}

	@Override
	protected void addToOverlayView(OverlayLayout parent, View view) {
		// Adds mView to the FrameLayout found under ID 22000, filling it in both directions.
		FrameLayout l = (FrameLayout) getParent().findLayout(22000);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		l.addView(mView, params);
	}

	public void clearThumbnail() {
		mView.updateThumbnail();
		mView.initThumbnail();
	}

	public void closeTable() {
		mView.closeTable();
	}

	/**
	 * Returns the existing thumbnail view for idx if the task manager has one, otherwise asks it
	 * to create one.
	 */
	public ATableView$ThumbnailView createOrGetThumbnailView(int idx) {
		ATableView$ThumbnailView v = getThumbnailView(idx);
		if (v == null) {
			v = createThumbnailView(idx);
		}
		return v;
	}

	public ATableView$ThumbnailView createThumbnailView(int idx) {
		return mView.getThumbnailTaskManager().createThumbnailView(idx);
	}

	public int getMode() {
		return mMode;
	}

	public ATableView$ThumbnailView getThumbnailView(int idx) {
		return mView.getThumbnailTaskManager().getThumbnailView(idx);
	}

	@Override
	protected View getView() {
		return mView;
	}

	@Override
	public void hide() {
		super.hide();
		mView.clearToggleTouch();
	}

	@Override
	public boolean isAutoHideEnable() {
		// The tree flag applies in both TREEMODE and NOTHINGMODE; only THUMBNAILMODE reads the
		// thumbnail flag.
		return getMode() != THUMBNAILMODE ? mIsAutoHideTree : mIsAutoHideThumbnail;
	}

	public boolean isNothingMode() {
		return !isTreeMode() && !isThumbnailMode();
	}

	public boolean isThumbnailMode() {
		return getMode() == THUMBNAILMODE;
	}

	public boolean isTreeMode() {
		return getMode() == TREEMODE;
	}

	public void openTable() {
		mView.openTable();
	}

	public void selectThumbnailPage(int pageIdx) {
		// Runs the selection 200 ms later on mView's message queue, which is the UI thread.
		mView.postDelayed(new ATableManager.SeleteThumbnailPageRunnable(pageIdx), 200L);
	}

	@Override
	public void setAutoHideEnable(boolean hide) {
		setAutoHideTree(hide);
		setAutoHideThumbnail(hide);
	}

	public void setAutoHideThumbnail(boolean hide) {
		mIsAutoHideThumbnail = hide;
	}

	public void setAutoHideTree(boolean hide) {
		mIsAutoHideTree = hide;
	}

	public void setCloseTreeAtAutoHide(boolean flag) {
		mIsCloseTreeAtAutoHide = flag;
	}

	public void setNothingMode() {
		mView.setEmptyMode();
		setMode(NOTHINGMODE);
	}

	public void setTableWidth(int width) {
		mView.setRealWidth(width);
	}

	public void setThumbnailInfo(int documentIdx, boolean isParent, String name, int pageCount, boolean isCloseShow) {
		ATableView$AThumbnailInfo info = new ATableView$AThumbnailInfo();
		info.docIndex = documentIdx;
		info.isShowDisplayName = isParent;
		info.displayName = name;
		info.pageCount = pageCount;
		info.hasCloseBtn = isCloseShow;
		mView.setThumbnailInfo(info);
	}

	/**
	 * The view always switches to thumbnails, but the mode becomes THUMBNAILMODE only when
	 * isParent is true.
	 */
	public void setThumbnailMode(boolean isParent) {
		mView.setThumbnailMode(isParent);
		if (isParent) {
			setMode(THUMBNAILMODE);
		}
	}

	public void setThumbnailSectionInfo(String path, int style, int size, int color) {
		// Each call starts from a new typeface holder, so font, color and size from an earlier
		// call do not carry over.
		mView.setThumbnailTypeface(new ATableView$AThumbnailSubjectTypeface());
		if (path != null && !path.isEmpty()) {
			Typeface typeface = null;
			if (path.startsWith("res://")) {
				String realPath = path.substring("res://".length());
				typeface = OZPageView.getTypeface("res/" + realPath, Typeface.BOLD);
			} else {
				try {
					typeface = Typeface.createFromFile(path);
				} catch (Exception exception) {
					typeface = null;
				}
			}

			if (typeface != null) {
				mView.getThumbnailTypeface().setFont(typeface);
			}
		}

		// A nonzero style derives a styled variant of whichever font is current.
		if (style != 0) {
			mView.getThumbnailTypeface().setFont(Typeface.create(mView.getThumbnailTypeface().getFont(), style));
		}

		mView.getThumbnailTypeface().setColor(color);
		// Size is in sp and is converted to pixels; for example 12 at a scaled density of 2 gives
		// 24.
		mView.getThumbnailTypeface().setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics()));
	}

	public void setTreeData(String name, int idx, int listCnt) {
		// The buffer is replaced whenever it is missing or listCnt changes, which discards earlier
		// entries; idx must be in 0 to listCnt-1.
		if (mTreeData == null || mTreeData.length != listCnt) {
			mTreeData = new String[listCnt];
		}

		mTreeData[idx] = name;
	}

	public void setTreeMode() {
		// The buffer is handed over and then dropped, so the next setTreeData starts a new array;
		// calling this without setTreeData passes null.
		mView.setTreeMode(mTreeData);
		mTreeData = null;
		setMode(TREEMODE);
	}

	public void setTreeTitle(String title) {
		mView.setHeaderTitle(title);
	}

	@Override
	public void show() {
		super.show();
		mView.updateToggleButton();
	}

	public void updateThumbnail() {
		mView.updateThumbnail();
	}

	public void updateThumbnail(int idx) {
		mView.updateThumbnail(idx);
	}

	public void updateThumbnailBitmap() {
		mView.updateThumbnail();
	}

	public void waitThumbnail() {
		mView.getThumbnailTaskManager().waitTask();
	}

	/**
	 * Carries the page index into the delayed run posted by selectThumbnailPage.
	 */
	class SeleteThumbnailPageRunnable implements Runnable {
		private int mPageIdx;

		public SeleteThumbnailPageRunnable(int pageIdx) {
			mPageIdx = pageIdx;
		}

		@Override
		public void run() {
			mView.selectThumbnailPage(mPageIdx);
		}
	}
}
