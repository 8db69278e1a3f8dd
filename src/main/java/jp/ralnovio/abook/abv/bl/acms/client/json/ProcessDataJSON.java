/*
 * Turns a server JSON response into a tree of task objects, one per process entry, each holding
 * its phases and each phase holding its approvals. The constructor hands the raw response to the
 * base class, and the overridden parse walks the processList, phaseList and approvalList arrays in
 * nested loops, keeping their order. The result is exposed through the public taskDtoList field.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportApprovalDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class ProcessDataJSON extends AcmsCommonJSON {

    /**
     * JSON keys for the three nesting levels: process, phase and approval.
     */
    private final static String ProcessList ="processList";
    private final static String ProcessKey = "processKey";
    private final static String ProcessStatus = "processStatus";
    private final static String PhaseList = "phaseList";
    private final static String PhaseNo = "phaseNo";
    private final static String PhaseStatus = "phaseStatus";
    private final static String ApprovalList = "approvalList";
    private final static String ApprovalGroupId = "approvalGroupId";
    private final static String ApprovalGroupName = "approvalGroupName";
    private final static String ApprovalNo = "approvalNo";
    private final static String ApprovalName = "approvalName";
    private final static String Status = "status";
    private final static String SendbackPhaseNo = "sendbackPhaseNo";
    private final static String Comment = "comment";
    private final static String Signature = "signature";

    /**
     * Built by parse; null until parse has run, and replaced by a fresh list on each call.
     */
    public List<TaskDto> taskDtoList;

    public ProcessDataJSON(String response)throws AcmsException {
        super(response);
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // Created before the key check, so a response without processList yields an empty list
        // rather than null.
        taskDtoList = new ArrayList<TaskDto>();
        
        if (jsonObj.has(ProcessList)) {
            JSONArray processDataJA = jsonObj.getJSONArray(ProcessList);
            //以下ループ
            for (int i = 0; i < processDataJA.length(); i++) {
                JSONObject processDataJO = processDataJA.getJSONObject(i);
            	TaskDto taskDto = new TaskDto();
            	// Only the process key and status are read at this level; the phases go into the
            	// same TaskDto's phaseList.
            	taskDto.processKey = processDataJO.getString(ProcessKey);
            	taskDto.processStatus = processDataJO.getInt(ProcessStatus);
            	
            	//フェーズの解析
            	taskDto.phaseList = new ArrayList<TaskDto>();
            	// phaseList is already an empty list here, so a process with no phaseList key
            	// still gives callers a list to iterate.
            	if(processDataJO.has(PhaseList)){
            		JSONArray phaseDataJA = processDataJO.getJSONArray(PhaseList);
            		for (int j = 0; j < phaseDataJA.length(); j++) {
                        JSONObject phaseDataJO = phaseDataJA.getJSONObject(j);
                        // Phases reuse TaskDto, with only phaseNo, phaseStatus and the approval
                        // list filled in.
                        TaskDto phaseDto = new TaskDto();
                        phaseDto.phaseNo = phaseDataJO.getInt(PhaseNo);
                        phaseDto.phaseStatus = phaseDataJO.getInt(PhaseStatus);
                        
                        //承認の解析
                        phaseDto.taskReportApprovalDtoList = new ArrayList<TaskReportApprovalDto>();
                        // As with phases, the approval list exists even when the key is absent.
                        // One process with two phases, the first holding three approvals, gives
                        // taskDtoList size 1, phaseList size 2 and approval lists of sizes 3 and
                        // 0.
                        if(phaseDataJO.has(ApprovalList)){
                        	JSONArray approvalDataJA = phaseDataJO.getJSONArray(ApprovalList);
                        	for (int k = 0; k < approvalDataJA.length(); k++) {
                                JSONObject approvalDataJO = approvalDataJA.getJSONObject(k);
                                TaskReportApprovalDto approval = new TaskReportApprovalDto();
                                approval.approvalGroupId = approvalDataJO.getInt(ApprovalGroupId);
                                approval.approvalGroupName = approvalDataJO.getString(ApprovalGroupName);
                                approval.approvalName = approvalDataJO.getString(ApprovalName);
                                approval.approvalNo = approvalDataJO.getInt(ApprovalNo);
                                approval.comment = approvalDataJO.getString(Comment);
                                approval.sendbackPhaseNo = approvalDataJO.getInt(SendbackPhaseNo);
                                approval.signature = approvalDataJO.getString(Signature);
                                approval.status = approvalDataJO.getInt(Status);

                                // Appended in array order, so approval index k matches the JSON
                                // order.
                                phaseDto.taskReportApprovalDtoList.add(approval);
                        	}
                        }
                        //フェーズ追加
                        taskDto.phaseList.add(phaseDto);
            		}
            	}
            	//プロセス追加
            	taskDtoList.add(taskDto);
            }
        }
    }
}
