package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.WorkerGroupDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class WorkerGroupJSON extends AcmsCommonJSON {

	private final static String GroupList = "groupList";
	private final static String GroupId = "groupId";
	private final static String GroupName = "groupName";

	public ArrayList<WorkerGroupDto> workerGroupList;

	public WorkerGroupJSON(String response) throws AcmsException {
		super(response);
	}

	@Override
	protected void parse(JSONObject jsonObj) throws JSONValidationException {

		// Created before the check, so a response without groupList gives an empty list, not null.
		workerGroupList = new ArrayList<WorkerGroupDto>();
		if (jsonObj.has(GroupList)) {
			JSONArray workerGroupDataJA = jsonObj.getJSONArray(GroupList);
			for (int i = 0; i < workerGroupDataJA.length(); i++) {
				JSONObject workerGroupDataJO = workerGroupDataJA.getJSONObject(i);
				WorkerGroupDto workerGroupDto = new WorkerGroupDto();

				// GroupId
				workerGroupDto.groupId = getInt(workerGroupDataJO, GroupId);

				// GroupName
				workerGroupDto.groupName = getString(workerGroupDataJO, GroupName);

				workerGroupList.add(workerGroupDto);
			}
		}
	}
}
