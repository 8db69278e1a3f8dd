package jp.ralnovio.abook.abv.bl.dto;

/**
 * TABLE : TASK_REPORT_APPROVAL 報告書データの承認情報
 */
public class TaskReportApprovalDto extends AbstractDto {
    // PROPERTY : PROCESS_KEY 処理キー
    public String  processKey;
    // PROPERTY : PHASE_NO フェイズNO
    public Integer phaseNo;
    // PROPERTY : APPROVAL_GROUP_ID 承認グループID
    public Integer approvalGroupId;
    // PROPERTY : APPROVAL_GROUP_NAME
    public String  approvalGroupName;
    // PROPERTY : APPROVAL_NAME
    public String  approvalName;
    // PROPERTY : APPROVAL_NO
    public Integer approvalNo;
    // PROPERTY : COMMENT
    public String  comment;
    // PROPERTY : SENDBACK_PHASE_NO
    public Integer sendbackPhaseNo;
    // PROPERTY : SIGNATURE
    public String  signature;
    // PROPERTY : STATUS
    public Integer status;

    @Override
    public Object[] getInsertValues() {
        // Column order here must match the insert statement's placeholders one for one.
        return new Object[] {processKey,phaseNo,approvalGroupId,approvalGroupName,approvalName,approvalNo,comment,sendbackPhaseNo,signature,status};
    }

    @Override
    public Object[] getUpdateValues() {
        // The first eight values are the SET columns; the last three (processKey, phaseNo,
        // approvalNo) bind the WHERE clause, so approvalNo is passed twice.
        return new Object[] {approvalGroupId,approvalGroupName,approvalName,approvalNo,comment,sendbackPhaseNo,signature,status,processKey,phaseNo,approvalNo};
    }

    @Override
    public String[] getKeyValues() {
        // The key is only processKey and phaseNo, not approvalNo, though updates also match on
        // approvalNo.
        return new String[] {processKey + "" , phaseNo + ""};
    }
}
