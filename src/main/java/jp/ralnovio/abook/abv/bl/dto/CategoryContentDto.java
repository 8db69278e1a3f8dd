/*
 * Groups a category name with the ContentDto list under it.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.List;

public class CategoryContentDto {
	public String categoryName;
	public List<ContentDto> contentDtoArray;
}
