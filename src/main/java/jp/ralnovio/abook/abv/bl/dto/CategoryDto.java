/*
 * Holds one category row, plus a content count and display text that are kept only in memory.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * カテゴリ（m_category）
 */
public class CategoryDto extends AbstractDto {
	public int categoryRelationId;		// カテゴリ関連ID（主キー）
	public int categoryId;				// カテゴリID
	public int parentCategoryId;		// 親カテゴリID
	public String categoryName;			// カテゴリ名
	public short dispOrder;				// 表示順
	public String categoryPath;			// カテゴリパス

	// no column values
	public int contentCount;			// コンテンツ数
	public String displayCount;			// 表示用のコンテンツ数

	@Override
	public Object[] getInsertValues() {
		// categoryRelationId is left out, so the insert values start with categoryId. The counts
		// are not stored either.
		return new Object[] {
				categoryId,
				parentCategoryId,
				categoryName,
				dispOrder,
				categoryPath
		};
	}

	/**
	 * カテゴリID、親カテゴリIDの順
	 */
	@Override
	public String[] getKeyValues() {
		// Both ids are turned into text for binding.
		return new String[] {
				"" + categoryId,
				"" + parentCategoryId
		};
	}
}
