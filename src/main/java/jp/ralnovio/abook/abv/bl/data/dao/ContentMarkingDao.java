/*
 * Reads and writes per-page markings of a content in t_content_marking, where content_id and
 * page_num identify a marking. convert keeps insert and update dates both as raw strings and as
 * parsed Dates. Updates and deletes match on that same key, and each DTO supplies its bind values
 * in the column order the SQL expects.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentMarkingDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ContentMarkingDao extends AbstractDao
{

    ContentMarkingDao()
    {
    }

    /**
     * The id columns are read by name, and a missing column leaves the field unset.
     */
    @Override
    protected ContentMarkingDto convert(Cursor cursor)
    {
        ContentMarkingDto dto = new ContentMarkingDto();

        {
            int index = cursor.getColumnIndex("content_id");
            if (index != -1)
                dto.contentId = cursor.getLong(index);
        }

        {
            int index = cursor.getColumnIndex("page_num");
            if (index != -1)
                dto.pageNum = cursor.getInt(index);
        }

        {
            int index = cursor.getColumnIndex("marking_id");
            if (index != -1)
                dto.markingId = cursor.getString(index);
        }

        {
            int index = cursor.getColumnIndex("file_name");
            if (index != -1)
                dto.fileName = cursor.getString(index);
        }

        {
            // The raw string is kept next to the parsed Date. The pattern includes milliseconds
            // and, unlike the queue DAO, passes no zone.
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
     * Returns the content's markings sorted by page number. Numeric keys are passed as strings
     * because the query takes String[] arguments.
     */
    public List<ContentMarkingDto> getMarkingList(long contentId)
    {
        return rawQueryGetDtoList("select * from t_content_marking where content_id=? order by page_num", new String[] {
                contentId + ""
        }, ContentMarkingDto.class);
    }

    public List<ContentMarkingDto> getAllMarkingList()
    {
        return rawQueryGetDtoList("select * from t_content_marking", null, ContentMarkingDto.class);
    }

    /**
     * Looks up the single marking of one page by (content_id, page_num).
     */
    public ContentMarkingDto getMarking(long contentId, int pageNum)
    {
        return rawQueryGetDto("select * from t_content_marking where content_id=? AND page_num=?", new String[] {
                contentId + "", pageNum + ""
        }, ContentMarkingDto.class);
    }

    /**
     * dto.getInsertValues() must supply six values in the column order content_id, page_num,
     * marking_id, file_name, insert_date, update_date.
     */
    public void insertMarking(ContentMarkingDto dto)
    {
        final String insertSql = "insert into t_content_marking (content_id, page_num, marking_id, file_name, insert_date, update_date) values (?,?,?,?,?,?)";
        insert(insertSql, dto.getInsertValues());
    }

    /**
     * Deletes every marking of the content, on all pages.
     */
    public void deleteMarking(long contentId)
    {
        delete("t_content_marking", "content_id=?", new String[] {
                contentId + ""
        });
    }

    public void deleteMarking(long contentId, int pageNum)
    {
        delete("t_content_marking", "content_id=? and page_num=?", new String[] {
                contentId + "", pageNum + ""
        });
    }

    /**
     * getUpdateValues must give marking_id, file_name and update_date, then the key content_id and
     * page_num. The method returns true when at least one row changed.
     */
    public boolean updateMarking(ContentMarkingDto dto)
    {
        final String updateSql = "update t_content_marking set marking_id=?, file_name=?, update_date=? where content_id=? and page_num=? ";
        return update(updateSql, dto.getUpdateValues()) > 0;
    }
}
