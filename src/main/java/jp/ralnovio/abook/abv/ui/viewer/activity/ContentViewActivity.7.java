package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.LocationJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.MediaInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionButton;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.ImageChangeAction;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;
import jp.ralnovio.adf.util.StringUtil;
import org.json.adf.JSONObject;

public class ContentViewActivity extends ABVContentViewActivity {
	//コンテンツ
	private RelativeLayout mContentWrapLayout;

	//ページ番号ごとのオブジェクトリスト
	private ArrayList<PageActionList> mPageActionList;

	private boolean isVideoMax = false;
	private boolean touchFlg = false;
	private ThumbnailSeekBarLayout mSeekBarLayout;
	private PageScrollView mPageScrollView;
	private View mToolBar;
	private boolean playTapSoundFlg = false;
	private boolean contentsBgmFlg = false;
	private String contentsBgmFilePath = null;
	private ABVMediaPlayer contentBGMPlayer;

	//外部PDF
	private PdfImageProvider mPdfImageProvider = null;
	private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<Long, View>();

	/**
	 * Ignored while an earlier jump is still scrolling (touchFlg) or when the target is already
	 * the current page. Video is stopped and the move is logged even then.
	 */
	public void jumpToPage(final int jumpPage) {
		stopVideo();
		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, mCurrentPageNumber, jumpPage);
		Logger.i("ContentViewActivity", "[jumpToPage]:start=" + jumpPage + ", childCount=" + mContentWrapLayout.getChildCount());
		if (jumpPage != mCurrentPageNumber && !touchFlg) {
			// Cleared only inside the posted Runnable, after the scroll starts, so taps during the
			// page swap are dropped.
			touchFlg = true;
			if (mPdfImageProvider != null) {
				// Pending renders are cancelled before the target page is requested, so it does
				// not wait behind pages that are no longer shown.
				mPdfImageProvider.cancelAll(true);
				mPdfImageProvider.createImage(contentId, jumpPage, mDisplaySize);
			}
			addOrRemovePages(jumpPage);
			mPageScrollView.setZoomingFlag(false);
			mPageScrollView.post(new Runnable() {
				public void run() {
					// The scroll offset is page index times screen width, for example page 3 on a
					// 1080 px wide screen gives x = 3240.
					mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
					touchFlg = false;
				}
			});
			//シークバー表示中はその場で表示の更新を行う
			if (mToolBar.getVisibility() == View.VISIBLE && mSeekBarLayout != null && mSeekBarLayout.getVisibility() == View.VISIBLE
					) {
				setToolbarVisable(true);
			}

			// Content BGM is restarted only when it is set up, not already playing, and not in
			// collaboration. A failed start only shows a toast, and paging goes on.
			if (contentsBgmFlg && !StringUtil.isNullOrEmpty(contentsBgmFilePath) && !contentBGMPlayer.isPlaying() && !isCollaboration) {
				contentBGMPlayer = new ABVMediaPlayer(true);
				try {
					Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(contentsBgmFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();
				} catch (IOException e) {
					Logger.e("ContentViewActivity", "Can't play content BGM", e);
					ABVToastUtil.showMakeText(getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
				}
			}
			//ページ数 音
			playPageBGMSound(jumpPage);
			playTapSoundFlg = false;
			setCurrentPageNumber();

			//コラボレーション中は相手の同じページをめくる
			if (meetingManager.isSendable()) {
				meetingManager.sendWs("movePage", getContentId(), jumpPage, null, null);
			}
		}
	}

	/**
	 * Page swap used by forceJumpToPage. The steps differ from addOrRemovePages: a target within
	 * one page of the old one is removed before being added again, so it is always rebuilt.
	 */
	private void addOrRemoveSearchPages(final int jumpPage) {
		final int currentPage = mCurrentPageNumber;
	    mCurrentPageNumber = jumpPage;

	    if (Math.abs(jumpPage - currentPage) < 2) {
	    	removePage(jumpPage);
	    }

	    addPageView(jumpPage);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    // From 500 ms on, every old page that is not the target is removed, then the two
			    // neighbours of the target are added.
			    if (currentPage != jumpPage) {
			    	removePage(currentPage);
			    }

			    int maxPage = currentPage + 1;
				if (jumpPage != maxPage) {
					removePage(maxPage);
				}

				int minPage = currentPage - 1;
				if (jumpPage != minPage) {
					removePage(minPage);
				}

				addPageView(jumpPage + 1);
			    addPageView(jumpPage - 1);
			}
		}, 500);

	}

	/**
	 * Moves to jumpPage and keeps only jumpPage and its two neighbours in the layout. The new page
	 * is added at once and the rest is done 500 ms later, so the view being scrolled to exists
	 * before old pages are dropped. Example: from 3 to 4 nothing is added now; later 5 is added
	 * and 2 removed, and 3 stays as the new left neighbour.
	 */
	private void addOrRemovePages(final int jumpPage) {
	    final int currentPage = mCurrentPageNumber;
	    mCurrentPageNumber = jumpPage;

	    if (Math.abs(jumpPage - currentPage) != 1) {
	    	addPageView(jumpPage);
	    }

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    // A forward move of 1 or 2 already has jumpPage - 1 in place (it was currentPage
			    // or currentPage + 1), so the left neighbour is only added, and currentPage + 1
			    // only removed, on other moves.
			    if (jumpPage - currentPage != 1 && jumpPage - currentPage != 2) {
				    addPageView(jumpPage - 1);
					removePage(currentPage + 1);
			    }

			    // The mirror case: a backward move of 1 or 2 keeps jumpPage + 1, so it is not
			    // added again and currentPage - 1 is kept.
			    if (jumpPage - currentPage != -1 && jumpPage - currentPage != -2) {
			    	addPageView(jumpPage + 1);
				    removePage(currentPage - 1);

			    }

			    // On a one-page move the old page becomes a neighbour of the new one and must
			    // stay.
			    if (Math.abs(jumpPage - currentPage) != 1) {
			    	removePage(currentPage);
			    }
			}
		}, 500);

	}

	//遷移時にすべてのViewをstopVideo()処理を行わず除去
	public void forceJumpToPage(final int jumpPage) {
		Logger.i("ContentViewActivity", "[forcejumpToPage]:start=" + jumpPage + ", childCount=" + mContentWrapLayout.getChildCount());
		ContentLogUtil.getInstance().contentPageMove(contentId, readingLogId, mCurrentPageNumber, jumpPage);
	    addOrRemoveSearchPages(jumpPage);
		mPageScrollView.setZoomingFlag(false);
		mPageScrollView.post(new Runnable() {
			public void run() {
				mPageScrollView.smoothScrollTo(mCurrentPageNumber*mDisplaySize.width, 0);
			}
		});

		//コラボレーション中は相手の同じページをめくる
		if (meetingManager.isSendable()) {
			meetingManager.sendWs("movePage", getContentId(), jumpPage, null, null);
		}
	}

	/**
	 * Builds an image-change object. Trigger type 1 makes a flipper that moves to the next image
	 * on each tap. Any other type makes a static view whose image is switched by a trigger button,
	 * found by its target ID. With no media files nothing is created.
	 */
	private void addChangeImage(ZoomRelativeLayout contentPageView, PageObjectJSON pageObject) {
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		//パスなどを読み込み
		MediaInfoJSON mediaInfo = pageObject.getMediaInfo();
		List<String> fileName = mediaInfo.getMediaFileNames();
		if (fileName.isEmpty()) {
			return;
		}
		boolean letterboxFlag = false;
		int aspectType = mediaInfo.getAspectType();
		if (aspectType == 1) {
			//レター
			letterboxFlag = true;
		}

		int trigType = mediaInfo.getTriggerType();

		//タップごとに画像変化
		if (trigType == 1) {
			String[] filePath = new String[fileName.size()];
			long[] resourceIds = mediaInfo.getMediaResourceIds();
			for(int i = 0; i< filePath.length; i++) {
				filePath[i] = mContentDir + "/" + fileName.get(i);
			}

			int pageNumber = pageObject.getPageNumber();
			int pageNum = getPageContentArrayIndex(pageNumber);

			mPageActionList.get(pageNum).arrayChangeImageTap.add(new ImageChangeAction());
			// The index of the new action in this page's list is fixed here and captured by the
			// click handler.
			int index = mPageActionList.get(pageNum).arrayChangeImageTap.size() -1;
			long objectId = pageObject.getActionInfo().getObjectId();
			mPageActionList.get(pageNum).arrayChangeImageTap.get(index).addImageChangeTap(getApplicationContext(), x, y, width, height, 1.0f, filePath, resourceIds, contentPageView, index, pageNumber, letterboxFlag);
			objectIdButtonMap.put(objectId, mPageActionList.get(pageNum).arrayChangeImageTap.get(index).mViewFlipper);
			mPageActionList.get(pageNum).arrayChangeImageTap.get(index).mViewFlipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while the page is zoomed.
					if (!((ZoomRelativeLayout)v.getParent()).isZooming()) {
						// The list is looked up from the current page at tap time, while the
						// captured index comes from the page that built the view.
						int pageNum = getPageContentArrayIndex(mCurrentPageNumber);
						if (mPageActionList.get(pageNum).arrayChangeImageTap.size() != 0) {
							long videoId = mPageActionList.get(pageNum).arrayChangeImageTap.get(index).goNext(getApplicationContext());
							if (meetingManager.isSendable()) {
								JSONObject obj = new JSONObject();
								obj.put("timeStamp", System.currentTimeMillis());
								meetingManager.sendWs("action", getContentId(), pageNumber, objectId, obj);
							}
							ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject, videoId);
						}
					}
				}
			});
		}

		//ボタンのタップで画像変化
		else {
			String filePath = mContentDir + "/" + fileName.get(0);
			ImageChangeAction imageChange = new ImageChangeAction();
			ActionImageView imageView = imageChange.addImageChangeView(getApplicationContext(), x, y, width, height, 1.0f, filePath, contentPageView, letterboxFlag);
			imageView.setID(mediaInfo.getTargetId());
			imageView.setFileNames(fileName);
		}

	}

	/**
	 * Builds a video-change object and adds it to the page list last, so its index equals the list
	 * size before it was added.
	 */
	private void addChangeVideo(ZoomRelativeLayout contentPageView, PageObjectJSON pageObject) {
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		VideoMountAction videlayer = new VideoMountAction(this, getContentId(), pageObject, contentPageView, readingLogId);
		videlayer.setChangeVideo(true);
		videlayer.configureVideoView(x, y, width, height, 1.0f, null);
		int pageNum = getPageContentArrayIndex(pageObject.getPageNumber());
		videlayer.setIndex(mPageActionList.get(pageNum).arrayVideoChange.size());
		videlayer.setID(pageObject.getMediaInfo().getTargetId());
		videlayer.setFileNames(pageObject.getMediaInfo().getMediaFileNames());
		videlayer.addVideoIcon(1.0f, "22");
		videlayer.setActionListener(new VideoMountAction.VideoMountActionListener() {

			@Override
			public void changeStatus(int index, String targetId, int status) {
				// Status 1006 means full screen here. In that state page scrolling is locked and
				// the other videos on the page are stopped.
				isVideoMax = (status == 1006);
				// スクロールの固定のため
				mPageScrollView.setVideoMaxFlag(isVideoMax);
				if (isVideoMax) {
					stopCurrentPageMountVideo(null, true);
					stopCurrentPageChangeVideo(index, true);
					// ツールバーなどを非表示
					setToolbarVisable(false);
				}
				else {
					// 動画の再生を削除
					setSurfaceViewVisible(false, index);
				}
			}
		});

		videlayer.setSeekBarListener(new VideoMountAction.SeekBarTouchListener() {

			@Override
			public void onStartTrackingTouch() {
				// Paging is held fixed while the video seek bar is dragged, so the drag does not
				// turn the page.
				mPageScrollView.setFixFlag(true);
			}

			@Override
			public void onStopTrackingTouch() {
				mPageScrollView.setFixFlag(false);
			}
		});
		mPageActionList.get(pageNum).arrayVideoChange.add(videlayer);
	}

	//ボタンを追加し、対象の画像変化または動画変化と紐づける
	private void addTigger(final ZoomRelativeLayout contentPageView, final PageObjectJSON pageObject ){
		Logger.v("ContentViewActivity", "[addTigger]");
		LocationJSON location = pageObject.getLocation();
		int x = contentPageView.getResizedForDisplayScale(location.getX()) + contentPageView.getContentPageMargin().left;
		int y = contentPageView.getResizedForDisplayScale(location.getY()) + contentPageView.getContentPageMargin().top;
		int width = contentPageView.getResizedForDisplayScale(location.getWidth());
		int height = contentPageView.getResizedForDisplayScale(location.getHeight());

		String thumFile = mContentDir + "/" + pageObject.getMediaInfo().getFileName();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		final ActionButton button = new ActionButton(getApplicationContext());

		final long pageObjectId = pageObject.getActionInfo().getObjectId();
		final int pageNumber = pageObject.getPageNumber();
		objectIdButtonMap.put(pageObjectId, button);

		button.setPadding(0, 0, 0, 0); 	 //余白削除

        //ボタンの背景作成の処理
        BitmapDrawable Background = null;
        try {
			Background = new BitmapDrawable(getResources(), BitmapUtil.getResizedBitmap(thumFile, width, height, Bitmap.Config.RGB_565, false));
		} catch (OutOfMemoryError e) {
			Logger.e("ContentViewActivity", "[OutOfMemoryError]", e);
			ABVToastUtil.showMakeText(getApplicationContext(), R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
		}
		button.setBackgroundDrawable(Background);
		contentPageView.addView(button, lp);

        ActionInfoJSON actionInfo = pageObject.getActionInfo();

        // Setting image change click event.
       for (int i = 0; i < contentPageView.getChildCount(); i++) {
    	   if (contentPageView.getChildAt(i) instanceof ActionImageView) {
    		   ActionImageView view = ((ActionImageView) contentPageView.getChildAt(i));
    		   if (view.getID() == actionInfo.getTargetId()) {
				   final int targetIndex = actionInfo.getTargetIndex();
				   final String viewImageFile = mContentDir + "/" + view.getFileName(targetIndex);
				   final ActionImageView finalView = view;
				   button.setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(View btnView) {
						   // The image is switched only when getTouchScrollPosition allows it. The
						   // target image is decoded again at the view's current size on every
						   // tap.
						   if (getTouchScrollPosition()) {
							   if (meetingManager.isSendable()) {
								   meetingManager.sendWs("action", getContentId(), pageNumber, pageObjectId, null);
							   }
							   ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);
							   Bitmap mLoadedBitmap = BitmapUtil.getResizedBitmap(viewImageFile, finalView.getWidth(), finalView.getHeight(), Bitmap.Config.RGB_565);
							   finalView.setImageBitmap(mLoadedBitmap);
							   contentPageView.invalidate();
						   }
					   }
				   });
				   return;
			   }
		   }
    	 }

    	int pageNum = getPageContentArrayIndex(pageNumber);
    	Logger.d("ContentViewActivity", "getPageContentArrayIndex(pageObject.getPageNumber()) : " + getPageContentArrayIndex(pageNumber));
    	if (mPageActionList.get(pageNum).arrayVideoChange != null) {
    		for (int i = 0; i < mPageActionList.get(pageNum).arrayVideoChange.size(); i++) {
    			final VideoMountAction videoChangeButtonAction = mPageActionList.get(pageNum).arrayVideoChange.get(i);
    			if (actionInfo.getTargetId() == videoChangeButtonAction.getID()) {
    				final int targetIndex = actionInfo.getTargetIndex();
    				button.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						// Video triggers do nothing while a collaboration is connected.
    						if (!isCollaborationConnected()) {
    							if (meetingManager.isSendable()) {
    								meetingManager.sendWs("action", getContentId(), pageNumber, pageObjectId, null);
    							}
    							long videoId = pageObject.getMediaInfo().getMovieResourceId();
    							int index = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject, videoId);
    							String filePath_ = mContentDir + "/" + videoChangeButtonAction.getFileName(targetIndex);
    							Logger.d("ContentViewActivity", "[AddImageChangeButton]:filePath_=" + filePath_);
    							videoChangeButtonAction.start(filePath_, 0, index);
    						}
    					}
    				});
    				// 動画アクションとオブジェクトIDの紐づけ
    				objectIdPopupMap.put(pageObjectId, videoChangeButtonAction);
    				return;
    			}
    		}
    	}
   }
}
