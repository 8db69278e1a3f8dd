package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.TaskHotspotJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.home.helper.ABookCheckWebViewHelper;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionOperationTaskCode;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionOperationTaskPin;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Viewer activity that overlays operation-task icons on content pages, drives the fixed zoom steps
 * and draws the shared cursor during collaboration.
 */
public class ContentViewActivity extends ABVContentViewActivity {
	
	private OperationTaskLayout operationTaskLayout;

	private ProgressBar m_progress;
    

    private boolean isOpenedOperationTask = false;
    private boolean onCreateFinish = false;

    private SparseArray<ZoomRelativeLayout> mShowPageLayout = new SparseArray<ZoomRelativeLayout>();
    
    private TaskHotspotJSON mTaskHotspotJSON;
    
    protected ImageButton btnScaleZoom01, btnScaleZoom02, btnScaleZoom03;
    private LinearLayout mScaleZoomLayout;
    private PageScrollView mPageScrollView;
    private ToggleButton slide;
    
    /**
     * Applies the result of a task-report command to the icon on the current page layout; nothing
     * happens when there is no current layout or the task key is null or empty.
     */
    public void cmdOperationTaskLayout(String cmd, Map<String, String> resultMap) {
        String taskKey = resultMap.get("taskKey");
        String taskCode = "";
        // A taskReportLevel of 0 marks success; any other value sets the icon status to false. A
        // missing or non-numeric value throws before any state changes.
        int errCode = Integer.parseInt(resultMap.get("taskReportLevel"));

        // The task view is treated as closed and the zoom buttons return before the command is
        // handled.
        isOpenedOperationTask = false;
        mScaleZoomLayout.setVisibility(View.VISIBLE);
        if (operationTaskLayout.currentLayout != null) {
            if (!StringUtil.isNullOrEmpty(taskKey)) {
                switch (cmd) {
                    case "insertTaskReport":
                    case "updateTaskReport":
                    case "localSaveTaskReport":
                        if (errCode == 0) {
                            // A taskCode is read only when a hotspot JSON string came back;
                            // otherwise the empty default is used.
                            if (resultMap.get("hotspot") != null) taskCode = new JSONObject(resultMap.get("hotspot")).getString("taskCode");

                            OperationDto operation = mOperationDao.getOperation(mOperationId);

                            // 作业类型为1/2/3且报告类型为3时，按工程(processKey)处理图标
                            if ((operation.operationType == 2
                                    || operation.operationType == 1
                                    || operation.operationType == 3)
                                    && operation.reportType == 3) {
                                String processKey = "";
                                if (resultMap.get("processKey") != null) {
                                    processKey = resultMap.get("processKey");
                                }
                                // An empty processKey is still passed through when the result map
                                // has none.
                                List<TaskDto> taskList = mTaskDao.getTaskByProcessKey(processKey);
                                if (taskList != null && taskList.size() > 0) {
                                    for (TaskDto task : taskList) {
                                        // 仅将PhaseNo=1的Icon加载到页面上
                                        if (task.phaseNo == 1) {
                                            operationTaskLayout.setIconStatus(taskKey, true);
                                            // The same currentTaskDto instance is updated in place
                                            // for every phase-1 task, so each icon is built from
                                            // that shared object.
                                            OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                            operationTaskModel.taskKey = task.taskKey;
                                            operationTaskModel.taskCode = task.taskCode;

                                            // 最后阶段的任务TaskStatus为999时为完成，否则未完成
                                            String phaseInfoPath = mContentPath.replaceAll("panoImage", "processList");
                                            phaseInfoPath = phaseInfoPath.replaceAll("taskPdf", "processList");
                                            phaseInfoPath += "/phaseInfo.json";

                                            // Total phase count across all timelines. It stays 0
                                            // if the file cannot be read, and then no task matches
                                            // as the final phase.
                                            int phaseCount = 0;
                                            try {
                                                String phaseInfoString = FileUtil.readTextFile(phaseInfoPath);
                                                JSONObject phaseObject = new JSONObject(phaseInfoString);
                                                JSONArray timeLineJsonArray = phaseObject.getJSONArray("timeLineList");
                                                for (int i = 0; i < timeLineJsonArray.length(); i++) {
                                                    // An empty timeline object ends the count. Timelines
                                                    // after it are ignored.
                                                    if (timeLineJsonArray.getJSONObject(i).length() == 0) {
                                                        break;
                                                    }
                                                    JSONArray phaseArray = timeLineJsonArray.getJSONObject(i).getJSONArray("phaseList");
                                                    phaseCount += phaseArray.length();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // The task whose phaseNo equals the total phase count
                                            // is the final phase. If several match, the last one
                                            // in the list wins.
                                            TaskDto finTaskD = null;
                                            for (TaskDto taskD : taskList) {
                                                if (taskD.phaseNo == phaseCount) {
                                                    finTaskD = taskD;
                                                }
                                            }
                                            if (finTaskD != null) {
                                                // A process counts as finished only when its
                                                // final-phase task has status 999.
                                                operationTaskModel.isFinished = finTaskD.taskStatus == 999;
                                            } else {
                                                operationTaskModel.isFinished = false;
                                            }

                                            operationTaskModel.processKey = task.processKey;
                                            operationTaskModel.processStatus = task.processStatus;
                                            operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);
                                        }
                                    }
                                } else {
                                    operationTaskLayout.setIconStatus(taskKey, true);

                                    OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                    operationTaskModel.taskKey = taskKey;
                                    operationTaskModel.taskCode = taskCode;
                                    operationTaskModel.isFinished = operationTaskLayout.isTaskFinished(taskKey);
                                    operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);

                                }
                            } else {
                                operationTaskLayout.setIconStatus(taskKey, true);

                                OperationTaskDto operationTaskModel = operationTaskLayout.currentTaskDto;
                                operationTaskModel.taskKey = taskKey;
                                operationTaskModel.taskCode = taskCode;
                                operationTaskModel.isFinished = operationTaskLayout.isTaskFinished(taskKey);
                                operationTaskLayout.addOperationTaskIcon(operationTaskLayout.currentLayout, operationTaskModel);
                            }
                        } else {
                            operationTaskLayout.setIconStatus(taskKey, false);
                        }
                        break;
                    case "deleteTaskReport":
                    case "deleteProcess":
                        if (errCode == 0) {
                            operationTaskLayout.setIconStatus(taskKey, true);
                        } else {
                            operationTaskLayout.setIconStatus(taskKey, false);
                        }
                        break;
                    default:
                        operationTaskLayout.setIconStatus(taskKey, false);
                        break;
                }

                // localSaveTaskReport keeps currentTaskDto so the same task can still be edited
                // after a local save. Every other command clears it.
                if (!cmd.equals("localSaveTaskReport")){
                    operationTaskLayout.currentTaskDto = null;
                }
            }
        }
    }
    
    
	/**
	 * Closes the task overlay, clears the selected task and frees page scrolling again.
	 */
	public void hideOperationTaskLayout() {
        mScaleZoomLayout.setVisibility(View.VISIBLE);
        operationTaskLayout.setVisibility(View.INVISIBLE);
        operationTaskLayout.currentTaskDto = null;
        setOperationTaskViewStatus(false);
    }

    /**
     * Stores the new pin position on the selected task; currentTaskDto must not be null here.
     */
    public void updateOperationTaskPosition(float x, float y) {
        operationTaskLayout.currentTaskDto.pdfX = x;
        operationTaskLayout.currentTaskDto.pdfY = y;
    }

    /**
     * Writes the selected task's position to the check-parameter data and the hotspot JSON. The
     * selection is cleared only when no task view is open.
     */
    public void updateOperationTaskPosition() {
        ABookCheckWebViewHelper.getInstance().doABookCheckParamPdf(mOperationId, operationTaskLayout.currentTaskDto, mContentPath);
        mTaskHotspotJSON.setTaskPosition(operationTaskLayout.currentTaskDto);

        if(!isOpenedOperationTask)setCurrentOperationTask(null);
    }

    public int getOperationReportUpdateType() {
        return mEnableReportHistory;
    }

    /**
     * Selects the current page's layout first, so the task codes are toggled on that page. The
     * flag also locks or unlocks page scrolling.
     */
    public void hideTaskDirect(boolean flag) {
    	setOperationCurrentLayout(mCurrentPageNumber);
    	operationTaskLayout.toggleAllTaskCode(flag);
    	mPageScrollView.setFixFlag(flag);
    	isOpenedOperationTask = flag;
    }

    /**
     * Rebuilds the task icons on every page layout held in mShowPageLayout.
     */
    public void changeTaskMainIcon(boolean flag) {
        for (int i = 0; i < mShowPageLayout.size(); i++) {
            int key = mShowPageLayout.keyAt(i);
            ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(key);
            
            // Walks children from the end because removeView shifts the indexes of later children.
            for (int ii = zoomRelativeLayout.getChildCount() - 1; ii >= 0; ii--) {
                View v = zoomRelativeLayout.getChildAt(ii);
                boolean is1 = v instanceof ActionOperationTaskCode;
                boolean is2 = v instanceof ActionOperationTaskPin;
                if(is1)
                {
                    ((ActionOperationTaskCode)v).stopAnimation();
                }
                else if(is2)
                {
                    ((ActionOperationTaskPin)v).stopAnimation();
                }
                
                if(is1 || is2)
                {
                    zoomRelativeLayout.removeView(v);
                }
            }

            List<OperationTaskDto> list = mTaskHotspotJSON.getPageTasks(key);
            operationTaskLayout.addAllOperationTaskIcon(zoomRelativeLayout, list);
        }
    }

    @Override
    public void showTaskList() {
    	// The zoom buttons are hidden while the task list is shown.
    	mScaleZoomLayout.setVisibility(View.INVISIBLE);
    	operationTaskLayout.showTaskList(mCurrentPageNumber, isNormalSize());
    }

    
	/**
	 * While a task view is open, the toolbar is hidden and page scrolling is locked.
	 */
	public void setOperationTaskViewStatus(boolean bt) {
		isOpenedOperationTask = bt;
		if(isOpenedOperationTask){
			setToolbarVisable(false);
			mPageScrollView.setFixFlag(true);
		}else{
			mPageScrollView.setFixFlag(false);
		}
	}

	
    /**
     * Shows the progress bar on every update and hides it once the value reaches 100 or more.
     */
    public void commonProgressChanged(int valueP) {
    	setVisbilityProgress(true);
    	if(valueP >= 100){
    	setVisbilityProgress(false);
    	}
    }

    
    protected void setVisbilityProgress(boolean isVisibility) {
    	if (isVisibility) {
    		m_progress.setVisibility(View.VISIBLE);
		}else{
			m_progress.setVisibility(View.GONE);
		}
	}

    public boolean getOpenedProjestTask() {
        return isOpenedOperationTask;
    }
    
    public long getOperationId() {
    	return mOperationId;
    }

    /**
     * Zooms through fixed steps around the screen centre: 1.0 to 2.5 to 5.0 going in, and back the
     * same way going out. Zooming in above 5.0, or out at 1.0 or below, keeps the current scale.
     */
    public void setScaleZoomInOut(boolean isZoomIn) {
        // Assumes a layout is registered for the current page.
        ZoomRelativeLayout zoomRelativeLayout = mShowPageLayout.get(mCurrentPageNumber);

        float scaleFactor = zoomRelativeLayout.getScaleFactor();
        float scaleMatrix = scaleFactor;
        if (isZoomIn) {
            if (scaleFactor <= 1.0f) {
                scaleMatrix = 2.5f;
            } else if (scaleFactor > 1.0f && scaleFactor <= 2.5f) {
                scaleMatrix = 5.0f;
            }
        } else {
            if (scaleFactor > 2.5f && scaleFactor <= 5.0f) {
                scaleMatrix = 2.5f;
            } else if (scaleFactor > 1.0f && scaleFactor <= 2.5f) {
                scaleMatrix = 1.0f;
            }
        }
        
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int centerX = dm.widthPixels / 2;
        int centerY = dm.heightPixels / 2;
        
        zoomRelativeLayout.getContentPageMargin();
        
        Matrix scaleZoomMatrix = new Matrix();
        scaleZoomMatrix.postScale(scaleMatrix, scaleMatrix, centerX, centerY);
        zoomRelativeLayout.setZoomMatrix(scaleZoomMatrix);

        zoomRelativeLayout.changeTaskChildView();

    	setToolbarVisable(false);
        
        // The same layout is fetched again here, so the scale stored on it matches the matrix
        // applied above.
        mShowPageLayout.get(mCurrentPageNumber).setScaleFactorAndMatrix(scaleMatrix);
        setScaleZoomIcon(scaleMatrix);
    }

    /**
     * Shows the single button for the current zoom band. Any zoom above 1.0 locks page scrolling.
     * At 1.0 or below, the lock follows whether a task view is open.
     */
    public void setScaleZoomIcon(float scaleMatrix) {
        if (scaleMatrix > 2.5f && scaleMatrix <= 5.0f) {
            btnScaleZoom03.setVisibility(View.VISIBLE);
            btnScaleZoom02.setVisibility(View.GONE);
            btnScaleZoom01.setVisibility(View.GONE);
            mPageScrollView.setFixFlag(true);
            mPageScrollView.setZoomingFlag(true);
        } else if (scaleMatrix > 1.0f && scaleMatrix <= 2.5f) {
            btnScaleZoom03.setVisibility(View.GONE);
            btnScaleZoom02.setVisibility(View.VISIBLE);
            btnScaleZoom01.setVisibility(View.GONE);
            mPageScrollView.setFixFlag(true);
            mPageScrollView.setZoomingFlag(true);
        } else {
            btnScaleZoom03.setVisibility(View.GONE);
            btnScaleZoom02.setVisibility(View.GONE);
            btnScaleZoom01.setVisibility(View.VISIBLE);
            mPageScrollView.setFixFlag(isOpenedOperationTask);
            mPageScrollView.setZoomingFlag(false);
        }
    }

    public void reloadPdfTaskIcon(String taskKey) {
        operationTaskLayout.setIconStatus(taskKey, false);
    }

    /**
     * Returns true during collaboration and shows an alert at the same time, so callers can block
     * the action.
     */
    public boolean isCollaborationConnected() {
        if (isCollaboration) {
            showSimpleAlertDialog(R.string.msg_fail_collaboration_not_action_allow);
        }
        return isCollaboration;
    }
    
    // PDFAuthoring的Size
    private static class PDFAuthoringSize {
    	private static final float EDIT_VIEW_PORT_WIDTH    = 768;
		private static final float EDIT_VIEW_PORT_HEIGHT   = 1004;
		
		private static final float EDIT_VIEW_LAND_WIDTH    = 1024;
		private static final float EDIT_VIEW_LAND_HEIGHT   = 748;
		
		public float width;
		public float height;
		
		public PDFAuthoringSize(Size size) {
			float defaultWidth;
			float defaultHeight;
			
			// A square size uses the portrait viewport.
			if (size.width > size.height) {
				// 横表示
				defaultWidth  = EDIT_VIEW_LAND_WIDTH;
				defaultHeight = EDIT_VIEW_LAND_HEIGHT; 
			} else {
				// 縦表示
				defaultWidth  = EDIT_VIEW_PORT_WIDTH; 
				defaultHeight = EDIT_VIEW_PORT_HEIGHT;
			}
			
			float scale = Math.min(defaultWidth / size.width, defaultHeight / size.height);
			
			width  = size.width  * scale; 
			height = size.height * scale; 
		}
    }
    
    enum ScrollStatus {
		NONE, SCROLL, FLING
	}
    
    
    /**
     * Root layout that draws the cursor bitmap over its children and sends local cursor moves to
     * the meeting.
     */
    private class MmainLayout extends RelativeLayout {
        private Bitmap bitmap;
        private float mX, mY;
        private float bitmapW, bitmapH;
        private boolean isRemoteDraw;
        private boolean isTouching;

        public MmainLayout(Context context) {
            super(context);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cursor);
            // Half sizes are stored so the bitmap is centred on the touch point.
            bitmapW = bitmap.getWidth() / 2;
            bitmapH = bitmap.getHeight() / 2;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the cursor always appears on top.
            super.dispatchDraw(canvas);
            // 根据触摸情况绘制cursor
            if (isTouching && isCursorModeEnable() || isRemoteDraw) {
                // The bitmap is lifted 20 density units above the point so the finger does not
                // cover it.
                canvas.drawBitmap(bitmap, mX - bitmapW, mY - bitmapH - convertDensitySize(20), null);
            }
        }

        public void drawCursor(int action, float x, float y) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    mX = x;
                    mY = y;
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    mX = x;
                    mY = y;
                    invalidate();
                    break;
                // ACTION_UP only redraws; it does not change the stored position or touch state.
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            // Cursor positions are sent only in cursor mode and while the slide toggle is
            // unchecked.
            if (isCursorModeEnable() && !slide.isChecked()) {
                // judge sendable
                if (meetingManager.isSendable()) {
                    ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
                    if (layout == null) {
                        Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                        return;
                    }
                    Logger.v("ContentViewActivity", "AuthoringScale : " + layout.getAuthoringScale());
                    JSONObject jsonObjectItem = new JSONObject();
                    if (getMargin() != null) {
						// Converts to authoring coordinates: subtract the half bitmap and page
						// margin, then divide by the authoring scale. Without a margin an empty
						// object is sent.
						jsonObjectItem.put("x", (x - bitmapW - getMargin().left) / layout.getAuthoringScale());
						jsonObjectItem.put("y", (y - bitmapH - getMargin().top) / layout.getAuthoringScale());
                    }
                    meetingManager.sendWs("cursor", getContentId(), mCurrentPageNumber, null, jsonObjectItem);
                }
            }

        }

        /**
         * onCreate完成前不绘制远程cursor。
         *
         * @param x x
         * @param y y
         */
        public void drawRemoteCursor(float x, float y) {
            Logger.v("ContentViewActivity", "drawRemoteCursor x=%s y=%s", x, y);
            // Remote positions that arrive before onCreate has finished are dropped.
            if (!onCreateFinish) return;
            if (isRemoteDraw) {
                ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
                if (layout == null) {
                    Logger.e("ContentViewActivity", "zoomRelativeLayout is null");
                    return;
                }
                Logger.v("ContentViewActivity", "AuthoringScale : " + layout.getAuthoringScale());
                if (getMargin() != null) {
					// Inverse of the conversion in drawCursor: multiply by the authoring scale,
					// then add the margin and half bitmap back.
					mX = x * layout.getAuthoringScale() + bitmapW + getMargin().left;
					mY = y * layout.getAuthoringScale() + bitmapH + getMargin().top;
                }
                invalidate();
            }
        }

        public void setRemoteDraw(boolean isRemoteDraw) {
            this.isRemoteDraw = isRemoteDraw;
        }

        /**
         * Page margin of the current page's layout, or null when no layout is registered for that
         * page.
         */
        private ZoomRelativeLayout.ViewMargin getMargin() {
            ZoomRelativeLayout layout = mShowPageLayout.get(mCurrentPageNumber);
            return layout != null ? layout.getContentPageMargin() : null;
        }
    }
}
