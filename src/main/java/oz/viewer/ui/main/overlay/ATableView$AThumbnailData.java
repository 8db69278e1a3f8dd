/*
 * Builds and refreshes one page-thumbnail row of the list. getView creates a bare LinearLayout
 * holding a ThumbnailDrawView tagged with ID_DRAWVIEW, and updateView(View) later finds that child
 * again. It fetches the ThumbnailView for the stored position from the native controller, sizes it
 * to the table's visible width and hands it to the draw view. The bitmap comes from the task
 * manager's cache when present; otherwise a ThumbnailTask is started, unless one with the same
 * cache key is already running. The three-argument updateView pads the row when a neighbouring row
 * is a subject row.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 썸네일 항목 데이터
 */
class ATableView$AThumbnailData extends ATableView$ATableData {
	final ATableView tableView;
	private static final int ID_DRAWVIEW = 10001;
	 
	 /**
	  * contents holds the page position as an Integer. Mode 2 is what TableListView checks to
	  * treat a row as a page when handling clicks and selection.
	  */
	 public ATableView$AThumbnailData(ATableView tableView, int index) {
	  super(tableView, 2);
	  this.tableView = tableView;
	  contents = index;
	 }

	 @Override
	 public View getView() {
		  LinearLayout layout = new LinearLayout(tableView.getContext());
		  ATableView$ThumbnailDrawView drawView = new ATableView$ThumbnailDrawView(
				  tableView.getContext());
		  // The fixed id lets updateView find this child in a recycled row without holding a
		  // reference to it.
		  drawView.setId(ID_DRAWVIEW);
		  layout.addView(drawView);

		  return layout;
	 }

	 @Override
	 public void updateView(View view) {
		  int position = (Integer) contents;
		  ATableView$ThumbnailDrawView drawView = (ATableView$ThumbnailDrawView)view.findViewById(ID_DRAWVIEW);
		  ATableView$ThumbnailView thumbnail = tableView.getManager().getNativeController().getThumbnailView(position);
		  if(drawView!=null && thumbnail!=null) {
			  // The holder carries the position together with both views; the task compares
			  // holder.position with its own position before it applies the finished bitmap.
			  ATableView$ViewHolder holder = new ATableView$ViewHolder(tableView);
			  holder.view = thumbnail;
			  holder.drawView = drawView;
			  holder.position = position;
			  
			  thumbnail.setTableInitWidth(tableView.getRealWidth(false));
			  thumbnail.setPosition(position);
			  // Auto width needs no running slide animation and an open table at least the minimum
			  // width. getVisibleWidth returns 0 while the table is hidden, so the table width is
			  // then left unchanged.
			  boolean isAutoWidth = !tableView.mIsSlide && tableView.getVisibleWidth() >= tableView.getMinimumRealWidth();
			  if(isAutoWidth) {
				  thumbnail.setTableWidth(tableView.getVisibleWidth());
			  }
			  boolean selectPage = tableView.mTableListView.getSelection() == thumbnail.getPosition();
			  thumbnail.setSelected(selectPage);
			  thumbnail.setShow(tableView.getTouchVisible());
			  
			  // The row is 2 px narrower than the visible width. Its height comes from the
			  // thumbnail: margins plus image height plus text height.
			  int width = tableView.getVisibleWidth() - 2;
			  int height = thumbnail.getHeightSize();
			  if(isAutoWidth) {
				  thumbnail.setTableWidth(tableView.getVisibleWidth(), width, height);
			  }			  
			  drawView.setLayoutParams(new LinearLayout.LayoutParams(width, height, 19));			  
			  drawView.setThumbnailView(thumbnail);
			  String cacheKey = thumbnail.getCacheKey();
			  Bitmap bitmap = tableView.getThumbnailTaskManager().getBitmap(cacheKey);
			  if(bitmap!=null) {
				  thumbnail.setBitmap(bitmap); 
			  } else {
				  // Bitmaps are only generated while the table is open at a usable width;
				  // otherwise the row draws its frame and page number without an image.
				  if(tableView.getVisibleWidth() >= tableView.getMinimumRealWidth()) {
					  try {
					  boolean execute = true;
					  // A task already running for this position with the same key is left to
					  // finish. One with a different key, for example after a width change, is
					  // cancelled and removed so that a new task replaces it.
					  if(tableView.getThumbnailTaskManager().getTask(position)!=null) {
						  ATableView$ThumbnailTask task = tableView.getThumbnailTaskManager().getTask(position);
						  if(cacheKey.equals(task.mCachekey))
							  execute = false;
						  else {
							  task.setCancel(true);
							  tableView.getThumbnailTaskManager().removeTask(position);
						  }
					  }			
					  if(execute) {
						  ATableView$ThumbnailTask newTask = new ATableView$ThumbnailTask(tableView,position,holder);
						  tableView.getThumbnailTaskManager().addTask(position, newTask);
						  newTask.execute("");
					  }
					  } catch (Throwable e) {
					  }				  
				  }
			  }			 
			  drawView.invalidate();
		  }
	 }

	 @Override
	 public void updateView(View view, int index, ArrayList tableViewData) {
		  super.updateView(view, index, tableViewData);
		  // 이전 아이템 찾기
		  int top = index - 1;
		  boolean paddingTop = false;
		  // Each neighbour is checked only when its index is in range. For example, row 1 after a
		  // subject row at 0 gets DP20 top padding.
		  if (top >= 0) {
			   ATableView$ATableData data = (ATableView$ATableData) tableViewData.get(top);
			   paddingTop = (data != null && data.mMode == 3);
		  }
		  // 다음 아이템 찾기
		  int bottom = index + 1;
		  boolean paddingBottom = false;
		  if (tableViewData.size() > bottom) {
			   ATableView$ATableData data = (ATableView$ATableData)tableViewData.get(bottom);
			   paddingBottom = (data != null && data.mMode == 3);
		  }
		  // 이전 아이템이나 다음 아이템이 제목이면 padding = 20
		  view.setPadding(0, paddingTop ? AOverlayUtil.getDP20() : 0, 0,
			   paddingBottom ? AOverlayUtil.getDP20() : 0);
	 }
}
