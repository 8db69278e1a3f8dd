package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.TaskHotspotJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ExceptionHandler;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;
import jp.ralnovio.adf.net.http.HttpDownloadSimpleNotification;
import jp.ralnovio.adf.net.http.HttpDownloadState;
import jp.ralnovio.adf.util.FileUtil;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ContentViewActivity extends ABVContentViewActivity {
	
	private ImageButton mBtnRemoteStart; 
	
	private ArrayList<PageActionList> mPageActionList;
	
	private int mLThumViewSize;
	
	private LinearLayout mScaleZoomLayout;
	private MmainLayout mMainLayout;
	private PageScrollView mPageScrollView;

	protected ImageButton btnHideTaskDirectBtn;
	public boolean mShowPinFlg = true;
	public boolean mMoveTaskFlg =false;
	private OperationTaskLayout operationTaskLayout;
	enum ScrollStatus{
		NONE,SCROLL,FLING
	}
	private ScrollStatus mScrollStatus = ScrollStatus.NONE;
	private boolean isMarking = false;
	private boolean isVideoMax = false;
	private boolean isEnquete = false;
	
	private boolean isOpenedOperationTask = false;
	
	private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<ZoomRelativeLayout>() ;

	//---- 表示倍率拡大/縮小ボタン
	protected ImageButton btnScaleZoomPlus;
	protected ImageButton btnScaleZoom03;
	protected ImageButton btnScaleZoom02;
	protected ImageButton btnScaleZoom01;
	protected ImageButton btnScaleZoomMinus;
	protected ImageButton btnMoveOrClickToggleIcon;
	protected ImageButton btnPinToggleIcon;
	private PageInfoJSON mPageInfoJSON;
	private TaskHotspotJSON mTaskHotspotJSON;

	// 指定ページ番号のmPageActionList内のインデックスを返す（無ければ-1）
	private int getPageContentArrayIndex(int number){
		// This is a linear search that returns the first match.
		int ret = -1;
		for(int i = 0 ; i< mPageActionList.size() ; i++ ){
			if(mPageActionList.get(i).getPageNumber() == (number)){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/* アクションの最大化をデフォルトに戻す */
	private void videoMaxToDefault(){
		int index;
		boolean flg = false; 
		isVideoMax = false;
		mPageScrollView.setVideoMaxFlag(isVideoMax);
		// This assumes the current page exists in mPageActionList. If it does not, index is -1 and
		// get throws.
		index = getPageContentArrayIndex(mCurrentPageNumber);
		ArrayList<VideoMountAction> array = mPageActionList.get(index).arrayVideoMount;
		// Only the first visible mounted video is restored. Once one is found, the change-video
		// list is not checked at all.
		for(int i = 0 ; i < array.size() ;i++){
			if(array.get(i).getSurfaceVisibility() == View.VISIBLE){
				array.get(i).showDefault();
				setSurfaceViewVisible(true,i);
				flg = true;
				break;
			}
		}
		if(flg){
			return;
		}
		array = mPageActionList.get(index).arrayVideoChange;
		for(int i = 0 ; i < array.size() ;i++){
			if(array.get(i).getSurfaceVisibility() == View.VISIBLE){
				array.get(i).showDefault();
				setSurfaceViewVisible(false,i);
				break;
			}
		}
	}
	
	public void setDefaultVideo(){
		for(int i = 0 ; i < mPageActionList.size() ;i++){
			for(int j = 0 ; j < mPageActionList.get(i).arrayVideoMount.size();j++){
				mPageActionList.get(i).arrayVideoMount.get(j).setDefaultPosition();
			}
			
			for(int j = 0 ; j < mPageActionList.get(i).arrayVideoChange.size();j++){
				mPageActionList.get(i).arrayVideoChange.get(j).setDefaultPosition();
			}
		}
	}
	public void resetScrollStatus(){
		mScrollStatus = ScrollStatus.NONE;
	}
	private boolean getTouchScrollPosition(){		
		// This is true only when the horizontal scroll offset sits exactly on the left edge of the
		// current page. For example, page 2 at width 1080 needs scrollX 2160.
		return mCurrentPageNumber * mDisplaySize.width == mPageScrollView.getScrollX();
	}

	@Override
	public void onDownloadedContentDetail(final HttpDownloadSimpleNotification notification) {
		// Download callbacks may arrive off the UI thread, so the popup and toast work is posted
		// to the handler.
		if (notification.getDownloadState() == HttpDownloadState.failed) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					closeProgressPopup();
					// A full-storage IO error gets its own message, and every other failure shows
					// L125.
					if (ExceptionHandler.isNoSpaceLeftOnDeviceIOException(notification.getError())) {
						handleErrorMessageToast(ErrorCode.STORAGE_ERROR);
					} else {
						handleErrorMessageToast(ErrorCode.L125);
					}
				}
			});
		} else {
			ActivityHandlingHelper.getInstance().checkContent(getContentId(), mCurrentPageNumber);
		}
	}

	public boolean isEnqueteStatus() {
		return isEnquete;
	}

	public boolean isMarkingStatus() {
		return isMarking;
	}
	
	private void showEnqueteMessageDialog() {
		ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(this, R.string.enquete);
		alertDialog.setMessage(R.string.enquete_alert_marking_message);
		alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public int getCurrentPageNumber(){
		return mCurrentPageNumber;
	}
	
	public int getLThumViewSize(){
		return mLThumViewSize;
	}

	@Override
	protected void releaseInit(){
		
		mActivityFinishFlg = true;
	}
	
	public void callZoomAction(final float focusX,final float focusY,final float scale,final float displayLocalScaleX,final float displayLocalScaleY){
		
		//send ws.
		if(meetingManager.isSendable()){
			//コンテンツのPDFのMARGIN座標を得る。
			ZoomRelativeLayout.ViewMargin pdfMargin = mShowPageLayout.get(mCurrentPageNumber).getContentPageMargin();
			
			PageInfoJSON.PageInfoJSONData pageInfoData = mPageInfoJSON.getPageData(mCurrentPageNumber);
			
			//pdfのlength(px)/zoom後の縮尺率を考慮して、実際のpdfのlength(px)を算出
			float pdfLengthX = (float) displayLocalScaleX / scale;
			float pdfLengthY = (float) displayLocalScaleY / scale;
			
			//実際のPDFの縮尺率(サイズLとの比率)
			float pdfZoomRatioX = (float) pdfLengthX / (float) pageInfoData.pageWidth;
			float pdfZoomRatioY = (float) pdfLengthY / (float) pageInfoData.pageHeight;
			
			// The margin is removed from the focus point and the result is divided by the ratio,
			// giving page coordinates. For example, focusX 400 with left margin 100 and ratio 0.75
			// gives x = 400. A page width of 0 makes the ratio Infinity and the result 0 or NaN.
			float pdfZoomX =  ((float) focusX - (float)pdfMargin.left) /
					(float) pdfZoomRatioX;
			float pdfZoomY =  ((float) focusY - (float)pdfMargin.top) /
					(float) pdfZoomRatioY;
			
			Logger.d("ContentViewActivity", "callZoomAction:x=%s, y=%s, scale=%s", pdfZoomX, pdfZoomY, scale);
			//send webSocket.
			JSONObject message = new JSONObject();
			message.put("x", pdfZoomX);
			message.put("y", pdfZoomY);
			message.put("scale", scale);
			meetingManager.sendWs("zoom", getContentId(), mCurrentPageNumber, null, message);
		}
	}
	public void callZoomLog(final double focusX,final double focusY,String zoomScaleLogStr){
		ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);
        if(zoomRelativeLayout == null){
                Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                return;
        }
        
        // オーサリング時の倍率で座標を補正する
        double zoomFocusfX = focusX / zoomRelativeLayout.getAuthoringScale();
        double zoomFocusfY = focusY / zoomRelativeLayout.getAuthoringScale();
		Logger.d("ContentViewActivity","callZoomLog dx:" + zoomFocusfX + ",dy:" + zoomFocusfY);

		//insert log.
		ContentLogUtil.getInstance().insertZoomLog(contentId, readingLogId, mCurrentPageNumber, zoomFocusfX, zoomFocusfY, zoomScaleLogStr);
	}
	
	
	@Override
	protected void commonConfigureRemote(){
		taskListButton = (ImageButton) findViewById(R.id.btn_show_task_list);
		
		// When mXWalkOpenType is -1, the operation home and task list buttons are hidden. Any
		// other value shows home and hides the submenu, exit-meeting and remote-start buttons
		// before the per-type switch below.
		if(mXWalkOpenType == -1){
			operationHomeButton.setVisibility(View.GONE);
			taskListButton.setVisibility(View.GONE);
		}else{
			operationHomeButton.setVisibility(View.VISIBLE);
			subMenuBtn.setVisibility(View.GONE);
			exitMeetingBtn.setVisibility(View.GONE);
			mBtnRemoteStart.setVisibility(View.GONE);
		}
		
		switch(mXWalkOpenType){
			case 2:
				// With type 2, the task list button is shown only when mOperationType is not 0.
				// Type 3 always hides it.
				if(mOperationType == 0){
					taskListButton.setVisibility(View.GONE);
				}else{
					taskListButton.setVisibility(View.VISIBLE);
				}
				operationNameTitle.setVisibility(View.VISIBLE);
				break;
			case 3:
				taskListButton.setVisibility(View.GONE);
				operationNameTitle.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	@Override
	protected void finishActivity(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		
		// When objectId is -1, every content viewer activity is closed as well as this one.
		if(objectId == -1){  
			ActivityHandlingHelper.getInstance().finishAllContentViewActivity(); 
        }
	}
	
	@Override
	protected void webViewLoadUrl(String url){
		operationTaskLayout.taskWebViewLoadUrl(url);
	}

	public void callOzWebViewLoadUrl(String url){			
		operationTaskLayout.taskWebViewLoadUrl(url);
	}

	@Override
	protected void onActionOperationPdfWebView(Map<String, String> items,OperationTaskDto operationTaskDto) {
		String cmd = items.get("cmd");
		// Cases insertTaskReport through deleteProcess have no break, so each one first reloads
		// the hotspot JSON and then falls into cancelTaskReport to reposition the task, forward
		// the command and reset the scroll status. Adding a break here would skip all of that.
		switch(cmd){
			case "insertTaskReport":
			case "updateTaskReport":
			case "deleteTaskReport":
			case "localSaveTaskReport":
			case "deleteProcess":
				// deleteProcess is the only command in this group that forces taskReportLevel to
				// "0" in items before the command is forwarded.
				if(cmd.equals("deleteProcess")){
					items.put("taskReportLevel", "0");
				}
				getTaskHotspotJSON();
			case "cancelTaskReport":				
				if(operationTaskDto != null){
					updateOperationTaskPosition(operationTaskDto.pdfX, operationTaskDto.pdfY);
				}
				cmdOperationTaskLayout(cmd, items);
				mScrollStatus = ScrollStatus.NONE;
				break;

			case "changeDisplayStatus" :
				switch (mStatusCode) {
					case 0:  
						hideOperationTaskLayout();
						setToolbarVisableForTask(false);
						break;
					case 1:  
					case 2:
						setOperationCurrentLayout(mCurrentPageNumber);
						String taskKey = items.get("taskKey");
						operationTaskLayout.setTaskFormPosition(taskKey, isNormalSize());
						operationTaskLayout.setTaskCodeBlinkAnimation(taskKey, true);
						operationTaskLayout.showOperationTaskLayout();
						if(isNormalSize()){
							setToolbarVisableForTask(true);
						}
						break;
					case 3:  
						operationTaskLayout.showOperationTaskLayout();
						if(isNormalSize()){
							setToolbarVisableForTask(true);
						}
						break;
				}
				break;

			case "movePage":
				// pageNum arrives 1-based and jumpToPage takes a 0-based index, so "3" jumps to
				// index 2. A value of 0 or less is ignored, and a non-numeric value throws
				// NumberFormatException.
				int pageNum = Integer.parseInt(items.get("pageNum"));
				if(pageNum > 0){
					jumpToPage(pageNum - 1);
					setOperationCurrentLayout(mCurrentPageNumber);
				}
				break;
		}
	}

	private void setOperationCurrentLayout(int pageNumber){
		operationTaskLayout.currentLayout = mShowPageLayout.get(pageNumber);
	}
	
	private void getTaskHotspotJSON() {
		try {
			String cacheLocalPathModel = ContentFileExtractor.getInstance().getContentCacheDirWithExtract(operationDto.contentId);
			String dirForTaskPdf = ABVEnvironment.getInstance().getTaskPdfDirName(cacheLocalPathModel);
			// With reportType 3, the hotspot file is read from the processList directory instead
			// of the panoImage or taskPdf directory. replaceAll treats both names as regular
			// expressions.
			if(operationDto.reportType == 3){
				dirForTaskPdf = dirForTaskPdf.replaceAll("panoImage", "processList").replaceAll("taskPdf", "processList");
			}
			String strTaskHotspot = FileUtil.readTextFile(dirForTaskPdf + "/taskHotspot.json");
			
			// If the file text is null, the previously loaded mTaskHotspotJSON is kept unchanged.
			if(strTaskHotspot != null)
				mTaskHotspotJSON = new TaskHotspotJSON(strTaskHotspot);
			
		} catch (IOException e) {
			Logger.e("ContentViewActivity", "read taskHotspot.json failed.",e);
			initError();
		} catch(OutOfMemoryError e){
			ABVToastUtil.showMakeText(getApplicationContext(),R.string.OUT_OF_MEMORY, Toast.LENGTH_SHORT);
			Logger.e("ContentViewActivity", "[OutOfMemoryError]taskHotspot.json", e);
			initError();
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "read taskHotspot.json failed.",e);
			initError();
		}
	}
	
	private void createScaleZoomBar(){
		
		mScaleZoomLayout = (LinearLayout)this.getLayoutInflater().inflate(R.layout.scale_zoom_toolbar, null);
		RelativeLayout.LayoutParams param = createParam(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.setMargins(10, 0, 0, 0);
		mScaleZoomLayout.setVisibility(View.VISIBLE);
		mMainLayout.addView(mScaleZoomLayout,param);
		
		btnMoveOrClickToggleIcon = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_move_click_toggle);
		if(isReportEdit()){
			btnMoveOrClickToggleIcon.setVisibility(View.VISIBLE);
			btnMoveOrClickToggleIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click flips mMoveTaskFlg, and the icon shows the mode that the next tap
					// will switch to.
					mMoveTaskFlg =!mMoveTaskFlg;
					if (mMoveTaskFlg){
						btnMoveOrClickToggleIcon.setImageResource(R.drawable.ic_show_select);
					}
					else {
						btnMoveOrClickToggleIcon.setImageResource(R.drawable.ic_show_move);
					}
				}
			});
		} else {
			btnMoveOrClickToggleIcon.setVisibility(View.INVISIBLE);
		}
		
		btnPinToggleIcon = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_pin_toggle);
		btnPinToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowPinFlg =!mShowPinFlg;
				if (mShowPinFlg){
					btnPinToggleIcon.setImageResource(R.drawable.ic_show_directions_button);
					btnHideTaskDirectBtn.setImageResource(R.drawable.ic_hidden_show_pin_button);
				}                        
				else {
					btnPinToggleIcon.setImageResource(R.drawable.ic_show_pin_button);
					btnHideTaskDirectBtn.setImageResource(R.drawable.ic_hidden_show_directions_button);
				}
				// The pin toggle also swaps the icon of the hide button, so the two buttons always
				// show opposite states.
				changeTaskMainIcon(mShowPinFlg);
			}
		});
		btnPinToggleIcon.setVisibility(View.VISIBLE);

		btnHideTaskDirectBtn = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_hide_task_direct);
		btnHideTaskDirectBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// The task direction is hidden only while the button is held. The handler returns
				// true so the up event is still delivered here.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)hideTaskDirect(true);
				if(motionEvent.getAction() == MotionEvent.ACTION_UP)hideTaskDirect(false);
				return true;
			}
		});
		btnHideTaskDirectBtn.setVisibility(View.VISIBLE);

		//--ズームプラス
		btnScaleZoomPlus = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_plus);
		btnScaleZoomPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setScaleZoomInOut(true);

			}
		});
		btnScaleZoomPlus.setVisibility(View.VISIBLE);
		
		btnScaleZoom03 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_03);
		// Only plus, minus and the 01 level button are visible. Buttons 03 and 02 start as GONE.
		btnScaleZoom03.setVisibility(View.GONE);

		btnScaleZoom02 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_02);
		btnScaleZoom02.setVisibility(View.GONE);
		
		btnScaleZoom01 = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_01);
		btnScaleZoom01.setVisibility(View.VISIBLE);
		
		btnScaleZoomMinus = (ImageButton) mScaleZoomLayout.findViewById(R.id.btn_scale_zoom_minus);
		btnScaleZoomMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setScaleZoomInOut(false);
				
			}
		});
		btnScaleZoomMinus.setVisibility(View.VISIBLE);
		
	}
	
	private void createOperationTaskLayout(ZoomRelativeLayout zoomRL, final int currentPageNumber, boolean showPin) {
		// A single OperationTaskLayout is reused across pages. It is removed and then re-added so
		// it sits on top of the main layout without throwing for already having a parent.
		if(operationTaskLayout == null){
			operationTaskLayout = new OperationTaskLayout(this, getContentId(), linkUrl, isNormalSize());
			operationTaskLayout.setVisibility(View.INVISIBLE);
		}
		
		mMainLayout.removeView(operationTaskLayout);
		mMainLayout.addView(operationTaskLayout);
				
		// This requires mTaskHotspotJSON to be loaded before it is used, otherwise it throws
		// NullPointerException.
		List<OperationTaskDto> operationTaskDtoList = mTaskHotspotJSON.getPageTasks(currentPageNumber);
		operationTaskLayout.addAllOperationTaskIcon(zoomRL, operationTaskDtoList);

		// タブレットの場合
		if(showPin && !isNormalSize()){
			operationTaskLayout.currentLayout = zoomRL;
			DisplayMetrics dm = getResources().getDisplayMetrics();
		
			int tabletTaskFormSize = 400;
			int padding = (int) (tabletTaskFormSize * dm.density);
			int scaleZoomlayoutM = dm.widthPixels;
			
			RelativeLayout.LayoutParams layout = createParam(padding, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(operationTaskLayout.getAlignOfTaskLayer());
			
			operationTaskLayout.setTaskCodeBlinkAnimation();

			operationTaskLayout.setLayoutParams(layout);
			
			setOperationTaskViewStatus(isOpenedOperationTask);
		}
	}

	public void setCurrentOperationTask(OperationTaskDto operationTaskDto){
		operationTaskLayout.currentTaskDto = operationTaskDto;
	}
	
	public void showOperationTaskLayout (ZoomRelativeLayout zoomRL, OperationTaskDto operationTaskDto, float pageScale) {
		operationTaskLayout.showTaskForm(zoomRL, mXWalkOpenType, operationTaskDto, isNormalSize(), pageScale);
		// While the task form is open, the zoom toolbar is hidden, and the open state is
		// remembered for setOperationTaskViewStatus.
		mScaleZoomLayout.setVisibility(View.INVISIBLE);
		isOpenedOperationTask = true;
	}
}
