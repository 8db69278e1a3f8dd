/*
 * Holds a task worker group row keyed by operation ID, with insert values and a key array;
 * groupName and groupList appear in neither array.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.List;

/** TABLE : TASK_WORKER_GROUP */
public class TaskWorkerGroupDto extends AbstractDto {


    // PROPERTY : OPERTION_ID
    public long operationId;
    // PROPERTY : TASK_REPORT_LEVEL
    public int taskReportLevel;
    // PROPERTY : GROUP_ID
    public int groupId;

    public String groupName;

    public List<Integer> groupList;

    /**
     * The level comes before operationId in this order.
     */
    @Override
    public Object[] getInsertValues() {
        return new Object[]{taskReportLevel, operationId, groupId};
    }

    @Override
    public String[] getKeyValues() {
        return new String[]{operationId + ""};
    }

}
