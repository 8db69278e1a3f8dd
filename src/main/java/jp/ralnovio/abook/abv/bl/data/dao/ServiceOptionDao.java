/*
 * Caches service options in m_service_option, each with an id, a name, a display name and a value
 * kept as text. Options are read as a full list or by id through convert. They are saved as a list
 * with insert or replace and cleared all at once.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;

/**
 * サービスオプション（m_service_option）を操作します。
 */
public class ServiceOptionDao extends AbstractDao {

	/* package */ServiceOptionDao() {
	}

	@Override
	protected ServiceOptionDto convert(Cursor c) {
		ServiceOptionDto dto = new ServiceOptionDto();

		int col = c.getColumnIndex("service_option_id");
		if (col != -1) {
			dto.serviceOptionId = c.getInt(col);
		}
		col = c.getColumnIndex("service_option_name");
		if (col != -1) {
			dto.serviceOptionName = c.getString(col);
		}
		col = c.getColumnIndex("service_option_disp_name");
		if (col != -1) {
			dto.serviceOptionDispName = c.getString(col);
		}
		col = c.getColumnIndex("val");
		if (col != -1) {
			dto.val = c.getString(col);
		}
		return dto;
	}

	public List<ServiceOptionDto> getServiceOptions() {
		return rawQueryGetDtoList("select * from m_service_option", null, ServiceOptionDto.class);
	}

	public ServiceOptionDto getServiceOptionFromId(int serviceOptionId) {
		// The id is bound as text and matched against service_option_id.
		return rawQueryGetDto("select * from m_service_option where service_option_id=?", new String[] {"" + serviceOptionId}, ServiceOptionDto.class);
	}

	public void insertServiceOptions(List<ServiceOptionDto> list) {
		// With SQLite's insert or replace, a row that clashes with an existing unique key replaces
		// the old row instead of failing.
		insert("insert or replace into m_service_option (service_option_id, service_option_name, service_option_disp_name, val) values (?,?,?,?)", list);
	}

	public void deleteServiceOptions() {
		// Null where arguments remove every option.
		delete("m_service_option", null, null);
	}
}
