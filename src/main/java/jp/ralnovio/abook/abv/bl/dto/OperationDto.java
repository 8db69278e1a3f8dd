/*
 * Models one operation: its settings, routine reporting options, dates and permissions, plus child
 * lists of tasks, worker groups, contents, group relations and push messages that no value array
 * carries. The insert and update arrays hold the same nineteen non-key columns, with operationId
 * first in the insert array and last in the update array. equalsLastEdit compares both the id and
 * the last edit date, a stricter test than the key-only equals inherited from AbstractDto.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;
import java.util.List;

/**
 * オペレーションテーブル。<br>
 * このテーブルは、オペレーションを保存するために利用されます。
 */
public class OperationDto extends AbstractDto {
    // Primary key
    public Long operationId;										// オペレーションID(主キー)
    /**
     * contentId is in neither value array, so setting it does not change what those arrays carry.
     */
    public Long contentId;                                          // 作業のメインコンテンツID(r_operation_contentから取得)

    // Column values
    public String operationName;									// オペレーション名
    public String operationDescriptions;							// オペレーションの説明
    public int operationType;										// オペレーションの種類
                                                                    // 1:一般オペ 2:ルーチンオペ
    public int reportType;                                          // 通報タイプ (1:FreeLine, 2:STW, 3:PHOTO, 4:REPORT)
    public Date lastEditDate;										// 当日編集データ
    public boolean contentCreatingFlg;								// コンテンツ作成権限
    public boolean editLockFlg;										// 編集ロック
    public boolean needSyncFlg;										// 同期必要
    public int reportCycle;                                         // ルーチンの場合、報告周期
    /**
     * reportCount is also left out of both arrays, while reportCycle is included.
     */
    public int reportCount;                                         // ルーチンの場合、報告数
    public String reportPeriod;                                     // ルーチンの場合、報告周期設定
    public int enableReportUpdate;                                  // ルーチンの場合、報告更新可能
    public int enableReportHistory;                                 // ルーチンの場合、報告履歴閲覧可能
    public int enableReportEdit;                                    // ルーチンの場合、報告編集可能
    public int enableAddReport;                                     // ルーチンの場合、報告追加可能
    public int quickReport;                                         // クイック通報設定
    public String permitCode;                                       // 許可コード
    public int permitCodeRequiredFlg;                               // 許可コード要否
    public int displayPermissionFlg;                                // 表示権限

    // Date values
    public Date operationStartDate;									// オペレーション開始日付
    public Date operationEndDate;									// オペレーション終了日付
    /**
     * operationOpenDate is not carried by the value arrays either.
     */
    public Date operationOpenDate;                                  // Open Date OPERATION WEBサイトのオペ期間外のオペレーション完了案内用日付

    // no column values
    public List<TaskWorkerGroupDto> taskWorkerGroupDtoList;
    public List<TaskDto> taskDtoList;
    public List<OperationContentDto> operationContentDtoList;
    public List<OperationGroupMasterRelationDto> operationGroupMasterRelationDtoList;
    public List<PushMessageDto> pushMessageList;

    @Override
    public Object[] getInsertValues() {
        // The primitive int and boolean fields are autoboxed here, so only the object-typed fields
        // can appear as null.
        return new Object[]{
            operationId,
            operationName,
            operationDescriptions,
            operationStartDate,
            operationEndDate,
            operationType,
            reportType,
            lastEditDate,
            contentCreatingFlg,
            editLockFlg,
            needSyncFlg,
            reportCycle,
            enableReportUpdate,
            enableReportHistory,
            enableReportEdit,
            enableAddReport,
            quickReport,
            permitCode,
            permitCodeRequiredFlg,
            displayPermissionFlg
        };
    }

    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
                operationName,
                operationDescriptions,
                operationStartDate,
                operationEndDate,
                operationType,
                reportType,
                lastEditDate,
                contentCreatingFlg,
                editLockFlg,
                needSyncFlg,
                reportCycle,
                enableReportUpdate,
                enableReportHistory,
                enableReportEdit,
                enableAddReport,
                quickReport,
                permitCode,
                permitCodeRequiredFlg,
                displayPermissionFlg,
                operationId
        };
    }

    /**
     * operationId is a Long, so an unset id yields {"null"}.
     */
    @Override
    public String[] getKeyValues() {
        return new String[] {
                "" + operationId
        };
    }

    /**
     * Compare data by operation id and last edit date
     * @param dto of OperationDto
     * @return data is same or not
     */
	public boolean equalsLastEdit(OperationDto dto) {
		// A null argument returns false before any field is read.
		if ( dto == null ) {
			return false;
		}

		// Calls equals on this object's operationId and lastEditDate, so both must be non-null;
		// null values on the argument just give false. For example, id 5 with the same date on
		// both sides returns true, and id 5 with different edit dates returns false.
		if ( operationId.equals(dto.operationId) && lastEditDate.equals(dto.lastEditDate) ) {
			return true;
		}

		return false;
	}
}
