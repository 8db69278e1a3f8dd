/*
 * Stores collaboration detail rows in t_collaboration_detail and maps them to
 * CollaborationDetailDto. It supports lookup by detail id, a single insert, and clearing the whole
 * table.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.CollaborationDetailDto;

public class CollaborationDetailDao extends AbstractCommunicationDao {

	CollaborationDetailDao() {}

	@Override
	protected CollaborationDetailDto convert(Cursor cursor) {
		CollaborationDetailDto dto = new CollaborationDetailDto();
		int columnIndex;

		columnIndex = cursor.getColumnIndex("collaboration_detial_id");
		if (columnIndex != -1) {
			dto.collaborationDetialId = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("collaboration_id");
		if (columnIndex != -1) {
			dto.collaborationId = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("collaboration_type");
		if (columnIndex != -1) {
			dto.collaborationType = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("collaboration_duration");
		if (columnIndex != -1) {
			dto.collaborationDuration = cursor.getString(columnIndex);
		}
        return dto;
	}

	/**
	 * Returns every row whose collaboration_detial_id matches, so the result is a list even though
	 * one id is given.
	 */
	public List<CollaborationDetailDto> getCollaborationDetail(int collaborationDetialId) {
		return rawQueryGetDtoList(
				"select * from t_collaboration_detail where collaboration_detial_id = ?",
				new String[]{collaborationDetialId+""},
				CollaborationDetailDto.class);
	}

	/**
	 * A plain insert with no conflict clause. getInsertValues must give four values in the listed
	 * column order.
	 */
	public void insertCollaborationDetail(CollaborationDetailDto dto) {
		insert("insert into t_collaboration_detail (collaboration_detial_id, collaboration_id, collaboration_type, collaboration_duration)" +
			" values (?,?,?,?)",
			dto.getInsertValues());
	}

	/**
	 * Deletes all rows in a transaction. A failure is rolled back, logged and rethrown unchecked.
	 */
	public void deleteCollaborationDetail() {
		try {
			beginTransaction();
			delete("t_collaboration_detail", null, null);
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("deleteCollaborationDetail failed.", e);
			throw new RuntimeException(e);
		}
	}
}
