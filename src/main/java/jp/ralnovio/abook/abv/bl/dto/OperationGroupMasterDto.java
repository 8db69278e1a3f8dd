/*
 * Stores one operation group in a tree (name, parent id and depth from the root), keyed by its id.
 * treePath and operationCount are kept only in memory, outside both value arrays.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * グループのオペレーションマスターテーブル。<br>
 * このテーブルは、グループ名とレベルを保存するために利用されます。
 */
public class OperationGroupMasterDto extends AbstractDto {
    // Column values
    public int operationGroupMasterId;								// オペレーショングループマスターID(主キー)
    public String operationGroupMasterName;							// グループ名
    public int parentOperationGroupMasterId;						// 親オペレーショングループマスターID
    public int operationGroupMasterLevel;							// ルートからの距離

    public String treePath;

    // no column values
    public int operationCount = 0;

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            operationGroupMasterId,
            operationGroupMasterName,
            parentOperationGroupMasterId,
            operationGroupMasterLevel
        };
    }

    /**
     * The name, parent and level are updated, with the group id appended last.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
                operationGroupMasterName,
                parentOperationGroupMasterId,
                operationGroupMasterLevel,
                operationGroupMasterId
        };
    }

    @Override
    public String[] getKeyValues() {
        // Example: group 4 gives {"4"}.
        return new String[] {
                "" + operationGroupMasterId
        };
    }
}
