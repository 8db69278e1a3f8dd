/*
 * Syncs the operation group master tree from the ACMS server into the local database and answers
 * queries over it. setOperationGroupMaster compares the server list with local rows by id. It
 * updates changed rows, inserts new ones and deletes rows the server dropped, then records in
 * ABVEnvironment whether anything was updated or deleted. The other methods read the tree: they
 * roll operation counts up through parent groups level by level, collect a group's ancestor path,
 * list a group's operations, and write the tree and its group-to-operation links as JSON files
 * under a given directory.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.type.OperationSortingType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationGroupMasterDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationGroupMasterOperationDao;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterRelationDto;
import jp.ralnovio.abook.abv.bl.dto.comparator.OperationGroupMasterLevelComparator;
import jp.ralnovio.adf.util.FileUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class OperationGroupMasterLogic extends AbstractLogic {
	private static final String TAG = "OperationGroupMasterLogic";
	private OperationGroupMasterDao mOperationGroupMasterDao = AbstractDao.getDao(OperationGroupMasterDao.class);
	private OperationGroupMasterOperationDao mOperationGroupMasterOperationDao = AbstractDao.getDao(OperationGroupMasterOperationDao.class);
	private OperationDao mOperationDao = AbstractDao.getDao(OperationDao.class);

	public void setOperationGroupMaster() throws NetworkDisconnectedException, AcmsException {
		try{
			// Becomes true on an update or a delete but not on an insert, and ends up as the clear
			// flag.
			boolean isUpdate = false;
			List<OperationGroupMasterDto> operationGroupMasterList;
			operationGroupMasterList = getOperationGroupMasterServerData();
			List<OperationGroupMasterDto> dbLocatOperationGroupMaster = mOperationGroupMasterDao.getAllOperationGroupMaster();
			List<OperationGroupMasterDto> dtos = new ArrayList<OperationGroupMasterDto>();

			boolean existGorupMaster = false;
			for(OperationGroupMasterDto serverOperationGroupMaster : operationGroupMasterList) {
				for (OperationGroupMasterDto dbGroupMaster : dbLocatOperationGroupMaster) {
					if (serverOperationGroupMaster.operationGroupMasterId == dbGroupMaster.operationGroupMasterId) {
						// A row counts as changed only when its parent id or its name differs;
						// other fields are not compared.
						if(serverOperationGroupMaster.parentOperationGroupMasterId != dbGroupMaster.parentOperationGroupMasterId ||
								!serverOperationGroupMaster.operationGroupMasterName.equals(dbGroupMaster.operationGroupMasterName)){
							Logger.d(TAG, "[UPDATE] OperationGroupMaster operationGroupMasterId="+serverOperationGroupMaster.operationGroupMasterId+"  operationGroupMasterName="+serverOperationGroupMaster.operationGroupMasterName );
							mOperationGroupMasterDao.updateOperationGroupMaster(serverOperationGroupMaster);
							isUpdate = true;
						}
						// Removing from the list being iterated is only sound because the loop
						// breaks right after.
						dbLocatOperationGroupMaster.remove(dbGroupMaster);
						existGorupMaster = true;
						break;
					}
				}
				if(existGorupMaster == false) {
					Logger.d(TAG, "[INSERT] OperationGroupMaster operationGroupMasterId="+serverOperationGroupMaster.operationGroupMasterId+"  operationGroupMasterName="+serverOperationGroupMaster.operationGroupMasterName);
					mOperationGroupMasterDao.insertOperationGroupMaster(serverOperationGroupMaster);
				}
				// Reset so the next server row starts unmatched.
				existGorupMaster = false;
			}
			// group masters left in the local list no longer exist on the server
			for(OperationGroupMasterDto requestOperationGroupMasterDto : dbLocatOperationGroupMaster) {
				// Rows still left here were not returned by the server.
				mOperationGroupMasterDao.delete(requestOperationGroupMasterDto);
				isUpdate = true;
			}
			// Written on every run that reaches this line, so a run with no changes sets the flag
			// back to false.
			ABVEnvironment.getInstance().setOperationGroupMasterClearFlg( isUpdate);
		} catch (Exception e) {
			// A failure at any step, network errors included, is only logged. The flag is left
			// unchanged and nothing is rethrown.
			Logger.e(e.getMessage());
		}
	}

	private List<OperationGroupMasterDto> getOperationGroupMasterServerData() throws NetworkDisconnectedException, AcmsException{
		AcmsParameters params = new AcmsParameters(cache.getMemberInfo().sid);
		// Returns only the list held in the response object.
		return AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).getOperationGroupMaster(params).operationGroupMasterList;
	}

	/**
	 * Fills the caller's groupCountList in place, one level per call, from the given level down to
	 * level 1. Each group's own operationCount is added to its entry. If that entry is then
	 * positive, the whole entry is added to the parent's entry, so counts from deeper levels flow
	 * up through every ancestor. Example: group 5 (parent 2, count 3) at level 2 and group 2
	 * (parent 0, count 1) at level 1, called with level 2, give {5: 3, 2: 4, 0: 4}.
	 */
	public void getAllOperationCount(int operationMasterLevel, Map<Integer, Integer> groupCountList){
		List<OperationGroupMasterDto> dbLocalGroupList = mOperationGroupMasterDao.getOperationGroupMasterListBylevel(operationMasterLevel);
		// A level of 0 or below ends the recursion, although the DAO is still queried for that
		// level first.
		if (operationMasterLevel > 0 && dbLocalGroupList != null) {
			for (OperationGroupMasterDto localGroupDto : dbLocalGroupList) {
				if(groupCountList.containsKey(localGroupDto.operationGroupMasterId)){
					groupCountList.put(localGroupDto.operationGroupMasterId, groupCountList.get(localGroupDto.operationGroupMasterId) + localGroupDto.operationCount);
				}else{
					groupCountList.put(localGroupDto.operationGroupMasterId, localGroupDto.operationCount);
				}

				// add this group's count to its parent
				if(groupCountList.get(localGroupDto.operationGroupMasterId) > 0){
					if(groupCountList.containsKey(localGroupDto.parentOperationGroupMasterId)){
						groupCountList.put(localGroupDto.parentOperationGroupMasterId, 
								groupCountList.get(localGroupDto.parentOperationGroupMasterId) + groupCountList.get(localGroupDto.operationGroupMasterId));
					}else{
						groupCountList.put(localGroupDto.parentOperationGroupMasterId, groupCountList.get(localGroupDto.operationGroupMasterId));
					}
				}
			}

			// Each call handles one level, so the recursion depth equals the starting level.
			operationMasterLevel--;
			getAllOperationCount(operationMasterLevel, groupCountList);
		}
	}

	public Integer getLastGroupLevel(){
		return mOperationGroupMasterDao.getLastGroupLevel();
	}

	/**
	 * Fetches the group itself, then one parent for each level above it, so a group at level 2
	 * yields itself plus two ancestors. The list is then ordered with
	 * OperationGroupMasterLevelComparator.
	 */
	public List<OperationGroupMasterDto> getParentOperationGroupMasterForPath(Integer operationGroupMasterId){
		List<OperationGroupMasterDto> operationGroupMastertList = new ArrayList<OperationGroupMasterDto>();

		OperationGroupMasterDto operationGroupMaster = mOperationGroupMasterDao.getOperationGroupMaster(operationGroupMasterId);
		operationGroupMastertList.add(operationGroupMaster);

		int parentId = operationGroupMaster.parentOperationGroupMasterId;
		// The loop count comes from the starting group's level, so the walk assumes each parent
		// sits exactly one level higher. A group at level 0 adds no parents.
		for (int i = 0; operationGroupMaster.operationGroupMasterLevel > i; i++) {
			OperationGroupMasterDto parentGroup = mOperationGroupMasterDao.getOperationGroupMaster(parentId);
			parentId = parentGroup.parentOperationGroupMasterId;
			operationGroupMastertList.add(parentGroup);
		}

		Collections.sort(operationGroupMastertList, new OperationGroupMasterLevelComparator());
		return operationGroupMastertList;
	}

	public List<OperationDto> getOperationByOperationGroupMasterId(Integer operationGroupMasterId, OperationSortingType operationSortingType){
		return mOperationDao.getOperationsByGroupMasterId(operationGroupMasterId, operationSortingType);
	}

	/**
	 * Writes operationGroupMasterList.json in copyPath with one object per row from
	 * getOperationGroupMasterTreeData. Failures are printed and not rethrown.
	 */
	public void createOperationGroupMasterListJson(String copyPath) {
		List<OperationGroupMasterDto> operationGroupMasterDtos = mOperationGroupMasterDao.getOperationGroupMasterTreeData();

		JSONObject operationGroupMasterListJson = new JSONObject();

		try {
			JSONArray operationGroupMasterListJsonArray = new JSONArray();
			
			for(int i = 0; i < operationGroupMasterDtos.size(); i++){
				JSONObject operationGroupMasterJson = new JSONObject();
				operationGroupMasterJson.put("operationGroupMasterId", operationGroupMasterDtos.get(i).operationGroupMasterId);
				operationGroupMasterJson.put("operationGroupMasterName", operationGroupMasterDtos.get(i).operationGroupMasterName);
				operationGroupMasterJson.put("operationGroupMasterLevel", operationGroupMasterDtos.get(i).operationGroupMasterLevel);
				operationGroupMasterJson.put("parentOperationGroupMasterId", operationGroupMasterDtos.get(i).parentOperationGroupMasterId);
				operationGroupMasterJson.put("treePath", operationGroupMasterDtos.get(i).treePath);
				// The DTO's operationCount is written under the key "countOperation".
				operationGroupMasterJson.put("countOperation", operationGroupMasterDtos.get(i).operationCount);
				operationGroupMasterListJsonArray.put(operationGroupMasterJson);
			}
			
			operationGroupMasterListJson.put("operationGroupMasterList", operationGroupMasterListJsonArray);
			FileUtil.createFile(copyPath + "/operationGroupMasterList.json", operationGroupMasterListJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes operationGroupMasterRelationList.json in copyPath with one object per
	 * group-to-operation link. Failures are printed and not rethrown.
	 */
	public void createOperationGroupMasterRelationListJson(String copyPath){
		List<OperationGroupMasterRelationDto> groupMasterRelationDtos = mOperationGroupMasterOperationDao.getAllGroupMasterRelation();
		JSONObject operationGroupMasterRelationListJson = new JSONObject();

		try {
			JSONArray operationGroupMasterRelationListJsonArray = new JSONArray();
			for(int i = 0; i < groupMasterRelationDtos.size(); i++){
				JSONObject operationGroupMasterRelationJson = new JSONObject();
				operationGroupMasterRelationJson.put("operationGroupMasterId", groupMasterRelationDtos.get(i).operationGroupMasterId);
				operationGroupMasterRelationJson.put("operationId", groupMasterRelationDtos.get(i).operationId);
				operationGroupMasterRelationListJsonArray.put(operationGroupMasterRelationJson);
			}
			
			operationGroupMasterRelationListJson.put("operationGroupMasterRelationList", operationGroupMasterRelationListJsonArray);
			FileUtil.createFile(copyPath + "/operationGroupMasterRelationList.json", operationGroupMasterRelationListJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
