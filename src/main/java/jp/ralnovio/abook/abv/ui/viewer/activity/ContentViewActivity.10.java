package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import jp.ralnovio.abook.abv.bl.acms.client.json.MarkingJson;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageInfoJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.view.Action3DImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.EnqueteWebView;
import jp.ralnovio.abook.abv.ui.viewer.view.FullVideoView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ContentViewActivity extends ABVContentViewActivity {
	
	private ContentDto mContentDto;
	
	private int mAllPageCount = 1;
	private ContentJSON mContentJSON;
	private PageScrollView mPageScrollView;
	private PageInfoJSON mPageInfoJSON;
	private ArrayList<PageActionList> mPageActionList; /** ページ内のオブジェクトのまとめ */
	private MmainLayout mMainLayout;
	private FullVideoView fullVideoView;

	private ToggleButton tbtnMarking;
	private MarkingLayout mMarkingLayout;
	private List<MarkingView> mMarkingViewList;
	
	// flag
	private boolean isSeeking = false;
	private boolean isMarking = false;
	private boolean isVideoMax = false;
	private boolean isEnquete = false;
	private boolean isEnqueteFullScreen;

	/** アンケートを左寄せで表示中か */
	private boolean isEnqueteLeft = false;
	
	private boolean isDisallowMovePage = false;
	
	public static HashMap<Long, EnqueteLayout> enqueteMap = new HashMap<Long, EnqueteLayout>();
	
	private ConcurrentHashMap<Long,View> objectIdButtonMap = new ConcurrentHashMap<Long,View>();
	
	private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<>();
	
	private boolean isEnqueteOpening = false;
	
	private EnqueteLayout enqueteLayout;
	
	private long currentRemoteObjectId = 0;
	
	@Override
	public void performRemoteEvent(final JSONObject json) {
		Logger.v("ContentViewActivity", "[performRemoteEvent] %s : %s", json, objectIdPopupMap);
		final String cmd = json.getString("cmd");
		final long contentId = JsonUtil.getLong(json, "contentId");
		final int pageNumber = JsonUtil.getInt(json, "pageNumber");
		final long remoteObjectId = JsonUtil.getLong(json, "objectId", 0L);
		
		// Any remote command other than marking first closes the local marking overlay, so it
		// cannot stay over a page or popup that the command changes.
		if(isMarking && !cmd.equals("marking")){
			closeMarkingLayout();
		}
		
		// close
		if(cmd.equals("open") && contentId != -1){
			return ;
		}
		
		// The page number must lie in 0..mAllPageCount-1 for every command, including ones like
		// "cursor" that do not use it. For example, with 10 pages only 0 to 9 are accepted.
		if(pageNumber >= mAllPageCount || pageNumber < 0){
			Logger.e("ContentViewActivity", "Invalid Page number : " + pageNumber);
			return;
		}

		if(cmd.equals("movePage")){
			movePage(pageNumber);
			return;
		}
		
		// Any command tied to a page other than the shown one moves there first. The object
		// lookups below then use the layouts and actions of that page.
		if(pageNumber != mCurrentPageNumber){
			movePage(pageNumber);
		}
		
		// A repeat of the same objectId is dropped until the delayed reset below clears
		// currentRemoteObjectId. This stops one remote click from firing twice.
		if(cmd.equals("action")){
			if(currentRemoteObjectId == remoteObjectId){
				Logger.e("ContentViewActivity","same remoteObjectId");
				return;
			}
			currentRemoteObjectId = remoteObjectId;
			
			View targetView = objectIdButtonMap.get(remoteObjectId);
			// Video mount actions have no button in objectIdButtonMap. So a missing button falls
			// back to starting the page's mounted video. The error is logged in both cases.
			if(targetView == null){
				VideoMountAction videoMountAction = findVideoMountAction(pageNumber, remoteObjectId);
				if(videoMountAction != null){
					performRemoteMountVideo(videoMountAction, "START", 0, false ,false);
				}
				Logger.e("ContentViewActivity", "[performRemoteEvent] targetView not found. remoteObjectId=" + remoteObjectId);
				return;
			}
			Logger.d("ContentViewActivity", "[performRemoteEvent] perform click. remoteObjectId=%s targetView=%s", remoteObjectId, targetView);
			targetView.performClick();
			// After 500 ms the same object can be triggered again. Until then, identical "action"
			// commands are ignored.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					currentRemoteObjectId = 0;
				}
			}, 500);
			
	    }else if(cmd.equals("linkUrlAction")){
			// The remote boolean "browser" is passed on as the string flag "1" or "0".
			showWebView(JsonUtil.getString(json, "url")
					,JsonUtil.getBoolean(json, "browser", false) ? "1" : "0" 
					,pageNumber ,0, -1);
	    	
	    }else if(cmd.equals("3DViewAction")){
		    final String fileName = JsonUtil.getString(json, "fileName");
			String cacheDir = ABVEnvironment.getInstance().getContentCacheDirectoryPath(contentId);
			String path = cacheDir + "/" + fileName;
			// The file name comes from the remote message. It is accepted only if it resolves to a
			// path under this content's cache directory.
			if (!isInsideDirectory(cacheDir, path)) {
				Logger.e("ContentViewActivity", "[performRemoteEvent] invalid fileName. fileName=" + fileName);
				return;
			}
			int pageArrIndex = getPageContentArrayIndex(pageNumber);
			if(pageArrIndex == -1){
				Logger.e("ContentViewActivity", "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
				return;
			}
			
			int arr3DindexNum = -1;
			
			// The image is matched by objectId, and its own index is then used to look it up again
			// in array3DImage.
			for(Action3DImageView actionImg : mPageActionList.get(pageArrIndex).array3DImage){
				if (actionImg.getObjectId() == remoteObjectId) {
					arr3DindexNum = actionImg.getIndex();
					break;
				}
			}
			
			if(arr3DindexNum == -1 ){
				Logger.e("ContentViewActivity", "[performRemoteEvent] index not found. remoteObjectId=" + remoteObjectId);
				return;
			}
			mPageActionList.get(pageArrIndex).array3DImage.get(arr3DindexNum).setCurrentImagePath(path);
			
				
	    }else if(cmd.equals("movieAction")){
	    	String type = JsonUtil.getString(json, "type");
	    	int playTime = JsonUtil.getInt(json , "playTime");
	    	Boolean isFullScreen = JsonUtil.getBoolean(json , "isFullScreen");
	    	
	    	// A mounted video on the page is tried first. After that, a popup registered under the
	    	// objectId is tried, either a mounted video shown as a popup or a full video view.
	    	VideoMountAction videoAction = findVideoMountAction(pageNumber, remoteObjectId);
	    	if(videoAction != null){
	    		performRemoteMountVideo(videoAction , type, playTime, isFullScreen, false);
	    	} else {
	    		Object video = objectIdPopupMap.get(remoteObjectId);
	    		if(video instanceof VideoMountAction){
		    		performRemoteMountVideo((VideoMountAction)video , type, playTime, isFullScreen, true);
	    		} else if(video instanceof FullVideoView){
	    			performRemoteFullVideo((FullVideoView)video, type, playTime);
	    		} else {
	    			Logger.e("ContentViewActivity", "[performRemoteEvent] target video not found. remoteObjectId=" + remoteObjectId);
	    		}
	    	}
	    	
	    }else if(cmd.equals("questionnaireAction")){

	    	Float alpha = JsonUtil.getFloat(json, "alpha");
	    	if(alpha != null){
	    		// The remote alpha runs from 0 to 1 and is scaled to 0..255. For example, 0.5
	    		// becomes 127.
	    		enqueteLayout.setAlpha((int) (255 * alpha));
	    	}
	    	Boolean isBigFontSize = JsonUtil.getBoolean(json, "isBigFontSize");
	    	if(isBigFontSize != null){
	    		if (isBigFontSize) {
	    			enqueteLayout.setFontBig();
	    		} else {
	    			enqueteLayout.setFontSmall();
	    		}
	    	}

	    	Boolean isRight = JsonUtil.getBoolean(json, "isRight");
	    	Logger.v("ContentViewActivity", "isNormalSize: %s", isNormalSize());
	    	// The side setting is applied only when isNormalSize() is false. When it is true the
	    	// questionnaire opens full screen (see showEnqueteLayout), so left and right do not
	    	// apply.
	    	if(isRight != null && !isNormalSize()){
	    		if (isRight) {
	    			enqueteLayout.right();
	    		} else {
	    			enqueteLayout.left();
	    		}
	    	}
	    	
	    }else if(cmd.equals("marking")){
	    	peformRemoteMarking(json);
	    	
	    }else if(cmd.equals("closePopup")){
	    	closePopup(remoteObjectId);
	    	
		}else if (cmd.equals("cursorMode")) {
			Boolean isCursorMode = JsonUtil.getBoolean(json, "isCursorMode");
			mMainLayout.setRemoteDraw(isCursorMode);
			
		}else if (cmd.equals("cursor")) {
			Float x = JsonUtil.getFloat(json, "x");
			Float y = JsonUtil.getFloat(json, "y");
			if(x != null && y != null){
				mMainLayout.setRemoteDraw(true);
				mMainLayout.drawRemoteCursor(x, y);
			}

		}else if (cmd.equals("zoom")) {
			Float x = JsonUtil.getFloat(json, "x");
			Float y = JsonUtil.getFloat(json, "y");
			Float scale = JsonUtil.getFloat(json, "scale");
			if(x != null && y != null && scale != null){
				ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
				ZoomRelativeLayout.ViewMargin margin = zoomRelativeLayout.getContentPageMargin();
				Matrix matrix = new Matrix();
				// Scale is applied first and translation second, so the offset is not scaled
				// again. The offset is in authoring units, converted by the authoring scale plus
				// the page margin. For example, x=100 at authoring scale 1.5 with a left margin of
				// 20 gives 170 px.
				matrix.postScale(scale, scale);
				matrix.postTranslate(x * zoomRelativeLayout.getAuthoringScale() + margin.left
						, y * zoomRelativeLayout.getAuthoringScale() + margin.top);
				zoomRelativeLayout.setZoomMatrix(matrix);
			}
			
	    }else{
	    	Logger.e("ContentViewActivity", "Not Implemented Command. " + cmd);
	    }
	}

	/**
	 * Both paths are made canonical before comparing, so ".." segments and links cannot leave the
	 * base. The separator is added to the prefix so that a sibling such as "cache2" does not match
	 * "cache". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the mounted video on the given page with this objectId. Returns null when the page
	 * index or the video is not found.
	 */
	private VideoMountAction findVideoMountAction(int pageNumber, long remoteObjectId) {
		int arrIndex = getPageContentArrayIndex(pageNumber);
		if(arrIndex == -1){
			Logger.w("ContentViewActivity", "[performRemoteEvent] pageidx not found. pageNumber=" + pageNumber);
		} else {
			for(VideoMountAction videoMountAction: mPageActionList.get(arrIndex).arrayVideoMount){
				if(videoMountAction.getObjectId() == remoteObjectId){
					return videoMountAction;
				}
			}
		}
		
		return null;
	}
	
	private void peformRemoteMarking(final JSONObject json) {
    	String action = JsonUtil.getString(json, "action");

    	// VISIBLE and INVISIBLE only switch the saved marking views. Every other action needs the
    	// marking layout, which is opened here if it is not already shown.
    	if(!isMarking && !action.equals("INVISIBLE") && !action.equals("VISIBLE")){
    		showMarkingLayout();
    	}
    	// Posted to the handler so the action runs after the layout added by showMarkingLayout.
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
		    	String action = JsonUtil.getString(json, "action");
		    	
				switch (action) {
				case "DRAW":
					draw(json);
					break;
				case "CLEAR":
					mMarkingLayout.clear();
					break;
				case "SAVE":
					// Only share == 1 turns the share flag on. Any other value turns it off.
					if (JsonUtil.getInt(json, "share") == 1) {
						mMarkingLayout.chairmanMarkingShareFlag = true;
					} else {
						mMarkingLayout.chairmanMarkingShareFlag = false;
					}
					mMarkingLayout.saveClose();
					break;
				case "END":
					closeMarkingLayout();
					break;
				case "VISIBLE":
					setMarkingViewVisibility(true);
					break;
				case "INVISIBLE":
					setMarkingViewVisibility(false);
					break;
				default:
				}
			}
		});
    }
	
	private void draw(JSONObject json) {
		int pageWidth;
		// A PDF can have a different width on each page, so its width is read per page. Other
		// content uses one width for all pages.
		if (mContentJSON.isPdf()) {
			pageWidth = mPageInfoJSON.getPageData(mCurrentPageNumber).pageWidth;
		} else {
			pageWidth = mContentJSON.getWidth();
		}

		try {
			if (mMarkingLayout != null) {
				MarkingJson markingJson = new MarkingJson(json, 
						(float)(mMarkingLayout.getWidth() - mMarkingLayout.margin.left - mMarkingLayout.margin.right) / pageWidth);
				
				mMarkingLayout.drawRemoteMarkig(markingJson);
			}
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", e);
		}
	}

	/**
	 * isRetry marks a video found through the popup map rather than on the page. That choice
	 * decides which videos are stopped and how the surface is restored.
	 */
	private void performRemoteMountVideo(VideoMountAction action,String type, int playTime , Boolean isFullScreen , boolean isRetry) {
		if(type != null){
			if(type.equals("START")){
				if(action.isPrepared()){
					action.pauseAfterStartVideo();
				}else{
					if(!isRetry){
						action.start(action.getVideoFile(), 0);
					}else{
						// For a popup video that is not yet prepared, this waits one second on the
						// calling thread and tries once more. It does not start the video itself.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						if(action.isPrepared()){
							action.pauseAfterStartVideo();
						}
					}
				}
				
			}else if(type.equals("PAUSE")){
				action.pauseVideo();
			}
		}
		// playTime is in seconds and seekTo takes milliseconds. A negative playTime leaves the
		// position unchanged.
		if (action.isPrepared() && playTime >= 0) {
			action.seekTo(playTime * 1000);
		}
		
		if (isFullScreen != null) {
			if(isFullScreen){
				isVideoMax = true;
				mPageScrollView.setVideoMaxFlag(isVideoMax);
				this.setToolbarVisable(false);
				// Every other video on the page is stopped before this one is shown at full size.
				if(isRetry){
					stopCurrentPageMountVideo(null , true);
					stopCurrentPageChangeVideo(action.getIndex() , true);
				}else{
					stopCurrentPageMountVideo(action.getIndex() , true);
					stopCurrentPageChangeVideo(null , true);
				}
				this.setToolbarVisable(false);
				action.showMax();
			} else {
				setSurfaceViewVisible(!isRetry , action.getIndex());
				action.showDefault();
			}
		}
	}
	
	private void performRemoteFullVideo(FullVideoView action, String type, int playTime){
		if(type != null){
			if(type.equals("START")){
				action.restartVideo();
			}else if(type.equals("PAUSE")){
				action.pauseVideo();
			}
		}
		// As with mounted videos, playTime is in seconds and a negative value means no jump.
		if(playTime >= 0){
			action.jump(playTime * 1000);
		}
	}
	
	private void movePage(int pageNumber) {
		// Every open popup is closed before the page changes, so none stays over the new page.
		for(Long objectId : objectIdPopupMap.keySet()){
			closePopup(objectId);
		}
		jumpToPage(pageNumber);
	}
	
	/**
	 * Each popup type is dismissed in its own way. The entry is then removed from
	 * objectIdPopupMap.
	 */
	private void closePopup(long objectId) {
		Object popup = objectIdPopupMap.get(objectId);
		if(popup != null){
			Logger.v("ContentViewActivity", "objectId=%s popup=%s", objectId, popup);
			if (popup instanceof EnqueteLayout) {
				((EnqueteLayout) popup).close();
				
			} else if (popup instanceof FullVideoView) {
				((FullVideoView) popup).close();
				fullVideoView = null;
				
			} else if (popup instanceof View) {
				((View) popup).setVisibility(View.GONE);
				
			} else if (popup instanceof AlertDialog) {
				((AlertDialog) popup).cancel();
				
			}
			objectIdPopupMap.remove(objectId);
		}
	}
	
	
	private void showMarkingLayout() {
    	// Orientation is locked while marking, and closeMarkingLayout releases it.
    	if(isRotatable()){
    		this.setFixedOrientation(true);
    	}
    	
		if (!isMarking) {
			// The saved marking of the current page is hidden so it does not show under the
			// editing layer.
			for (MarkingView view : mMarkingViewList) {
				if (view.getPageNum() == mCurrentPageNumber) {
					view.setVisibility(View.GONE);
				}
			}

			int pageWidth;
			int pageHeight;
			if (mContentJSON.isPdf()) {
				PageInfoJSON.PageInfoJSONData pageInfoJSONData = mPageInfoJSON
						.getPageData(mCurrentPageNumber);
				pageWidth = pageInfoJSONData.pageWidth;
				pageHeight = pageInfoJSONData.pageHeight;
			} else {
				pageWidth = mContentJSON.getWidth();
				pageHeight = mContentJSON.getHeight();
			}

			ZoomRelativeLayout.ViewMargin viewMargin = null;
			if (mShowPageLayout.get(mCurrentPageNumber) != null) {
				viewMargin = mShowPageLayout.get(mCurrentPageNumber).getContentPageMargin();
			}
			
			if (mMarkingLayout == null) {
				mMarkingLayout = new MarkingLayout(this, mContentDto,
						mCurrentPageNumber, pageWidth, pageHeight, viewMargin, contentLogic, new MarkingLayout.OnMarkingListener() {

							@Override
							public void close() {
								closeMarkingLayout();
							}
						});
				
				// At the first page the back control is disabled, and at the last page the next
				// control is disabled.
				if(mCurrentPageNumber <= 0){
					mMarkingLayout.setBackPageStatus(false);
				} 
				
				if(mCurrentPageNumber >= mAllPageCount-1){
					mMarkingLayout.setNextPageStatus(false);
				}
			} else {
				mMarkingLayout.setTouchDrawViewMargin(viewMargin);
			}
			mMarkingLayout.setUnAuthorizedContentListener(unAuthorizedContentListener);
			mMarkingLayout.setMovePageListener(movePageListener);
			isMarking = true;

			this.setToolbarVisable(false);
			tbtnMarking.setChecked(false);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			mMainLayout.addView(mMarkingLayout, params);
			
			// ミーティング中は送信
			if (meetingManager.isSendable()) {
				JSONObject json = new JSONObject();
				json.put("action", "START");
				meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, json);
			}
		}
	}
	
	public void setMarkingReadOnly(boolean flg){
		if (isMarking) {
			mMarkingLayout.setReadOnly(flg);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void closeMarkingLayout() {
		mMainLayout.removeView(mMarkingLayout);
		isMarking = false;
		tbtnMarking.setChecked(true);
		
		for (MarkingView view : mMarkingViewList) {
			view.reLoad();
		}
		// Cleared so that the next showMarkingLayout builds a new layout for the page shown then.
		mMarkingLayout = null;
		
		if(isRotatable()){
			this.setFixedOrientation(false);
		}
	}
	
	private void showEnqueteLayout(EnqueteWebView targetWebView ,final ActionInfoJSON actionInfo) {
		isEnqueteOpening = true;
		// On a normal-size screen the questionnaire is always full screen, whatever the content
		// setting.
		isEnqueteFullScreen = (actionInfo.getFullScreen() == 1 || isNormalSize());
		String enquetePath =contentLogic.getHtmleFilePath(getContentId(), actionInfo.getEnquete(), isEnqueteFullScreen);
		
		final long abObjectId = actionInfo.getObjectId();
		final long abEnqueteId = actionInfo.getEnqueteId();
		final int saveAs = actionInfo.getSaveAs();
		final int pixel_width;
		if (isEnqueteFullScreen) {
			pixel_width = mDisplaySize.width;
		} else {
			// A side panel is 340 dp wide. For example, at density 2.0 it is 680 px.
			pixel_width = (int) (340 * getResources().getDisplayMetrics().density);
		}
		Logger.d("ContentViewActivity", "pixel_width=%s density=%s", pixel_width, getResources().getDisplayMetrics().density);
		enqueteLayout = new EnqueteLayout(ContentViewActivity.this, targetWebView,
				getContentId(), mCurrentPageNumber, actionInfo, enquetePath,pixel_width, isEnqueteFullScreen,
					new EnqueteLayout.OnWebViewListener() {		
						@Override
						public void close() {
							// When saveAs is 1, the closed layout is kept in enqueteMap under its
							// questionnaire id.
							if (saveAs == 1) {
								enqueteMap.put(abEnqueteId, enqueteLayout);
							}
							// flag off
							isEnqueteOpening = false;
							isEnquete = false;
							
                            mMainLayout.removeView(enqueteLayout);
                            
                            // ミーティング中は送信
                            if(meetingManager.isSendable()){
	                            meetingManager.sendWs("closePopup", getContentId(), mCurrentPageNumber, abObjectId, null);
                            	
                            }
						}

						@Override
						public void Left() {
			                setToolbarVisable(false);

			                mMainLayout.removeView(enqueteLayout);

			                // The layout is removed and added again to change its alignment.
			                // Without ALIGN_PARENT_RIGHT it sits on the left.
			                RelativeLayout.LayoutParams params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			                mMainLayout.addView(enqueteLayout, params);
			                isEnqueteLeft = true; 
			                
			                // ミーティング中は送信
			                if(meetingManager.isSendable()){
			                	JSONObject json = new JSONObject();
			                	json.put("isRight", false); 
			                	meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, json);
			                }
						}
						@Override
						public void Right() {
			                setToolbarVisable(false);
			                
			                mMainLayout.removeView(enqueteLayout);

			                RelativeLayout.LayoutParams params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                mMainLayout.addView(enqueteLayout, params);
			                isEnqueteLeft = false; 
			                
			                // ミーティング中は送信
			                if(meetingManager.isSendable()){
			                	JSONObject json = new JSONObject();
			                	json.put("isRight", true); 
			                	meetingManager.sendWs("questionnaireAction", getContentId(), mCurrentPageNumber, abObjectId, json);
			                }
						}

						@Override
						public void TouchEvent() {
							isSeeking = true;
						}

						@Override
						public void DisallowMovePage() {
							isDisallowMovePage = true;
						}
					
				});
		
		isEnquete = true;
		// Registered so that movePage and a remote "closePopup" can find and close it.
		objectIdPopupMap.put(abObjectId, enqueteLayout);
		this.setToolbarVisable(false);
		
        RelativeLayout.LayoutParams  params;
		if (isEnqueteFullScreen) {
			params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			
			params = createParam(pixel_width, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The last chosen side is reused when a questionnaire opens again.
			if (!isEnqueteLeft) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
		}

		mMainLayout.addView(enqueteLayout, params);
	}
	
	private UnAuthorizedContentListener unAuthorizedContentListener = new UnAuthorizedContentListener() {
		
		@Override
		public void unAuthorizedContentNotification(String httpErrorCode) {
			showUnAuthorizedContentWarningDialog(httpErrorCode);
		}
	};
}
