/*
 * The list inside the table panel, switching one adapter between tree (table of contents) and
 * thumbnail modes. Thumbnail infos arrive one by one through setThumbnailInfo into a temporary
 * list. setThumbnailData then compares that list with the current one and, only when they differ
 * or the adapter is empty, rebuilds the rows in setThumbnailCount as one title row per document
 * followed by one row per page. setSelection maps a page index to a row and scrolls it into view,
 * and clicks go to the native controller according to the mode.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class ATableView$TableListView extends ListView implements AdapterView.OnItemClickListener {
	final ATableView tableView;
	/**
	 * The page index last selected, or -1. AThumbnailData compares it with each thumbnail's
	 * position to decide the highlight.
	 */
	int mSelection = -1;
	 private Paint mPaint;
	 private TextView mHeaderView;
	 private boolean mShowHeaderTitle;
	 ATableView$ATableDataAdapter mAdapter;
	 /**
	  * The current per-document infos. mThumbnailTempInfos gathers the next set until
	  * setThumbnailData decides which of the two lists to keep.
	  */
	 private ArrayList mThumbnailInfos;
	 
	 private ArrayList mThumbnailTempInfos;

	 public ATableView$TableListView(ATableView tableView, Context context) {
	  super(context);
	  this.tableView = tableView;
	  initHeaderView();
	  mShowHeaderTitle = false;
	  mAdapter = new ATableView$ATableDataAdapter(tableView);
	  mAdapter.setEmptyMode();
	  setAdapter(mAdapter);
	  setOnItemClickListener(this);

	  setDivider(new ColorDrawable(Color.GRAY));

	  mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  mPaint.setColor(Color.DKGRAY);
	 }

	 private void initHeaderView() {
		  mHeaderView = new TextView(getContext());
		  mHeaderView.setPadding(AOverlayUtil.getDP5(), AOverlayUtil.getDP5(),
		    AOverlayUtil.getDP5(), AOverlayUtil.getDP5());
		  mHeaderView.setBackgroundColor(0x4d0000ff);
		  mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableView.getTreeTextSize());
		  mHeaderView.setTextColor(Color.DKGRAY);
		  mHeaderView.setSingleLine();
	 }

	 public int getMode() {
		  return mAdapter.getMode();
	 }

	 public int getSelection() {
		  return mSelection;
	 }

	 /**
	  * setSelection(-1) refreshes the list again and scrolls to no row. The task manager's clear
	  * then cancels running tasks and empties the bitmap cache and the stored thumbnail views.
	  */
	 public void initThumbnail() {
		 mAdapter.clearThumbnailData();
		 tableView.mHandler.changedListNoDelay();
		 mAdapter.notifyDataSetInvalidated();
		 setSelection(-1);
		 tableView.getThumbnailTaskManager().clear();
	 }

	 @Override
	 protected void onDraw(Canvas canvas) {
		  // Draws dark grey lines along the top, bottom and right edges.
		  canvas.drawLine(getLeft(), getTop() + 1, getRight(), getTop() + 1,
		    mPaint);
		  canvas.drawLine(getLeft(), getBottom() - 1, getRight(),
		    getBottom() - 1, mPaint);
		  canvas.drawLine(getRight() - 1, getTop() - 1, getRight() - 1,
		    getBottom() - 1, mPaint);
	 }

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		  tableView.getManager().requestAutoHideTimeReset();
		  int mode = getMode();
		  
		  switch (mode) {
		  case 2:
		   // Title rows carry mode 3 inside the thumbnail adapter, so clicks on them are ignored.
		   ATableView$ATableData data = (ATableView$ATableData) parent.getItemAtPosition(index);
		   if (data.mMode != 2) {
		    return;
		   }
		   if (index >= 0) {
                int select = index;
                // contents is the page index, which differs from the row index once title rows are
                // inserted. For example, with one title row, row 1 is page 0.
                if (data.mMode == 2)
                    select = (Integer) data.contents;
			tableView.getManager().getNativeController().onThumbnailItemSelected(select);
            }
		   break;

		  case 1:
		   // Tree mode shows the header title as row 0, so only indices above 0 are forwarded, and
		   // they still count the header.
		   if (index > 0)
			tableView.getManager().getNativeController().onTreeItemSelected(index);
		   break;
		  }
	 }

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		  // 자동 숨김 시간 초기화
		  if (tableView.getVisibleWidth() > 0) {
			   // Any touch on an open table resets the auto-hide timer before normal list
			   // scrolling handles the event.
			   tableView.getManager().requestAutoHideTimeReset();
		  }
		  return super.onTouchEvent(event);
	 }

	 public void setEmptyData() {
		  mAdapter.setEmptyMode();
		  tableView.mHandler.changedListNoDelay();
	 }

	 public void setHeaderTitleText(String title) {
		  mHeaderView.setText(title);
	 }

	 public void setSelection(int selection) {
		  // In thumbnail mode the loop turns a page index into a list row. selectionNum is the
		  // number of rows to bring into view: it is 2 when the page comes right after a title,
		  // and pos then points at the title. For rows [title, p0, p1], selecting 0 gives pos 0
		  // and selectionNum 2, while selecting 1 gives pos 2 and selectionNum 1. In tree mode pos
		  // is the selection itself.
		  int pos = selection;
		  boolean isSelectSubject = false;
		  int selectionNum = 1;

		  if (mAdapter.isThumbnailMode()) {
			   if (selection >= 0) {
				    ATableView$ATableData data = null;
				    pos = -1;
				    selectionNum = 1;
				    for (int i = 0; i < mAdapter.getCount(); i++) {
				     data = (ATableView$ATableData) mAdapter.getItem(i);

				     switch (data.mMode) {
				     case 3:
				      isSelectSubject = true;
				      break;

				     case 2:
				      if ((Integer) data.contents == selection) {
				       if (isSelectSubject) {
				        selectionNum++;
				        pos = i - 1;
				       } else {
				        selectionNum = 1;
				        pos = i;
				       }
				      }
				      isSelectSubject = false;
				      break;
				     }

				     // The loop stops at the first match; if no page matches, pos stays -1.
				     if (pos != -1)
				      break;
				    }
			   }
		  }

		  mSelection = selection;
		  tableView.mHandler.changedListNoDelay();

		  // When the table is open and the target is below the first visible row with more rows
		  // after it, the list scrolls only if the target reaches or passes the last visible row.
		  // It then sets row pos+selectionNum at the list's bottom edge so the target sits just
		  // above it. A target that is already visible causes no scroll, and the hidden-table case
		  // jumps straight to pos.
		  if (tableView.isShowTable() && pos > getFirstVisiblePosition()
			&& pos + selectionNum < mAdapter.getCount()) {
			   if ((pos + selectionNum - 1) >= getLastVisiblePosition())
				    super.setSelectionFromTop(pos + selectionNum, getHeight());
		  } else
			   super.setSelection(pos);
	 }

	 public void setShowHeaderTitle(boolean show) {
		  // The flag keeps addHeaderView and removeHeaderView paired, so the header is not added
		  // twice or removed when it is absent.
		  if (mShowHeaderTitle != show) {
			   mShowHeaderTitle = show;

			   if (mShowHeaderTitle)
				    addHeaderView(mHeaderView, null, false);
			   else
				    removeHeaderView(mHeaderView);
		  }
	 }

	 /**
	  * 목차 데이터 갯수 변경/설정시 실행
	  */
	 public void setThumbnailCount(boolean destroy) {
		  // index runs across all documents, so page rows hold global page numbers. For example,
		  // documents of 2 and 3 pages give pages 0–1 and then 2–4, each preceded by a title row
		  // when isShowDisplayName is set.
		  if (destroy) {
			   mAdapter.clearThumbnailData();

			   if (mThumbnailInfos != null) {
				    int index = 0;

				    for (int i = 0; i < mThumbnailInfos.size(); i++) {
				     ATableView$AThumbnailInfo info = (ATableView$AThumbnailInfo) mThumbnailInfos.get(i);
				     if (info.isShowDisplayName)
				      mAdapter.addThumbnailDataSubject(index, info.displayName, info.docIndex, info.hasCloseBtn);

				     for (int j = 0; j < info.pageCount; j++, index++) {
				      mAdapter.addThumbnailData(index);
				     }
				    }
			   }
		  }
	 }

	 /**
	  * 썸네일 모드로 변경
	  * @param destroy 썸네일 모드로 전환할지 여부
	  */
	 public void setThumbnailData(boolean destroy) {
		  boolean isModeChanged = false;

		  if (destroy) {
			   // Entering thumbnail mode hides the tree header and removes dividers and the
			   // selector highlight; the thumbnails draw their own selection frame.
			   if (!mAdapter.isThumbnailMode()) {
				    mAdapter.setThumbnailMode();
				    setShowHeaderTitle(false);
				    setDividerHeight(0);
				    setSelector(new ColorDrawable(Color.TRANSPARENT));
				    isModeChanged = true;
			   }
		  }

		  // A new info set always replaces a missing current one. With a current list but no new
		  // list, nothing changes. Lists of equal size are compared element by element and count
		  // as changed if any element differs or the adapter has no rows. Lists of different sizes
		  // count as changed.
		  boolean isThumbnailDataChanged = true;
		  if (mThumbnailInfos != null) {
			   if (mThumbnailTempInfos == null) {
				    isThumbnailDataChanged = false;
			   } else if (mThumbnailInfos.size() == mThumbnailTempInfos.size()) {
				    int i = 0;

				    // 동일한 데이터?
				    for (i = 0; i < mThumbnailInfos.size(); i++) {
					     if (!((ATableView$AThumbnailInfo) mThumbnailInfos.get(i)).equals(mThumbnailTempInfos.get(i)))
					      break;
				    }
				    isThumbnailDataChanged = i < mThumbnailInfos.size();
				    if (!isThumbnailDataChanged)
					     isThumbnailDataChanged = getAdapter().isEmpty();
			   }
		  }

		  if (isThumbnailDataChanged) {
			  if(mThumbnailInfos!=null)
			   mThumbnailInfos.clear();
			   mThumbnailInfos = mThumbnailTempInfos;
		  } else {
			  if(mThumbnailTempInfos!=null)
			   mThumbnailTempInfos.clear();
		  }
		  // Whichever list lost has already been cleared; dropping this reference makes
		  // setThumbnailInfo start a fresh list next time.
		  mThumbnailTempInfos = null;// 여기서 메모리 clear
		  
		  setThumbnailCount(isThumbnailDataChanged);

		  if (isModeChanged || isThumbnailDataChanged)
			  tableView.mHandler.changedListNoDelay();
	 }

	 /**
	  * 기본 썸네일 정보 설정
	  * @param thumbnailInfo 썸네일 정보
	  */
	 public void setThumbnailInfo(ATableView$AThumbnailInfo thumbnailInfo) {
		  // Infos accumulate here until the next setThumbnailData call.
		  if (mThumbnailTempInfos == null)
			   mThumbnailTempInfos = new ArrayList();

		  mThumbnailTempInfos.add(thumbnailInfo);
	 }

	 /**
	  * 트리 모드 설정
	  * @param treeList 트리 정보
	  */
	 public void setTreeData(String[] treeList) {
		 // A null list keeps the existing tree rows and only makes sure tree mode is active.
		 if(treeList!=null) {
			mAdapter.clearTreeData();
		  		  
			for(int i = 0; i < treeList.length; i++) {
				mAdapter.addTreeData(treeList[i]);
			}
		 }
		 
		 // Tree mode shows the header again and restores the platform selector and the 1 px
		 // dividers that thumbnail mode removed.
		 if (!mAdapter.isTreeMode()) {
			 mAdapter.setTreeMode();
			 setShowHeaderTitle(true);
			 setSelector(android.R.drawable.list_selector_background);
			 setDividerHeight(1);
		 }
		 tableView.mHandler.changedListNoDelay();
	 }
}
