/*
 * Category list helper for operation group masters. Its stack holds the path from the top group to
 * the selected one, and the list shows the operations of the group on top. The stack is taken from
 * the application's UI data cache, so a new helper resumes the previous path. An empty cache is
 * filled from the activity's stored group id or from the top group, while a filled one only has
 * its breadcrumbs redrawn. pushList and popList keep the stack, the breadcrumbs and the activity's
 * group id in step, then ask the live OperationListActivity to refresh.
 */
package jp.ralnovio.abook.abv.ui.home.helper;

import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.OperationSortingType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationGroupMasterDao;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationGroupMasterLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.adf.util.CollectionUtil;

public class OperationGroupMasterListHelper extends CategoryOperationListHelper<OperationGroupMasterDto> {
	private static final String TAG = OperationGroupMasterListHelper.class.getSimpleName();

	private OperationGroupMasterDao mOperationGroupMasterDao = AbstractDao.getDao(OperationGroupMasterDao.class);
	private OperationGroupMasterLogic mOperationGroupMasterLogic = AbstractLogic.getLogic(OperationGroupMasterLogic.class);
	public OperationGroupMasterListHelper(OperationListActivity activity) {
		super(activity);

		// The cached stack object itself is used, so pushes and pops here also change what the
		// cache holds.
		stack = ABVApplication.getABVUIDataCache(mAppActivity).operationGroupMasterStack;

		if(stack.size() == 0) {
			// A stored id of 0, or one with no existing group, falls back to the top group.
			if ((mAppActivity.getOperationGroupMasterId() != 0) && mOperationGroupMasterDao.isExistOperationGroupMaster(mAppActivity.getOperationGroupMasterId())) {
				List<OperationGroupMasterDto> opeGroupMasterList = mOperationGroupMasterLogic
						.getParentOperationGroupMasterForPath(mAppActivity.getOperationGroupMasterId());
				if (CollectionUtil.isNotEmpty(opeGroupMasterList)) {
					// The path is pushed group by group in the order the logic returns it; each
					// push adds a crumb and refreshes.
					for (OperationGroupMasterDto operationGroupMaster : opeGroupMasterList) {
						pushList(operationGroupMaster);
					}
				}
			} else {
				OperationGroupMasterDto opeGroupMasterStandardTreeTop = mOperationGroupMasterDao.getTopOperationGroupMaster();
				if (opeGroupMasterStandardTreeTop != null) {
					pushList(opeGroupMasterStandardTreeTop);
				}
			}
		}else {
			// With a cached stack, only the crumbs are rebuilt, with levels 1 to n matching the
			// stack positions, and nothing is pushed again.
			for(int i = 0; i< stack.size(); i++){
				OperationGroupMasterDto obj = stack.get(i);
				addBreadCrumbs(obj.operationGroupMasterName, i+1);
			}
		}
	}

	@Override
	protected List<OperationDto> findOperationList() throws Exception {
		// A pending clear request pops back to the first crumb without a further refresh. The flag
		// is then reset, so the clear happens once.
		if (ABVEnvironment.getInstance().getOperationGroupMasterClearFlg()) {
			popList(breadCrumbList.size() - 1, false);
			ABVEnvironment.getInstance().setOperationGroupMasterClearFlg(false);
		}

		// Operations are listed for the group on top of the stack, in the activity's current sort
		// order.
		OperationGroupMasterDto currentOgm = stack.peek();

		OperationSortingType operationSortingType = OperationSortingType.parse(mAppActivity.getSortCondition());
		List<OperationDto> list = mOperationGroupMasterLogic.getOperationByOperationGroupMasterId(currentOgm.operationGroupMasterId, operationSortingType);
		return list;
	}

	@Override
	public void popList(int size, boolean isNeedRefresh) {
		int popedGroupMasterId = 0;
		// Each popped level also drops the last crumb, keeping the two in step. Afterwards the new
		// top group becomes the activity's current group, so at least one level must remain on the
		// stack.
		for (int i = 0; i < size; i++) {
			stack.pop();
			removeBreadCrumbs(breadCrumbList.get(breadCrumbList.size() - 1));
		}
		popedGroupMasterId = stack.get(getStackSize() - 1).operationGroupMasterId;
		mAppActivity.setOperationGroupMasterId(popedGroupMasterId);
		breadCrumbList.get(breadCrumbList.size() - 1);
		if(isNeedRefresh){
			refreshList();
		}
	}

	@Override
	public void pushList(OperationGroupMasterDto obj) {
		OperationGroupMasterDto groupDto = obj;
		// A null group is logged and ignored, leaving the stack, the crumbs and the activity
		// unchanged.
		if (groupDto == null) {
			Logger.w(TAG, "[pushList] groupDto is null");
			return;
		}

		// The crumb is added before the push so that its level equals the new stack depth.
		addBreadCrumbs(groupDto.operationGroupMasterName);
		mAppActivity.setOperationGroupMasterId(groupDto.operationGroupMasterId);
		stack.push(groupDto);
		refreshList();
	}

	@Override
	public String getPrePeekName() {
		// Gives the name of the current group's parent, or an empty string at the root or on an
		// empty stack.
		if (stack.size() > 1) {
			OperationGroupMasterDto prePeek = stack.get(stack.size() - 2);
			return prePeek.operationGroupMasterName;
		}
		return "";
	}

	@Override
	public String getPeekName() {
		if (stack.size() > 0) {
			OperationGroupMasterDto peek = stack.peek();
			return peek.operationGroupMasterName;
		}
		return "";
	}

	@Override
	public List<OperationGroupMasterDto> getChildList() {
		OperationGroupMasterDto groupDto = stack.peek();
		return getChildList(groupDto.operationGroupMasterId);
	}

	/**
	 * Returns the direct children of the given group id, read through the DAO.
	 */
	public List<OperationGroupMasterDto> getChildList(Integer groupNo) {
		return mOperationGroupMasterDao.getOperationGroupMasterChildList(groupNo);
	}
	
	public void refreshList(){
		// A refresh only happens if ActivityHandlingHelper has an OperationListActivity
		// registered; otherwise nothing happens.
		OperationListActivity activity = ActivityHandlingHelper.getInstance().getActivity(OperationListActivity.class);
		if(activity != null){
			activity.screenRefresh();
		}		

	}
}
