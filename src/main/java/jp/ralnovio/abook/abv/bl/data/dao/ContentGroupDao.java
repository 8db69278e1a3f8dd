/*
 * Keeps the link table between contents and group relations. It adds links for every relation row
 * of a group and removes all links for one content.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;

public class ContentGroupDao extends AbstractDao
{

    ContentGroupDao()
    {
    }

    /**
     * Inserts one (contentId, group_relation_id) row for each m_group row with the given group_id.
     * contentId goes into the SELECT list as text and is also bound as parameter 1 for the join.
     * GROUP BY collapses the duplicates that the outer join can produce, and INSERT OR IGNORE
     * skips rows that conflict with existing ones. The method returns true only when executeInsert
     * reports a value above zero.
     */
    public boolean insertContentGroup(int groupId, long contentId)
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" INSERT OR IGNORE INTO r_content_group ")
                .append(" SELECT " + contentId)
                .append("      , mg.group_relation_id ")
                .append("   FROM m_group AS mg ")
                .append("   LEFT OUTER JOIN r_content_group AS rcg ")
                .append("     ON rcg.content_id = ? ")
                .append("    AND mg.group_relation_id <> rcg.group_relation_id ")
                .append("  WHERE mg.group_id = ? ")
                .append("  GROUP BY mg.group_relation_id ");

        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = getDatabase();
            statement = db.compileStatement(sql.toString());

            statement.bindLong(1, contentId);
            statement.bindLong(2, groupId);

            long result = statement.executeInsert();
            return result > 0;
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    /**
     * Removes every group link of the content, whatever the group.
     */
    public void deleteContentGroup(long contentId)
    {
        delete("r_content_group", "content_id=?", new String[] {
                contentId + ""
        });
    }

}
