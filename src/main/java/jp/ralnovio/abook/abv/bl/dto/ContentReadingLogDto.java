/*
 * Represents the top-level content reading log row: the content, its state and viewing mode, the
 * status start, resume and end times, the duration and optional coordinates. It is keyed by
 * readingLogId.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * コンテンツ閲覧ログテーブル<br>
 * このテーブルは、使用ログの最初のレベルとして利用されます。
 *
 */
public class ContentReadingLogDto extends AbstractDto {
    // Column values
    public int readingLogId;                                // コンテンツ閲覧ログID(主キー)
    public long contentId;                                  // コンテンツID
    public int status;                                      // コンテンツ状態(1:online, 2:download, 3:open, 4:resume, 5:close, 6:sleep, 7:update, 8:preview)
    public int mode;                                        // コンテンツ閲覧モード(0:Launcher, 1:Local, 2:Operation, 3:Offset)

    // Date values
    public Date startDate;                                  // ステータス開始時間(サーバーから渡す)
    public Date resumeDate;                                 // 再開時間(スリープ状態の場合、再開後loginIDでinsertDateに書き込む)
    public Date endDate;                                    // コンテンツ終了時間(サーバーから渡す)

    public int duration;                                    // ステータス維持時間(秒)
    /**
     * latitude and longitude are Double, so they may be null and then reach both arrays as null.
     */
    public Double latitude;                                 // 緯度
    public Double longitude;                                // 経度

    @Override
    public Object[] getInsertValues() {
        // mode comes last in the insert array, although it is declared right after status.
        return new Object[]{
            readingLogId,
            contentId,
            status,
            startDate,
            resumeDate,
            endDate,
            duration,
            latitude,
            longitude,
            mode
        };
    }

    @Override
    public Object[] getUpdateValues() {
        // Same values with readingLogId moved to the end, so id 12 becomes the tenth element.
        return new Object[]{
            contentId,
            status,
            startDate,
            resumeDate,
            endDate,
            duration,
            latitude,
            longitude,
            mode,
            readingLogId
        };
    }

    @Override
    public String[] getKeyValues() {
        // Key example: id 12 gives {"12"}.
        return new String[]{
                "" + readingLogId
        };
    }
}
