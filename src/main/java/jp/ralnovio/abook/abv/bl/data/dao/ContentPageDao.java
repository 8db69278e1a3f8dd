/*
 * Reads and writes the pages of a content item in t_content_page. convert turns each cursor row
 * into a ContentPageDto, and the query methods pass SQL and text-bound ids to the base class to
 * build DTO lists. Inserts take their values from ContentPageDto.getInsertValues, whose order
 * matches the column list here. Deletes remove either every page of a content item or a single
 * page.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;

/**
 * コンテンツのページ情報（t_content_page）を操作します。
 */
public class ContentPageDao extends AbstractDao {

	/* package */ContentPageDao() {
	}

	@Override
	protected ContentPageDto convert(Cursor c) {
		// Each column is looked up by name and skipped when its index is -1, so a query that
		// selects fewer columns leaves those fields at their defaults.
		ContentPageDto dto = new ContentPageDto();

		int col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("page_num");
		if (col != -1) {
			dto.pageNum = c.getInt(col);
		}
		col = c.getColumnIndex("page_text");
		if (col != -1) {
			dto.pageText = c.getString(col);
		}
		col = c.getColumnIndex("page_thumbnail_name");
		if (col != -1) {
			dto.pageThumbnailName = c.getString(col);
		}
		col = c.getColumnIndex("page_thumbnail_path");
		if (col != -1) {
			dto.pageThumbnailPath = c.getString(col);
		}
		return dto;
	}

	public List<ContentPageDto> getContentPages(long contentId) {
		// Pages come back in page_num order, and the id is bound as text.
		return rawQueryGetDtoList("select * from t_content_page where content_id=? order by page_num", new String[] {"" + contentId}, ContentPageDto.class);
	}

	/**
	 * ページのテキストにキーワードを含むページを返す。
	 */
	public List<ContentPageDto> getContentPages(long contentId, String keyword) {
		// The keyword is wrapped in % on both sides, so a keyword of abc matches any page whose
		// text contains abc anywhere.
		return rawQueryGetDtoList("select * from t_content_page where content_id=? and page_text like ? order by page_num", new String[] {"" + contentId, "%" + keyword + "%"}, ContentPageDto.class);
	}

	public String getContentPageText(long contentId, int pageNum) {
		// Only page_text is selected, so the single string result is that page's text.
		return rawQueryGetString("select page_text from t_content_page where content_id=? and page_num=?", new String[] {"" + contentId, "" + pageNum});
	}

	public void insertContentPages(ContentPageDto dto) {
		insert("insert into t_content_page (content_id, page_num, page_text, page_thumbnail_name, page_thumbnail_path) values (?,?,?,?,?)", dto.getInsertValues());
	}

	public void deleteContentPage(long contentId) {
		delete("t_content_page", "content_id=?", new String[] {"" + contentId});
	}

	public void deleteContentPage(long contentId, int pageNum) {
		delete("t_content_page", "content_id=? and page_num=?", new String[] {"" + contentId, "" + pageNum});
	}
}
