/*
 * Maps each entry of operationGroupMasterList in the response to an OperationGroupMasterDto
 * holding id, name, level and parent id. Values are read through the inherited getInt and
 * getString helpers rather than the JSONObject getters. The result list is created before the
 * presence check, so it is empty rather than null when the key is absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * [bo]getOperationGroupMaster API response
 */
public class OperationGroupMasterJSON extends AcmsCommonJSON {

    public OperationGroupMasterJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    ///////////////////////////////////////////////////////////////////////////
    // body data analyze
    ///////////////////////////////////////////////////////////////////////////

    public static final String OperationGroupMasterList = "operationGroupMasterList";
    public static final String OperationGroupMasterId = "operationGroupMasterId";
    public static final String OperationGroupMasterName = "operationGroupMasterName";
    public static final String OperationGroupMasterLevel = "operationGroupMasterLevel";
    public static final String ParentOperationGroupMasterId = "parentOperationGroupMasterId";

    /**
     * Kept in response order; parent links are stored as ids only, and no tree is built here.
     */
    public ArrayList<OperationGroupMasterDto> operationGroupMasterList;
    public Integer[] userGroupIds;

    @Override
    protected void parse(JSONObject mainJsonObj) throws JSONValidationException {
        operationGroupMasterList = new ArrayList<>();

        // operationGroupMasterList
        if (mainJsonObj.has(OperationGroupMasterList)) {
            JSONArray operationGroupMasterListArray = mainJsonObj.getJSONArray(OperationGroupMasterList);
            JSONObject operationGroupMasterJos;
            OperationGroupMasterDto operationGroupMasterDto;
            for(int i=0;i<operationGroupMasterListArray.length();i++) {
                operationGroupMasterJos = operationGroupMasterListArray.getJSONObject(i);

                operationGroupMasterDto = new OperationGroupMasterDto();

                // All four keys are read for every entry with no has check.
                operationGroupMasterDto.operationGroupMasterId = getInt(operationGroupMasterJos, OperationGroupMasterId);
                operationGroupMasterDto.operationGroupMasterName = getString(operationGroupMasterJos, OperationGroupMasterName);
                operationGroupMasterDto.operationGroupMasterLevel = getInt(operationGroupMasterJos, OperationGroupMasterLevel);
                operationGroupMasterDto.parentOperationGroupMasterId = getInt(operationGroupMasterJos, ParentOperationGroupMasterId);

                operationGroupMasterList.add(operationGroupMasterDto);
            }
        }
    }
}
