/*
 * Holds one TASK_REPORT_ITEM value for a task and item key, with positional arrays for insert and
 * update; the key array uses the task key alone.
 */
package jp.ralnovio.abook.abv.bl.dto;

/** TABLE : TASK_REPORT_ITEM */
public class TaskReportItemsDto extends AbstractDto {

    // PROPERTY : TASK_KEY
    public String taskKey;

    // PROPERTY : ITEM_KEY
    public String itemKey;

    // PROPERTY : INPUT_VALUE
    public String inputValue;

    // PROPERTY : TASK_REPORT_LEVEL
    public int taskReportLevel;

    // PROPERTY : PHASE_NO
    public Integer phaseNo;

    @Override
    public String[] getKeyValues() {
        return new String[] {taskKey + ""};
    }

    @Override
    public Object[] getInsertValues() {
        return new Object[] {taskKey, taskReportLevel, itemKey, inputValue};
    }

    /**
     * Input value and level come first, then item key and task key; phaseNo is in neither array.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[] {inputValue, taskReportLevel, itemKey, taskKey};
    }
}
