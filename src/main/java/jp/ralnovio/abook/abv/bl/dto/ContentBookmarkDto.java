/*
 * Holds one page bookmark, keyed by content id and page number, plus display fields that are not
 * stored.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * コンテンツ・ページのブックマーク（t_content_bookmark）
 */
public class ContentBookmarkDto extends AbstractDto {
	public long contentId;				// コンテンツID（主キー）
	public int pageNum;					// ページ番号（主キー）
	public String pageText;				// ページのテキスト
	public String pageThumbnailName;	// サムネイルのファイル名
	public Date insertDate;				// 登録日時
	public Date updateDate;				// 更新日時

	// no column values
	public String contentName;			// コンテンツ名
	public String pageThumbnailPath;	// サムネイルのパス
	public boolean deleteFlg;			// 削除フラグ

	@Override
	public Object[] getInsertValues() {
		// Holds six values for the stored columns. contentName, pageThumbnailPath and deleteFlg
		// are left out.
		return new Object[] {
				contentId,
				pageNum,
				pageText,
				pageThumbnailName,
				insertDate,
				updateDate
		};
	}

	@Override
	public String[] getKeyValues() {
		// The key is the content id followed by the page number, both as text.
		return new String[] {
				"" + contentId,
				"" + pageNum
		};
	}
}
