/*
 * Records one object-level usage log entry tied to a reading log, content, page and object, with
 * its action details, timing and position. The insert array begins with the log id, and the update
 * array carries the same sixteen other values with objectLogId moved to the end.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * オブジェクトログテーブル。<br>
 * このテーブルは、使用ログの3番目のレベルとして利用されます。
 */
public class ContentObjectLogDto extends AbstractDto {
    // Column values
    public int objectLogId;											// ログID (PK)
    public int readingLogId;										// 閲覧ログID(FK)
    public long contentId;											// コンテンツID(FK)
    public int pageNum;												// ページ番号(FK)
    public long objectId;											// オブジェクトID(FK)
    public long resourceId;											// リソースID
    public int mediaType;											// メディア種類(1:touchnotes)
    /**
     * actionType is the only boxed numeric column here, so it alone among the numbers can reach
     * the arrays as null.
     */
    public Integer actionType;										// dltype(6:HYPERLINK, 7:MOVIE, 8:SOUND, 9:TOUCHNOTES) - dlcompaniallowで値が確認できます。
    public String actionValue;										// アクションID

    /**
     * オブジェクト実行時間<br>
     * テッチノート：TN閲覧時間(秒) / ムービー・サウンド：開始から終了まで時間<br>
     * PDFの動画コンテンツ、サウンドコンテンツ、TNコンテンツはログを測定します。
     */
    public int actionTime;

    public Date actionDate;											// 作成時間
    public Date resumeDate;											// 更新時間

    //座標(PDFのみ),skconnectデータ座標
    public double locationX;											// 座標X
    public double locationY;											// 座標Y
    public int locationHeight;										// 画像の高さ
    public int locationWidth;										// 画像幅
    public String eventType;											// イベントタイプ

    @Override
    public Object[] getInsertValues() {
        // actionDate and resumeDate follow readingLogId here, earlier than their declaration;
        // anything reading the array by position relies on this order.
        return new Object[] {
            objectLogId,
            readingLogId,
            actionDate,
            resumeDate,
            contentId,
            pageNum,
            objectId,
            resourceId,
            mediaType,
            actionType,
            actionValue,
            actionTime,
            locationX,
            locationY,
            locationHeight,
            locationWidth,
            eventType
        };
    }

    @Override
    public Object[] getUpdateValues() {
        // Ends with objectLogId after all the other columns, so this array has seventeen elements,
        // like the insert array.
        return new Object[]{
            readingLogId,
            actionDate,
            resumeDate,
            contentId,
            pageNum,
            objectId,
            resourceId,
            mediaType,
            actionType,
            actionValue,
            actionTime,
            locationX,
            locationY,
            locationHeight,
            locationWidth,
            eventType,
            objectLogId
        };
    }

    @Override
    public String[] getKeyValues() {
        // The id is a primitive int, so an unset log id gives {"0"}.
        return new String[]{
                "" + objectLogId
        };
    }
}
