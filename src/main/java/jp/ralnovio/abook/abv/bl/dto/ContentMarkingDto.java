/*
 * Represents one PDF page marking, keyed by content id and page number together.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * PDFのマーキングテーブル。<br>
 * このテーブルは、PDFマーキングを保存するために利用されます。
 */
public class ContentMarkingDto extends AbstractDto {
    // Column values
    public long contentId;											// コンテンツID (主キー)
    public int pageNum;												// マーキングのページ番号(主キー)
    public String markingId;										// マーキングのID(SVG用DB)
    public String fileName;											// 更新可能なマーキングイメージのファイル名(マーキングイメージキャッシュ)
    public Date insertDate;											// マーキングの作成日付
    public Date updateDate;											// マーキングの更新日付

    // no column values
    public String insertDateStr;
    /**
     * The two string dates are left out of every value array; only the Date fields are passed on.
     */
    public String updateDateStr;

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            contentId,
            pageNum,
            markingId,
            fileName,
            insertDate,
            updateDate
        };
    }

    /**
     * Only markingId, fileName and updateDate are carried before the key; insertDate is absent
     * from this array.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
            markingId,
            fileName,
            updateDate,
            contentId,
            pageNum
        };
    }

    @Override
    public String[] getKeyValues() {
        // Two-element key: content 42, page 1 gives {"42","1"}, and AbstractDto.equals needs both
        // elements to match.
        return new String[]{
                "" + contentId,
                "" + pageNum};
    }
}
