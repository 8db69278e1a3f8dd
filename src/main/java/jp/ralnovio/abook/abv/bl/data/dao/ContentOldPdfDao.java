/*
 * Stores one row per content with its previous page count and orientation, which is read back by
 * content ID.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentOldPdfDto;

/**
 * 更新前のPDFのページ情報（t_content_old_pdf）を操作します。
 */
public class ContentOldPdfDao extends AbstractDao {

	/* package */ContentOldPdfDao() {
	}

	@Override
	protected ContentOldPdfDto convert(Cursor c) {
		ContentOldPdfDto dto = new ContentOldPdfDto();

		int col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("orientation");
		if (col != -1) {
			dto.orientation = c.getInt(col);
		}
		col = c.getColumnIndex("all_page_num");
		if (col != -1) {
			dto.allPageNum = c.getInt(col);
		}
		return dto;
	}

	public ContentOldPdfDto getContentOldPdf(long contentId) {
		return rawQueryGetDto("select * from t_content_old_pdf where content_id=?", new String[] {"" + contentId}, ContentOldPdfDto.class);
	}

	/**
	 * 既存の行は置き換える。
	 */
	public void insertContentOldPdf(long contentId, int allPageNum, int orientation) {
		// The parameter order (contentId, allPageNum, orientation) differs from the column order,
		// so the array reorders the values. "insert or replace" is keyed on the content_id primary
		// key, so an existing row for that content is overwritten instead of causing an error.
		insert("insert or replace into t_content_old_pdf (content_id, orientation, all_page_num) values (?,?,?)", new Object[] {contentId, orientation, allPageNum});
	}
}
