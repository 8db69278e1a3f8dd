/*
 * Reads and writes content memos in t_content_memo, and produces MydataDto lists for a combined
 * "my data" view of memos and their contents. Updates, deletes and moves find a memo by its
 * position (content_id, page_num, axis_x, axis_y). restoreMemo first looks a memo up by memo_id
 * and falls back to that position. copy_flg acts as a clipboard mark: setCopiedMemo clears every
 * flag and then rewrites one memo inside a transaction, and getCopiedMemo reads back a flagged
 * row. MyData rows are built by convertToMyData through a private query helper instead of the
 * generic DTO path.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.ContentSortingType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.SortDirection;
import jp.ralnovio.abook.abv.bl.dto.ContentMemoDto;
import jp.ralnovio.abook.abv.bl.dto.MydataDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ContentMemoDao extends AbstractDao
{
    /**
     * Log tag used by the verbose SQL logging below.
     */
    private static final String TAG = "ContentMemoDao";

    ContentMemoDao()
    {
    }

    /**
     * Each column is read by name only when present. Both dates keep their raw string next to the
     * parsed Date, using the millisecond pattern with no zone.
     */
    @Override
    protected ContentMemoDto convert(Cursor cursor)
    {
        ContentMemoDto dto = new ContentMemoDto();

        {
            int index = cursor.getColumnIndex("content_id");
            if (index != -1)
                dto.contentId = cursor.getLong(index);
        }

        {
            int index = cursor.getColumnIndex("memo_id");
            if (index != -1)
                dto.memoId = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("page_num");
            if (index != -1)
                dto.pageNum = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("memo");
            if (index != -1)
                dto.memo = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("axis_x");
            if (index != -1)
                dto.axisX = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("axis_y");
            if (index != -1)
                dto.axisY = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("copy_flg");
            if (index != -1)
                dto.copyFlg = toBool(cursor.getInt(index));
        }

        {
            int index = cursor.getColumnIndex("del_flg");
            if (index != -1)
                dto.delFlg = toBool(cursor.getInt(index));
        }

        {
            int index = cursor.getColumnIndex("insert_date");
            if (index != -1) {
                dto.insertDateStr = cursor.getString(index);
                dto.insertDate = DateTimeUtil.toDate(dto.insertDateStr, "yyyy-MM-dd HH:mm:ss.SSS");
            }
        }

        {
            int index = cursor.getColumnIndex("update_date");
            if (index != -1) {
                dto.updateDateStr = cursor.getString(index);
                dto.updateDate = DateTimeUtil.toDate(dto.updateDateStr, "yyyy-MM-dd HH:mm:ss.SSS");
            }
        }

        return dto;
    }

    /**
     * Fills a MydataDto from the aliased columns that the MyData queries produce, such as content
     * for the memo text and the constant item. Here insert_date and reading_date are parsed as UTC
     * with second precision, not with the millisecond pattern used by convert.
     */
    protected MydataDto convertToMyData(Cursor cursor)
    {
        MydataDto dto = new MydataDto();

        {
            int index = cursor.getColumnIndex("content_id");
            if (index != -1)
                dto.contentId = cursor.getLong(index);
        }

        {
            int index = cursor.getColumnIndex("content_name");
            if (index != -1)
                dto.contentName = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("content");
            if (index != -1)
                dto.content = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("insert_date");
            if (index != -1) {
                dto.insertDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
            }
        }

        {
            int index = cursor.getColumnIndex("page_num");
            if (index != -1)
                dto.pageNum = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("item");
            if (index != -1)
                dto.item = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("favorite_flg");
            if (index != -1) {
                dto.favoriteFlg = toBool(cursor.getInt(index));
            }
        }

        {
            int index = cursor.getColumnIndex("memo_id");
            if (index != -1) {
                dto.memoId = cursor.getString(index);
            }
        }

        {
            int index = cursor.getColumnIndex("reading_count");
            if (index != -1) {
                dto.readingCount = cursor.getInt(index);
            }
        }

        {
            int index = cursor.getColumnIndex("reading_date");
            if (index != -1) {
                dto.readingDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
            }
        }

        return dto;
    }

    public List<ContentMemoDto> getMemoList(long contentId, int pageNum)
    {
        return rawQueryGetDtoList("select * from t_content_memo where content_id=? AND page_num=? order by page_num",
                new String[] {
                        contentId + "", pageNum + ""
                }, ContentMemoDto.class);
    }

    /**
     * Returns one memo whose copy_flg is 1. After setCopiedMemo, only rows at the given memo's
     * position can hold that flag.
     */
    public ContentMemoDto getCopiedMemo()
    {
        return rawQueryGetDto("select * from t_content_memo where copy_flg=1", null, ContentMemoDto.class);
    }

    public List<ContentMemoDto> getMemoList(long contentId)
    {
        return rawQueryGetDtoList("select * from t_content_memo where content_id=? order by page_num",
                new String[] {
                        contentId + ""
                }, ContentMemoDto.class);
    }

    public List<ContentMemoDto> getAllMemoList()
    {
        return rawQueryGetDtoList("select * from t_content_memo", null, ContentMemoDto.class);
    }

    /**
     * Resets copy_flg and del_flg on every memo row of every content, not just one content.
     */
    public void clearCopiedMemo()
    {
        final String updateSql = "update t_content_memo set copy_flg=0, del_flg=0";
        update(updateSql, null);
    }

    /**
     * Clearing and setting run in one transaction, so the old copy mark is not lost unless the new
     * one is written. An exception is caught and rolled back, not rethrown. The return value is
     * whatever updateMemo reported.
     */
    public boolean setCopiedMemo(ContentMemoDto dto)
    {
        beginTransaction();
        boolean result = false;
        try {
            clearCopiedMemo();

            result = updateMemo(dto);

            commit();
        } catch (Exception e) {
            rollback();
        }
        return result;
    }

    public void insertMemo(ContentMemoDto dto)
    {
        // getInsertValues must return ten values in this column order, ending with insert_date and
        // update_date.
        final String insertSql = "insert into t_content_memo (content_id, memo_id, page_num, memo, axis_x, axis_y, copy_flg, del_flg, insert_date, update_date) values (?,?,?,?,?,?,?,?,?,?)";
        insert(insertSql, dto.getInsertValues());
    }

    public void insertMemos(List<ContentMemoDto> dtoList)
    {
        final String insertSql = "insert into t_content_memo (content_id, memo_id, page_num, memo, axis_x, axis_y, copy_flg, del_flg, insert_date, update_date) values (?,?,?,?,?,?,?,?,?,?)";
        insert(insertSql, dtoList);
    }

    /**
     * memoId + "" turns a null memoId into the text "null", which then matches no real id.
     */
    public void deleteMemo(long contentId, int pageNum, String memoId)
    {
        delete("t_content_memo", "content_id=? and page_num=? and memo_id=?", new String[] {
                contentId + "", pageNum + "", memoId + ""
        });
    }

    /**
     * Deletes by position. getKeyValues must yield content_id, page_num, axis_x and axis_y in that
     * order.
     */
    public void deleteMemo(ContentMemoDto dto)
    {
        delete("t_content_memo", "content_id=? and page_num=? and axis_x=? and axis_y=?", dto.getKeyValues());
    }

    /**
     * Matches by position, not by memo_id. The four key values follow the four SET values in
     * getUpdateValues.
     */
    public boolean updateMemo(ContentMemoDto dto)
    {
        final String updateSql = "update t_content_memo set memo=?, copy_flg=?, del_flg=?, update_date=? where content_id=? and page_num=? and axis_x=? and axis_y=?";
        return update(updateSql, dto.getUpdateValues()) > 0;
    }

    /**
     * Moves the memo (matched by position) to another page of the same content.
     */
    public boolean moveMemo(ContentMemoDto dto, int pageNum)
    {
        // The old page comes from dto.pageNum and the new page from the argument. dto itself is
        // not changed, so it still holds the old page afterwards.
        final String updateSql = "update t_content_memo set page_num=? where content_id=? and page_num=? and axis_x=? and axis_y=?";
        return update(updateSql, new Object[] {pageNum, dto.contentId, dto.pageNum, dto.axisX, dto.axisY}) > 0;
    }

    /**
     * Merges an incoming memo. If a local memo has the same memo_id, it is overwritten only when
     * its updateDate is strictly earlier. For example, local 10:00 and incoming 10:05 updates,
     * while equal times keep the local memo. Because updateMemo matches by position, the overwrite
     * lands on the incoming memo's position. With no id match, the memo is inserted only if its
     * position is still free.
     */
    public void restoreMemo(ContentMemoDto dto)
    {
        ContentMemoDto localDto = rawQueryGetDto("select * from t_content_memo where memo_id = ?", new String[] {
                dto.memoId + ""
        }, ContentMemoDto.class);
        if (localDto != null) {
            if (localDto.updateDate.before(dto.updateDate)) {
                updateMemo(dto);
            }
        } else {
            // 同じ位置(contentId, pageNum, axisX, axisY)のメモがローカルに存在しない場合のみinsertする
            if (rawQueryGetInt("select Count(content_id) from t_content_memo where content_id=? and page_num=? and axis_x=? and axis_y=?", new String[] {
                    dto.contentId + "", dto.pageNum + "", dto.axisX + "", dto.axisY + ""
            }) == 0) {
                // The restored memo's insert date is taken from its update date, and this changes
                // the caller's DTO.
                dto.insertDate = dto.updateDate;
                insertMemo(dto);
            }
        }
    }

    /**
     * Lists memos joined with their contents for the MyData screen. Each row carries the memo text
     * as content and the literal 'memo' as item.
     */
    public List<MydataDto> getAllMyDataList(ContentSortingType sortingType, SortDirection direction, String[] mydataCategory)
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT * ")
                .append("      , memo AS content ")
                .append("      , 'memo' item ")
                .append(" FROM t_content_memo tcm ")
                .append(" INNER JOIN t_content tc")
                .append("     ON tcm.content_id = tc.content_id ");

        // The category filter is part of the JOIN's ON clause, with each category double-quoted
        // into the SQL text. "PDF" and '' are always appended; for example {"MOVIE"} gives IN
        // ("MOVIE","PDF",'').
        if (mydataCategory != null && mydataCategory.length > 0) {
            sql.append("    AND tc.content_type IN (");

            for (int i = 0; i < mydataCategory.length; i++) {
                sql.append("\"").append(mydataCategory[i]).append("\"");
                if (i != mydataCategory.length - 1) {
                    sql.append(",");
                }
            }
            sql.append(",\"PDF\",'') ");
        }

        // Each listed sorting type picks a t_content column. A null or unlisted type falls back to
        // delivery_start_date and forces DESC, overriding the direction argument.
        if (sortingType != null) {
            switch (sortingType) {
                case DeliveryStartDate:
                    sql.append("  ORDER BY tc.delivery_start_date ");
                    break;

                case DownloadDate:
                    sql.append("  ORDER BY tc.download_end_date ");
                    break;

                case ReadingDate:
                    sql.append("  ORDER BY tc.reading_date ");
                    break;

                case ReadingCount:
                    sql.append("  ORDER BY tc.reading_count ");
                    break;

                case ContentId:
                    sql.append("  ORDER BY tc.contract_content_id ");
                    break;

                case ContentName:
                    sql.append("  ORDER BY tc.content_name ");
                    break;

                case ContentNameKana:
                    sql.append("  ORDER BY tc.content_name_kana ");
                    break;

                case ContentSize:
                    sql.append("  ORDER BY tc.content_size ");
                    break;

                default:
                    sql.append("  ORDER BY tc.delivery_start_date ");
                    direction = SortDirection.DESC;
                    break;
            }
        } else {
            sql.append("  ORDER BY tc.delivery_start_date ");
            direction = SortDirection.DESC;
        }

        // A null direction defaults to DESC.
        sql.append(" ");
        if (direction != null)
            sql.append(direction.direction());
        else
            sql.append(SortDirection.DESC.direction());
        sql.append(" ");

        Logger.v(TAG, "sql=%s", sql);
        List<MydataDto> dtoList = rawQueryGetMyDataDtoList(sql.toString(), null);
        return dtoList;
    }

    /**
     * Gets the content name through a correlated subquery per memo row. Since all rows share one
     * content_id, the ordering comes down to page number.
     */
    public List<MydataDto> getMyDataList(long contentId)
    {
        return rawQueryGetMyDataDtoList(
                "select content_id, (select content_name from t_content where tcm.content_id = content_id) content_name, memo AS content, insert_date, page_num, memo_id, 'memo' item from t_content_memo tcm where content_id = ? order by content_name, tcm.page_num",
                new String[] {
                        contentId + ""
                });
    }

    /**
     * Runs the SQL and converts each row with convertToMyData instead of convert. An empty result
     * gives an empty list. The cursor is closed in finally even if the query or a conversion
     * throws, and parameters are joined for the log only when verbose logging is on.
     */
    private List<MydataDto> rawQueryGetMyDataDtoList(String sql, String[] params)
    {
        SQLiteDatabase db = dbConn.getDatabase();
        Cursor cursor = null;
        try {
            List<MydataDto> dtoList = new ArrayList<MydataDto>();
            if (Logger.isVerboseEnabled()) {
                Logger.v(TAG, "%s [%s]", sql, join(params));
            }
            cursor = db.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                dtoList.add(convertToMyData(cursor));
            }
            return dtoList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
