/*
 * Only writes tags: each call inserts one content_id and tag_name pair from ContentTagDto, whose
 * insert values come in that order.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.dto.ContentTagDto;

/**
 * コンテンツのタグ（t_content_tag）を操作します。
 */
public class ContentTagDao extends AbstractDao {

	/* package */ContentTagDao() {
	}

	public void insertContentTag(ContentTagDto dto) {
		insert("insert into t_content_tag (content_id, tag_name) values (?,?)", dto.getInsertValues());
	}
}
