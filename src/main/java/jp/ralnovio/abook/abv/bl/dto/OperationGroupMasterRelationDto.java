/*
 * Pairs an operation group master id with an operation id.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * オペレーショングループの関係テーブル。<br>
 * このテーブルは、関連するグループを持つオペレーションを保存するために利用されます。
 */
public class OperationGroupMasterRelationDto extends AbstractDto {
    // Column values
    public Integer operationGroupMasterId;                          // オペレーションクラスマスタID
    public Long operationId;

    @Override
    public Object[] getInsertValues() {
        return new Object[] {
            operationGroupMasterId,
            operationId
        };
    }

    @Override
    public String[] getKeyValues() {
        // The key is the group id alone, so two relations with the same group but different
        // operations are equal under AbstractDto.equals.
        return new String[] {
                "" + operationGroupMasterId
        };
    }
}
