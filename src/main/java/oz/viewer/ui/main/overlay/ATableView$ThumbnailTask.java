/*
 * Renders one page thumbnail in the background. doInBackground reads the cache key from the
 * holder's ThumbnailView and returns a cached bitmap if one exists. Otherwise it allocates an
 * RGB_565 bitmap at 70% of the table width, asks the native controller to draw the page into it,
 * and caches it on success. onPostExecute applies the bitmap, removes this task from the manager
 * and schedules a list refresh when a new bitmap was made. setCancel makes the background step
 * drop its result, and the two finish flags let callers poll progress.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;

/**
 * 썸네일 비트맵을 백그라운드에서 생성하는 작업
 */
class ATableView$ThumbnailTask extends AsyncTask {
	final ATableView tableView;
	String mCachekey;
	 private boolean mIsFinish;
	 private boolean mIsInternalFinish;
	 private int mPosition;
	 private ATableView$ViewHolder mHolder;
	 private boolean mIsCancel;
	 private boolean mIsNewBitmap;

	 public ATableView$ThumbnailTask(ATableView tableView, int position, ATableView$ViewHolder holder) {
	  super();
	  this.tableView = tableView;
	  mPosition = position;
	  mHolder = holder;
	  mIsFinish = false;
	  mIsCancel = false;
	  mIsNewBitmap = false;
	  mIsInternalFinish = false;
	 }

	 @Override
	 protected Object doInBackground(Object... params) {
	  Bitmap bitmap = null;

	  mCachekey = mHolder.view.getCacheKey(); 
	  bitmap = tableView.getThumbnailTaskManager().getBitmap(mCachekey);

	  if (bitmap == null) {
	   boolean result = false;
	   PointF size = mHolder.view.getSize();
	   if (size.x > 0 && size.y > 0) {
		// The scale fits the page width to w. For example, a 300 px table gives w=210, and a
		// 600×800 page then gives scale 0.35 and h=280.
		int w = (int) (mHolder.view.getTableSize().x * 0.7);
		float scale = w / mHolder.view.getPageSize().x;
		int h = (int) (mHolder.view.getPageSize().y * scale);

		// The threshold is 70% of the table's minimum width; narrower results, or a zero height,
		// produce no bitmap.
		if (w < (int) (tableView.getMinimumRealWidth() * 0.7) || h <= 0) {
		 mIsFinish = true;
		 return null;
		}

		if (mIsCancel) {
		 mIsFinish = true;
		 return null;
		}

		try {
		 bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		 bitmap.eraseColor(Color.WHITE);
		} catch (Throwable e) {
		 e.printStackTrace();
		}

		result = tableView.getManager().getOZParent().getNativeController().drawThumbnail(bitmap, mHolder.view.getPosition(), scale);

		// A cancelled or failed draw recycles the bitmap so it never enters the cache.
		if (mIsCancel || !result || bitmap == null) {
		 if (bitmap != null) {
		  bitmap.recycle();
		  bitmap = null;
		 }
		} else {
		 mIsNewBitmap = true;
		 tableView.getThumbnailTaskManager().addBitmap(mCachekey, bitmap);
		}

		if (mIsCancel)
		 mIsFinish = true;
	   } else {
		mIsFinish = true;
		return null;
	   }
	  }
	  mIsInternalFinish = true;
	  return bitmap;
	 }

	 public boolean isBackgroundFinish() {
		 return mIsInternalFinish;
	 }

	 public boolean isFinish() {
		  return mIsFinish;
	 }

	 @Override
	 protected void onCancelled() {
		  super.onCancelled();
		  mIsFinish = true;
	 }

	 protected void onCancelled(Bitmap bitmap) {
		  super.onCancelled(bitmap);
		  mIsFinish = true;
	 }

	 @SuppressWarnings("unchecked")
	 protected void onCancelled(Object result) {
		 onCancelled((Bitmap) result);
	 }

	 protected void onPostExecute(Bitmap bitmap) {
		  // The bitmap is applied only when the holder still reports the position this task was
		  // created for.
		  if (mHolder.position == mPosition && bitmap != null) {
			   mHolder.view.setBitmap(bitmap);
			   mHolder.view.setLoading(false);
		  }

		  // Whoever cancelled the task has already removed it. Removing by position here could
		  // delete the replacement task that AThumbnailData registers at the same position.
		  if (!mIsCancel)
			   tableView.getThumbnailTaskManager().removeTask(mPosition);
		  mIsFinish = true;

            // The 100 ms delayed refresh replaces any pending one, so several tasks that finish
            // close together share one notifyDataSetChanged.
            if (mIsNewBitmap)
            	tableView.mHandler.changedListDelay(100);
	 }    
	 @SuppressWarnings("unchecked")
	 protected void onPostExecute(Object bit) {
		 onPostExecute((Bitmap) bit);
	 }


	 @Override
	 protected void onPreExecute() {
		  mHolder.view.setLoading(true);
	 }

	 public void setCancel(boolean value) {
		  mIsCancel = value;

		  // Once the background work has ended, a cancel marks the task finished straight away.
		  if (mIsInternalFinish)
			   mIsFinish = true;
	 }
}
