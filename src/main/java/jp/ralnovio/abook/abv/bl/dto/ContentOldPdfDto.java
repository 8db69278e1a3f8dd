/*
 * Holds the orientation and total page count for each content id for insertion; update values fall
 * back to the base class null.
 */
package jp.ralnovio.abook.abv.bl.dto;

public class ContentOldPdfDto extends AbstractDto {
	public long contentId;
	public int orientation;						//向き 1:縦 2:横
	public int allPageNum;						//全ページ数
	
	@Override
	public Object[] getInsertValues() {
		return new Object[]{
				contentId,
				orientation,
				allPageNum
		};
	}

	@Override
	public String[] getKeyValues() {
		return new String[]{
				"" + contentId
		};
	}
}
