/*
 * Stores one routine task log entry, identified by operation, page, task key, task code and PDF
 * coordinates. seqId, the process fields, the dates and isFinished are not in any value array.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * ルーティンタスク用ペーパーログテーブル。<br>
 * このテーブルは、作成されたログを保存するために利用されます。
 */
public class OperationTaskDto extends AbstractDto {
    // Column values
    public long operationId;                                    // オペレーションID(主キー)
    public int pageNum;                                         // ページ番号(主キー)
    public String taskKey;                                      // テスクキー(主キー)
    public String taskCode;                                     // タスクコード(主キー)
    /**
     * pdfX and pdfY are floats and also part of the key, so equality depends on their exact text
     * form.
     */
    public float pdfX;                                             // X座標(主キー)
    public float pdfY;                                             // Y座標(主キー)
    public int seqId;                                           // テスクキーの順番
    public String processKey;                                   // 同じ処理のキー
    public int processStatus;                                   // 同じ処理のステータス (0: Online, 1 : Offline)
    public Date insertDate;                                     // タスク作成日付
    public Date updateDate;                                     // タスク更新日付
    public boolean isFinished;                                  // 完了有無(完了された処理するには利用されない値) (0:完了されていない、1:完了された)

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
                operationId,
                pageNum,
                taskKey,
                taskCode,
                pdfX,
                pdfY
        };
    }

    @Override
    public Object[] getUpdateValues() {
        // Holds the same six values, in the same order, as the insert array, and every one of them
        // is a key part.
        return new Object[]{
                operationId,
                pageNum,
                taskKey,
                taskCode,
                pdfX,
                pdfY
        };
    }

    @Override
    public String[] getKeyValues() {
        // Six-part key: operation 9, page 2, key "A", code "B", x 12.5 and y 30.0 give
        // {"9","2","A","B","12.5","30.0"}, and a null taskKey becomes "null".
        return new String[]{
                ""+operationId,
                ""+pageNum,
                ""+taskKey,
                ""+taskCode,
                ""+pdfX,
                ""+pdfY
        };
    }
}
