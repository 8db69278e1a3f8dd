package oz.viewer.ui.main.overlay;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 썸네일 비트맵 작업 및 캐시 관리자
 */
class ATableView$ThumbnailTaskManager {
	final ATableView tableView;
	 private static final int THUMBNAIL_CACHE_MAX_SIZE = 10;
	 private LruCache mThumbnailCache;
	 private Hashtable mThumbnailTasks;
	 private Hashtable mThumbnailViews;
	 private float mThumbnailTextSize;

	 public ATableView$ThumbnailTaskManager(ATableView atableView) {
	  super();
	  tableView = atableView;
	  mThumbnailCache = new LruCache(THUMBNAIL_CACHE_MAX_SIZE);
	  mThumbnailTasks = new Hashtable();
	  mThumbnailViews = new Hashtable();
	  mThumbnailTextSize = 0;
	 }

	 private void clearTask(boolean isForceCancel) {
		  if (mThumbnailTasks.size() > 0) {
			   Enumeration e = mThumbnailTasks.keys();
			   while (e.hasMoreElements()) {
			    int position = (Integer) e.nextElement();
			    ATableView$ThumbnailTask task = (ATableView$ThumbnailTask) mThumbnailTasks
			      .get(position);
			    if (task != null) {
			     if (isForceCancel) {
			      task.setCancel(true);
			      task.cancel(true);
			     } else {
			      // 백그라운드 작업이 끝날 때까지 최대 1000회 대기
			      int i = 0;
			      // Blocks for up to 1000 x 10 ms, about 10 s per task, while waiting for the
			      // background work to end.
			      while (true) {
			       if (task.isBackgroundFinish() || ++i >= 1000)
			        break;

			       try {
			        Thread.sleep(10);
			       } catch (Exception ex) {
			       }
			      }
			     }
			    }
			   }
			   mThumbnailTasks.clear();
		  }
		 
	 }

	 /**
	  * 비트맵의 키 캐시 값을 저장
	  * @param key 캐시를 저장할 값
	  * @param bm 비트맵
	  */
	 public void addBitmap(String key, Bitmap bm) {
		  mThumbnailCache.put(key, bm);
	 }

	 /**
	  * 썸네일 해당 위치에 있는 작업 내용을 추가
	  * @param position 작업 내용이 위치할 곳에 대한 값
	  * @param task 작업 내용
	  */
	 public void addTask(int position, ATableView$ThumbnailTask task) {
		 mThumbnailTasks.put(position, task);
	 }

	 /**
	  * 작업, 비트맵 캐시, 썸네일 뷰를 모두 정리
	  */
	 public void clear() {
		  clearTask();
		  clearBitmap();
		  clearThumbnailView();
	 }

	 /**
	  * 비트맵 캐시 메모리를 정리
	  */
	 public void clearBitmap() {
		  if (mThumbnailCache.size() > 0) {
			   mThumbnailCache.evictAll();
		  }
	 }

	 /**
	  * 진행 중인 작업을 모두 강제 취소하고 정리
	  */
	 public void clearTask() {
		  clearTask(true);
	 }

	 /**
	  * 썸네일 뷰를 정리
	  */
	 public void clearThumbnailView() {
		  mThumbnailViews.clear();
	 }

	 /**
	  * 썸네일 뷰를 만듬
	  * @return 새 썸네일 뷰 반환
	  */
	 public ATableView$ThumbnailView createThumbnailView(int position) {
		  ATableView$ThumbnailView view = new ATableView$ThumbnailView(tableView.getTreeTextSize());
		  mThumbnailViews.put(position, view);
		  return view;
	 }

	 /**
	  * 비트맵 캐시에서 key값으로 비트맵 정보를 반환
	  * @param key 비트맵 키값
	  * @return 비트맵 정보 반환
	  */
	 public Bitmap getBitmap(String key) {
		 return ((Bitmap)mThumbnailCache.get(key));
	 }

	 /**
	  * 해당 위치에 등록된 작업을 반환
	  * @return 작업중인 내용 혹은 null 값 반환
	  */
	 public ATableView$ThumbnailTask getTask(int index) {
		 return ((ATableView$ThumbnailTask) mThumbnailTasks.get(index));
	 }

	 /**
	  * 해당 인덱스에 있는 썸네일 뷰를 가져옴
	  * @param index 썸네일 위치 값
	  * @return 썸네일 뷰
	  */
	 public ATableView$ThumbnailView getThumbnailView(int index) {
		 return ((ATableView$ThumbnailView)mThumbnailViews.get(index));
	 }

	 /**
	  * 해당 썸네일 인덱스에 대한 비트맵 정보 등의 메모리 해제
	  * @param index 썸네일 위치 값
	  */
	 public void removeBitmap(int index) {
		  ATableView$ThumbnailView view = getThumbnailView(index);
		  // When no view is known for the index, its cache key cannot be derived, so everything is
		  // cleared.
		  if (view != null) {
			   removeTask(index);
			   mThumbnailCache.remove(view.getCacheKey());
		  } else {
			   clearTask();
			   clearBitmap();
		  }
	 }

	 /**
	  * Task를 작업 종료/삭제
	  * @param index Task의 Index로 삭제
	  */
	 public void removeTask(int index) {
		  if (getTask(index) != null) {
			   getTask(index).cancel(true);
			   mThumbnailTasks.remove(index);
		  }
	 }

	 /**
	  * 작업이 끝날 때까지 기다린 후 정리
	  */
	 public void waitTask() {
		 clearTask(false);
	 }
}
