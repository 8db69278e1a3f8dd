/*
 * Keeps the shared resource files of each content item in t_content_resource. Each row holds a
 * file's subdirectory, its original name, its hashed name and a binary header. Rows are read per
 * content id through convert, inserted as a whole list in one call, and deleted per content id.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.AbstractDto;
import jp.ralnovio.abook.abv.bl.dto.ContentResourceDto;

/**
 * コンテンツの共通リソース（t_content_resource）を操作します。
 */
public class ContentResourceDao extends AbstractDao {

	/* package */ContentResourceDao() {
	}

	@Override
	protected ContentResourceDto convert(Cursor c) {
		ContentResourceDto dto = new ContentResourceDto();

		int col = c.getColumnIndex("content_id");
		if (col != -1) {
			dto.contentId = c.getLong(col);
		}
		col = c.getColumnIndex("sub_directory");
		if (col != -1) {
			dto.subDirectory = c.getString(col);
		}
		col = c.getColumnIndex("resource_file_name");
		if (col != -1) {
			dto.resourceFileName = c.getString(col);
		}
		col = c.getColumnIndex("hashed_file_name");
		if (col != -1) {
			dto.hashedFileName = c.getString(col);
		}
		col = c.getColumnIndex("hashed_file_header");
		if (col != -1) {
			// The header is read as raw bytes, not as text.
			dto.hashedFileHeader = c.getBlob(col);
		}
		return dto;
	}

	public List<ContentResourceDto> getContentResources(long contentId) {
		// There is no order by, so rows come back in whatever order the database returns them.
		return rawQueryGetDtoList("select * from t_content_resource where content_id=?", new String[] {"" + contentId}, ContentResourceDto.class);
	}

	/**
	 * リソースをまとめて登録する。contentIdはDTOの値を使う。
	 */
	public void insertContentResource(long contentId, List<AbstractDto> dtoList) {
		// The list is passed to insert together with the five-column statement in a single call.
		insert("insert into t_content_resource (content_id, sub_directory, resource_file_name, hashed_file_name, hashed_file_header) values (?,?,?,?,?)", dtoList);
	}

	public void deleteContentResources(long contentId) {
		delete("t_content_resource", "content_id=?", new String[] {"" + contentId});
	}
}
