/*
 * Pairs a content id with one tag name.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * コンテンツのタグ（t_content_tag）
 */
public class ContentTagDto extends AbstractDto {
	public long contentId;		// コンテンツID
	public String tagName;		// タグ名

	@Override
	public Object[] getInsertValues() {
		return new Object[] {
				contentId,
				tagName
		};
	}

	@Override
	public String[] getKeyValues() {
		// tagName is used as is, so a null name stays null instead of becoming text.
		return new String[] {
				"" + contentId,
				tagName
		};
	}
}
