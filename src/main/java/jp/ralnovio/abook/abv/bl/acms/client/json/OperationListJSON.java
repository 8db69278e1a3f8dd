/*
 * Builds one OperationDto per operationList entry of an operation-list response, together with its
 * child lists: linked contents, push messages, worker groups per report level and group-master
 * relations. The content, worker-group and group-master lists are created up front, so later adds
 * never meet null; pushMessageList is created only when that array is returned. Required keys are
 * read directly, optional flags fall back to 0 and permitCode to an empty string, and optional
 * dates and counters are set only when present. operationList is non-null after parse, empty if
 * the key is absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.dto.OperationContentDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterRelationDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.TaskWorkerGroupDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * [bo]getOperationList API response
 */
public class OperationListJSON extends AcmsCommonJSON {

    public static final String OperationList = "operationList";
    public static final String OperationId = "operationId";
    public static final String OperationType = "operationType";
    public static final String OperationName = "operationName";
    public static final String OperationLastEditDate = "operationLastEditDate";
    public static final String OperationDescriptions = "operationDescriptions";
    public static final String OperationStartDate = "operationStartDate";
    public static final String OperationEndDate = "operationEndDate";
    public static final String ReportType = "reportType";
    public static final String WorkingGroupList = "workingGroupList";
    public static final String OperationGroupMasterIdList = "operationGroupMasterIdList";
    public static final String GroupList = "groupList";
    public static final String GroupId = "groupId";
    public static final String ReportCycle = "reportCycle";
    public static final String ReportLevel = "reportLevel";
    public static final String EnableReportUpdate = "enableReportUpdate";
    public static final String EnableReportEdit = "enableReportEdit";
    public static final String EnableAddReport = "enableAddReport";
    public static final String EnableReportHistory = "enableReportHistory";
    public static final String ContentId = "contentId";
    public static final String RelatedContentList = "relatedContentList";
    public static final String PushMessageList = "pushMessageList";
    public static final String PushMessageId = "pushMessageId";
    public static final String PushSendDate = "pushSendDate";
    public static final String PushMessage = "pushMessage";
    public static final String PushSendLoginId = "pushSendLoginId";
    public static final String QuickReport = "quickReport";
    public static final String PermitCode = "permitCode";
    public static final String PermitCodeRequiredFlg = "permitCodeRequiredFlg";
    public static final String DisplayPermissionFlg = "displayPermissionFlg";

    /**
     * オペレーション情報
     */
    public List<OperationDto> operationList;

    public OperationListJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject mainJsonObj){

        // Created before the presence check, so an absent operationList key yields an empty list.
        operationList = new ArrayList<>();

        if (mainJsonObj.has(OperationList)) {
            JSONArray workflowArray = mainJsonObj.getJSONArray(OperationList);
            JSONObject workflowJson;
            OperationDto operationDtoDto;

             for (int i = 0; i < workflowArray.length(); i++) {
                workflowJson = workflowArray.getJSONObject(i);
                operationDtoDto = new OperationDto();
                operationDtoDto.operationContentDtoList = new ArrayList<>();
                operationDtoDto.taskWorkerGroupDtoList = new ArrayList<>();
                operationDtoDto.operationGroupMasterRelationDtoList = new ArrayList<>();

                // operationId is read first because every child DTO built below copies it to point
                // back at this operation.
                operationDtoDto.operationId = workflowJson.getLong(OperationId);
                operationDtoDto.operationType = workflowJson.getInt(OperationType);
                operationDtoDto.operationName = workflowJson.getString(OperationName);
                operationDtoDto.operationDescriptions = workflowJson.getString(OperationDescriptions);
                // Start and end dates are date-only values parsed in UTC; lastEditDate below uses
                // the same zone but includes a time part.
                operationDtoDto.operationStartDate = DateTimeUtil.toDate(workflowJson.getString(OperationStartDate),"UTC","yyyy-MM-dd");
                operationDtoDto.operationEndDate  = DateTimeUtil.toDate(workflowJson.getString(OperationEndDate),"UTC","yyyy-MM-dd");

                operationDtoDto.reportType = workflowJson.getInt(ReportType);
                operationDtoDto.enableReportHistory = workflowJson.getInt(EnableReportHistory);
                // A missing flag is treated as 0, so e.g. an entry without enableAddReport gets
                // enableAddReport 0 instead of failing on a missing key.
                operationDtoDto.enableReportEdit = workflowJson.has(EnableReportEdit)?workflowJson.getInt(EnableReportEdit):0;
                operationDtoDto.enableAddReport = workflowJson.has(EnableAddReport)?workflowJson.getInt(EnableAddReport):0;
                operationDtoDto.quickReport = workflowJson.has(QuickReport)?workflowJson.getInt(QuickReport):0;

                operationDtoDto.permitCode = workflowJson.has(PermitCode)?workflowJson.getString(PermitCode):"";
                operationDtoDto.permitCodeRequiredFlg = workflowJson.has(PermitCodeRequiredFlg)?workflowJson.getInt(PermitCodeRequiredFlg):0;
                operationDtoDto.displayPermissionFlg = workflowJson.has(DisplayPermissionFlg)?workflowJson.getInt(DisplayPermissionFlg):0;

                 // lastEditDate, reportCycle and enableReportUpdate keep their DTO defaults when
                 // their keys are absent.
                 if(workflowJson.has(OperationLastEditDate)) {
                     operationDtoDto.lastEditDate = DateTimeUtil.toDate(workflowJson.getString(OperationLastEditDate),"UTC", "yyyy-MM-dd HH:mm:ss");
                 }

                 if(workflowJson.has(ReportCycle)){
                    operationDtoDto.reportCycle = workflowJson.getInt(ReportCycle);
                }
                if(workflowJson.has(EnableReportUpdate)) {
                    operationDtoDto.enableReportUpdate = workflowJson.getInt(EnableReportUpdate);
                }
                // The main content, when present, goes first with operationContentFlg true, and
                // related contents follow with false. E.g. contentId 10 plus relatedContentList
                // [{contentId:11},{contentId:12}] gives [10/true, 11/false, 12/false].
                if(workflowJson.has(ContentId)){
                    OperationContentDto operationContentDto = new OperationContentDto();
                    operationContentDto.operationId = operationDtoDto.operationId;
                    operationContentDto.contentId = workflowJson.getLong(ContentId);
                    operationContentDto.operationContentFlg = true;
                    operationDtoDto.operationContentDtoList.add(operationContentDto);
                }
                // relatedContentList entries are objects each holding a contentId, read as int
                // here, while the main contentId is read as long.
                JSONArray contentIdListArray = workflowJson.getJSONArray(RelatedContentList);
                if(contentIdListArray!=null) {

                    for (int j = 0; j < contentIdListArray.length(); j++) {
                        OperationContentDto operationContentDto = new OperationContentDto();
                        operationContentDto.operationId = operationDtoDto.operationId;
                        operationContentDto.contentId = contentIdListArray.getJSONObject(j).getInt(ContentId);
                        operationContentDto.operationContentFlg = false;
                        operationDtoDto.operationContentDtoList.add(operationContentDto);
                    }
                }

                // Push messages start unread (readingFlg false); an empty object stops the loop
                // and drops any later entries.
                JSONArray pushMessageListArray = workflowJson.getJSONArray(PushMessageList);
                if (pushMessageListArray != null) {

                    operationDtoDto.pushMessageList = new ArrayList<>();
                    for (int j = 0; j < pushMessageListArray.length(); j++) {
                        if (pushMessageListArray.getJSONObject(j).length() == 0) {
                            break;
                        }

                        PushMessageDto pushMessageDto = new PushMessageDto();

                        pushMessageDto.pushMessageId = pushMessageListArray.getJSONObject(j).getLong(PushMessageId);
                        pushMessageDto.operationId = operationDtoDto.operationId;
                        pushMessageDto.pushSendLoginId = pushMessageListArray.getJSONObject(j).getString(PushSendLoginId);
                        // pushSendDate is parsed with the two-argument toDate, without the UTC
                        // zone used for the operation dates.
                        pushMessageDto.pushSendDate = DateTimeUtil.toDate(pushMessageListArray.getJSONObject(j).getString(PushSendDate), "yyyy-MM-dd HH:mm:ss");
                        pushMessageDto.pushMessage = pushMessageListArray.getJSONObject(j).getString(PushMessage);
                        pushMessageDto.readingFlg = false;
                        operationDtoDto.pushMessageList.add(pushMessageDto);
                    }
                }

                // Each worker group pairs a report level with its group ids, e.g. {reportLevel:1,
                // groupList:[{groupId:3},{groupId:4}]} gives taskReportLevel 1 and groupList [3,
                // 4]; an empty object ends the loop.
                if(workflowJson.has(WorkingGroupList)) {
                JSONArray taskWorkArray = workflowJson.getJSONArray(WorkingGroupList);
                    for(int j=0;j<taskWorkArray.length();j++) {

                        if (taskWorkArray.getJSONObject(j).length() == 0) {
                            break;
                        }
                        TaskWorkerGroupDto taskWorkerGroupDto = new TaskWorkerGroupDto();
                        taskWorkerGroupDto.taskReportLevel = taskWorkArray.getJSONObject(j).getInt(ReportLevel);
                        taskWorkerGroupDto.groupList = new ArrayList<>();
                        JSONArray taskArray = taskWorkArray.getJSONObject(j).getJSONArray(GroupList);

                        for(int k=0;k<taskArray.length();k++){
                            taskWorkerGroupDto.groupList.add(taskArray.getJSONObject(k).getInt(GroupId));
                        }
                        operationDtoDto.taskWorkerGroupDtoList.add(taskWorkerGroupDto);
                    }
                }
                // This array holds bare integers, read with getInt(j), unlike the object lists
                // above; each id becomes one relation row for this operation.
                if(workflowJson.has(OperationGroupMasterIdList)){
                    JSONArray workflowIdListArray = workflowJson.getJSONArray(OperationGroupMasterIdList);
                    for(int j=0;j<workflowIdListArray.length();j++){
                        OperationGroupMasterRelationDto operationGroupMasterRelationDto = new OperationGroupMasterRelationDto();

                        operationGroupMasterRelationDto.operationId = operationDtoDto.operationId;
                        operationGroupMasterRelationDto.operationGroupMasterId = workflowIdListArray.getInt(j);

                        operationDtoDto.operationGroupMasterRelationDtoList.add(operationGroupMasterRelationDto);
                    }

                }

                 // Added only after all its child lists are filled, so each entry in operationList
                 // is fully built.
                 operationList.add(operationDtoDto);
            }
        }

    }
}
