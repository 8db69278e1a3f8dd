/*
 * Converts an operation-data response into lastEditDate plus a TaskDto list, each task carrying
 * its own TaskReportDto list. The top-level operationLastEditDate is parsed in UTC. Then every
 * taskList entry is mapped, with optional keys copied only when present, and its taskReportList is
 * walked in an inner loop. Each report gets its task's taskKey so it stays tied to that task.
 * taskDtoList is a non-null list after parse, empty when taskList is absent.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.dto.TaskDto;
import jp.ralnovio.abook.abv.bl.dto.TaskReportDto;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * [bo]getOperationData API response
 */
public class OperationDataJSON extends AcmsCommonJSON {

    public static final String OperationLastEditDate = "operationLastEditDate";
    public static final String TaskList = "taskList";
    public static final String OperationId = "operationId";
    public static final String TaskId = "taskId";
    public static final String TaskKey = "taskKey";
    public static final String TaskCode = "taskCode";
    public static final String TaskStatus = "taskStatus";
    public static final String TaskHotspotInfo = "taskHotspotInfo";
    public static final String ProcessKey = "processKey";
    public static final String PhaseNo = "phaseNo";
    public static final String TaskName = "taskName";
    public static final String TaskReportList = "taskReportList";
    public static final String TaskReportLevel = "taskReportLevel";
    public static final String EnableReport = "enableReport";
    public static final String TaskReportInfoId = "taskReportInfoId";
    public static final String ReportStartDate = "reportStartDate";
    public static final String ReportEndDate = "reportEndDate";
    public static final String Task = "task";
    public static final String TaskReportInfo = "taskReportInfo";
	public static final String TaskReportKey = "taskReportKey";
    public static final String TaskReportId  = "taskReportId";


    /**
     * 最終更新日時
     */
    public Date lastEditDate;

    /**
     * タスク情報
     */
    public List<TaskDto> taskDtoList;

    public OperationDataJSON(String jsonString) throws AcmsException {
        super(jsonString);
    }

    /**
     * operationLastEditDate is read without a presence check, in the UTC zone with pattern
     * yyyy-MM-dd HH:mm:ss; operationId, taskId and taskKey are likewise required in every task
     * entry.
     */
    @Override
    protected void parse(JSONObject mainJsonObj) {
        // operationLastEditDate not null。
        lastEditDate = DateTimeUtil.toDate(mainJsonObj.getString(OperationLastEditDate),"UTC","yyyy-MM-dd HH:mm:ss");

        // Created before the has check so callers get an empty list, not null, when taskList is
        // missing.
        taskDtoList = new ArrayList<>();
        if (mainJsonObj.has(TaskList)) {
            JSONArray taskArray = mainJsonObj.getJSONArray(TaskList);
            for (int i = 0; i < taskArray.length(); i++) {
                JSONObject taskJson = taskArray.getJSONObject(i);
                TaskDto taskDto = new TaskDto();
                taskDto.operationId = taskJson.getLong(OperationId);
                taskDto.taskId = taskJson.getLong(TaskId);
                taskDto.taskKey = taskJson.getString(TaskKey);
                if(taskJson.has(TaskCode)){
                    taskDto.taskCode = taskJson.getString(TaskCode);
                }
                if(taskJson.has(TaskStatus)){
                    taskDto.taskStatus = taskJson.getInt(TaskStatus);
                }
                // An empty-string value means no hotspot; any other value must be a JSON object
                // and is stored as its serialized text.
                if(taskJson.has(TaskHotspotInfo)&&taskJson.get(TaskHotspotInfo).equals("")==false){
                    taskDto.taskHotSpotInfo =  taskJson.getJSONObject(TaskHotspotInfo).toString();
                }
                if(taskJson.has(TaskStatus)){
                    taskDto.taskStatus =  taskJson.getInt(TaskStatus);
                }
                if(taskJson.has(ProcessKey)) {
                    taskDto.processKey = taskJson.getString(ProcessKey);
                }
                if(taskJson.has(PhaseNo)) {
                    taskDto.phaseNo = taskJson.getInt(PhaseNo);
                }
                if(taskJson.has(TaskName)) {
                    taskDto.taskName = taskJson.getString(TaskName);
                }

                // taskReportList is read without a has check, so every task entry must carry it,
                // even as an empty array.
                JSONArray taskReportListArray = taskJson.getJSONArray(TaskReportList);
                taskDto.taskReportDtoList = new ArrayList<>();
                TaskReportDto taskReportDto;
                JSONObject taskReportJson;
                for(int j = 0;j<taskReportListArray.length();j++){
                    taskReportDto = new TaskReportDto();
                    taskReportJson = taskReportListArray.getJSONObject(j);

                    // Copying the parent task key onto each report keeps the link to its task when
                    // the report is handled apart from TaskDto.
                    taskReportDto.taskKey = taskDto.taskKey;
                    taskReportDto.taskReportLevel = taskReportJson.getInt(TaskReportLevel);
                    if(taskReportJson.has(EnableReport)) {
                        taskReportDto.enableReport = taskReportJson.getInt(EnableReport);
                    }
                    if(taskJson.has(TaskReportId))
                    {
                        taskReportDto.taskReportId = taskJson.getInt(TaskReportId);
                    }
                    if(taskReportJson.has(TaskReportInfoId)) {
                        taskReportDto.taskReportInfoId = taskReportJson.getInt(TaskReportInfoId);
                    }
                    if(taskReportJson.has(ReportStartDate))
                    {
                        // Report start and end dates use the two-argument toDate, without the UTC
                        // zone passed for lastEditDate.
                        taskReportDto.reportStartDate = DateTimeUtil.toDate(taskReportJson.getString(ReportStartDate),"yyyy-MM-dd HH:mm:ss");
                    }
                    if(taskReportJson.has(ReportEndDate))
                    {
                        taskReportDto.reportEndDate = DateTimeUtil.toDate(taskReportJson.getString(ReportEndDate),"yyyy-MM-dd HH:mm:ss");
                    }
					if(taskReportJson.has(TaskReportKey)) {
                        // The taskReportKey value is stored in attachedFileName.
                        taskReportDto.attachedFileName = taskReportJson.getString(TaskReportKey);
                    }
                    if(taskReportJson.has(TaskReportInfo)) {

                        // jsonData is a string in every case: a string is kept as is, an object is
                        // serialized, any other type such as a number becomes "", and a missing
                        // key also gives "".
                        Object obj = taskReportJson.get(TaskReportInfo);
                        if(obj instanceof String){
                            taskReportDto.jsonData = (String) obj;
                        }else if(obj instanceof JSONObject){
                            taskReportDto.jsonData = (obj.toString());
                        }else{
                            taskReportDto.jsonData = ("");
                        }

                    } else {
                        taskReportDto.jsonData = "";
                    }
                    taskDto.taskReportDtoList.add(taskReportDto);
                }

                taskDtoList.add(taskDto);
            }
        }
    }

}
