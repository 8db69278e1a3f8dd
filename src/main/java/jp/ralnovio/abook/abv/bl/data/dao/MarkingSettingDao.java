/*
 * Reads and updates t_marking_setting rows, each a color and width keyed by marking_setting_id.
 * Queries pass SQL and string arguments to the AbstractDao helpers, which map each cursor row back
 * through convert.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.MarkingSettingDto;
import jp.ralnovio.adf.util.DateTimeUtil;

public class MarkingSettingDao extends AbstractDao{	
	MarkingSettingDao() {
		super();
	}

	@Override
	protected MarkingSettingDto convert(Cursor cursor){
		MarkingSettingDto dto = new MarkingSettingDto();
		int index;
		
		index = cursor.getColumnIndex("marking_setting_id");
		if(index != -1){
			dto.markingSettingId = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("color");
		if(index != -1){
			dto.color = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("width");
		if(index != -1){
			dto.width = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("insert_date");
		if(index != -1){
			dto.insertDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		index = cursor.getColumnIndex("update_date");
		if(index != -1){
			dto.updateDate = DateTimeUtil.toDate(cursor.getString(index), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		return dto;
	}
	
	public MarkingSettingDto getMarkingSettingDto(int settingId){
		
		String sql = "select * from t_marking_setting where marking_setting_id=?";
		// The int id is bound as its decimal string, so 7 becomes "7", because the helpers take
		// string arguments.
		return rawQueryGetDto(sql, new String[]{settingId + ""}, MarkingSettingDto.class);
	}
	
	public List<MarkingSettingDto> getMarkingSettingList(){
		String sql = "select * from t_marking_setting";
		return rawQueryGetDtoList(sql,null , MarkingSettingDto.class);
	}
	
	public boolean updateMarkingSetting(MarkingSettingDto dto){
		String sql ="update t_marking_setting set color=?, width=?, update_date=? "
				+"where marking_setting_id=?";
		// Values are bound by position, so getUpdateValues must return color, width, update_date
		// and marking_setting_id in that order.
		String[] values = dto.getUpdateValues();
		long result = update(sql, values);
		// If no row changed, as with an unknown id, the method returns false.
		return result > 0;
	}
}
