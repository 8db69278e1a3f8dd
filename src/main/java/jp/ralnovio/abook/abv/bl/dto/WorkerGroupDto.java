/*
 * Holds a group ID and name with positional arrays for insert, update and key; a null groupId
 * becomes the key string "null".
 */
package jp.ralnovio.abook.abv.bl.dto;

public class WorkerGroupDto extends AbstractDto {

    public Integer groupId;

    public String groupName;

    @Override
    public Object[] getInsertValues() {
        return new Object[] {groupId,groupName};
    }

    @Override
    public Object[] getUpdateValues() {
        return new Object[] {groupName,groupId};
    }

    @Override
    public String[] getKeyValues() {
        return new String[] {groupId + ""};
    }
}
