/*
 * Filters content lists and decides when unauthorized content is due for deletion, by comparing
 * date strings.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class UnAuthorizedContentLogic {
	
	/**
	 * Returns a new list holding, in their original order, only the entries whose
	 * isUnAuthorizedContent flag is false.
	 */
	public List<ContentDto> hashContentList(List<ContentDto> list){
		List<ContentDto> hashList = new ArrayList<ContentDto>();
		for(ContentDto cDto: list){
			if(!cDto.isUnAuthorizedContent){
				hashList.add(cDto);
			}
		}
		return hashList;
	}
	
	/**
	 * A null date means delete now. Both dates become zero-padded yyyy-MM-dd strings, whose text
	 * order matches calendar order. The result is true only from the day after deleteDate and
	 * false on that same day.
	 */
	public boolean isDeleteUnAuthorizedContent(Date deleteDate){
		if(deleteDate == null)return true;
		String currentDate = DateTimeUtil.toString(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd");
		String cDate = DateTimeUtil.toString(deleteDate, "yyyy-MM-dd");
		// delete once the current date is past the delete date
		return currentDate.compareTo(cDate) > 0 ? true : false;
	}
}
