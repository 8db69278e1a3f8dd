/*
 * Maintains the links between contents and categories in r_content_category. An insert copies
 * category_relation_id from m_category and does not store the given category id.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;

public class ContentCategoryDao extends AbstractDao {

    ContentCategoryDao() { }

    /**
     * r_content_categoryテーブルに新しくコンテンツを登録する。
     * @param categoryId    カテゴリID
     * @param contentId     コンテンツID
     * @return 保存されたかどうか
     */
    public boolean insertContentCategory(int categoryId, long contentId) {

        // INSERT ... SELECT writes the values in the table's column order: contentId first, then
        // the category's category_relation_id. If no category matches, nothing is inserted.
        StringBuffer sb = new StringBuffer()
                .append(" INSERT into r_content_category ")
                .append(" SELECT " + contentId)
                .append("      , category_relation_id ")
                .append("   FROM m_category   ")
                .append("  WHERE category_id = ? ");
        SQLiteStatement st = null;
        boolean insertedOK;
        try {
            // The statement is closed in finally, even if binding or executing it throws. A result
            // above zero counts as inserted.
            st = getDatabase().compileStatement(sb.toString());
            st.bindLong(1, categoryId);
            insertedOK = st.executeInsert() > 0;
        } finally {
            if (st != null) {
                st.close();
            }
        }
        return insertedOK;
    }

    /**
     * Removes every category link for the content.
     */
    public void deleteContentCategory(long contentId) {
        delete( "r_content_category",
                "content_id=?",
                new String[] { contentId + ""} );
    }

}
