/*
 * Captures one page-level viewing log row under a content reading log, with its status, start,
 * resume and end times and its viewing duration. The insert array leads with pageReadingLogId, and
 * the update array repeats the other eight columns and appends that id.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * ページ閲覧ログテーブル<br>
 * このテーブルは、使用ログの2番目のレベルとして利用されます。
 */
public class ContentPageReadingLogDto extends AbstractDto {
    // Column values
    public int pageReadingLogId;									// ログID (PK)
    public int readingLogId;										// 閲覧ログID (FK)
    public long contentId;											// コンテンツID (FK)
    public int pageNum;												// ページ番号(同じコンテンツ内で加算される値)
    /**
     * ページ閲覧中に状態変化(nlog.statusと同一).<br>
     * nlog_status_beforeは使用しない.<br>
     * 0が閲覧中,2は一時中断(Sleep)<br>
     *
     * 1,3,4は閲覧中状態が終了以外の状態なのでnpagelogには記録しない.<br>
     * コンテンツ状態変化ログ(nlog)のstatusで確認すればよいため.<br>
     * 5:close
     */
            public int status;

    // Date values
    public Date startDate;											// コンテンツの開始時間
    public Date resumeDate;											// コンテンツ再開時間
    public Date endDate;											// コンテンツ終了時間

    /**
     * Passed through unchanged, as the last column before the key in the update array.
     */
    public int duration;											// ページ閲覧時間

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            pageReadingLogId,
            readingLogId,
            contentId,
            pageNum,
            status,
            startDate,
            resumeDate,
            endDate,
            duration
        };
    }

    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
            readingLogId,
            contentId,
            pageNum,
            status,
            startDate,
            resumeDate,
            endDate,
            duration,
            pageReadingLogId
        };
    }

    @Override
    public String[] getKeyValues() {
        // The id is a primitive int, so an unset id gives {"0"}.
        return new String[]{
                "" + pageReadingLogId
        };
    }
}
