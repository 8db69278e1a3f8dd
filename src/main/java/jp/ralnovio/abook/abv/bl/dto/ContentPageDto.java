/*
 * Holds one page of a content item. searchResult is display text and is not stored.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * コンテンツのページ情報（t_content_page）
 */
public class ContentPageDto extends AbstractDto {
	public long contentId;				// コンテンツID（主キー）
	public int pageNum;					// ページ番号（主キー）
	public String pageText;				// ページのテキスト（全文検索用）
	public String pageThumbnailName;	// サムネイルのファイル名
	public String pageThumbnailPath;	// サムネイルのパス

	// no column values
	public String searchResult;			// 検索結果の表示用テキスト

	@Override
	public Object[] getInsertValues() {
		// The order matches the column list of ContentPageDao's insert: content_id, page_num,
		// page_text, page_thumbnail_name, page_thumbnail_path.
		return new Object[] {
				contentId,
				pageNum,
				pageText,
				pageThumbnailName,
				pageThumbnailPath
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[] {
				"" + contentId,
				"" + pageNum
		};
	}
}
