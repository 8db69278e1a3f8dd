/*
 * Holds one PDF memo placed at a page coordinate; its four-part key is content id, page and the X
 * and Y position. viewX, viewY and the string dates are not in any value array.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * PDFページメモテーブル。<br>
 * このテーブルは、PDFメモを保存するために利用されます。
 */
public class ContentMemoDto extends AbstractDto {
    // Column values
    public long contentId;											// コンテンツID (主キー)
    public int pageNum;												// ページ番号 (主キー)
    public int axisX;												// メモ位置座標X (主キー)
    public int axisY;												// メモ座標位置Y (主キー)
    public String memo;												// メモヌヨウ
    public String memoId;											// メモID
    public boolean copyFlg;											// メモコピーフラグ
    public boolean delFlg;											// メモ削除フラグ

    // Date values
    public Date insertDate;											// メモ作成日時
    public Date updateDate;											// メモ更新日時

    // no column values
    public int viewX;                                               // メモ位置座標X (メモの位置が-ある可能性を処理するために利用されます。)
    public int viewY;                                               // メモ位置座標Y (メモの位置が-ある可能性を処理するために利用されます。)
    public String insertDateStr;
    public String updateDateStr;

    @Override
    public Object[] getInsertValues() {
        // memoId comes second, directly after contentId, which differs from the declaration order.
        return new Object[]{
            contentId,
            memoId,
            pageNum,
            memo,
            axisX,
            axisY,
            copyFlg,
            delFlg,
            insertDate,
            updateDate
        };
    }

    @Override
    public Object[] getUpdateValues() {
        // The four key parts follow the editable memo text, the two flags and the update date.
        return new Object[]{
            memo,
            copyFlg,
            delFlg,
            updateDate,
            contentId,
            pageNum,
            axisX,
            axisY
        };
    }

    @Override
    public String[] getKeyValues() {
        // Example: content 10, page 3 at (-5, 20) gives {"10","3","-5","20"}. With four keys,
        // AbstractDto.compareTo ranks this above any single-key DTO whatever the values.
        return new String[]{
                "" + contentId,
                "" + pageNum,
                "" + axisX,
                "" + axisY
        };
    }
}
