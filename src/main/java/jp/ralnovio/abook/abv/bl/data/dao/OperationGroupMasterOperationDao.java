/*
 * Maintains the links in r_operation_group_master_relation between operation group IDs and
 * operation IDs. A link is added by a compiled statement that inserts only when the operation
 * exists in t_operation, and it is removed by its exact ID pair. Links are read back either as one
 * operation's group IDs or as the whole table.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterRelationDto;

/**
 * r_operation_group_master_relationテーブルのレコードを操作します。<br>
 *
 * */
public class OperationGroupMasterOperationDao extends AbstractDao {

	/** クエリー種別 */
	private enum QueryType {
		/** 大分類に関連づくレコードを全件取得します。 */
		GetAllGroups,

		/** 複数の大分類レコードを取得します。 */
		GetRootGroups,

		/** 複数の中、小分類のレコードを取得します。 */
		GetGroups
	}
	
	/** ログ出力用タグ */
	private static final String TAG = "OperationGroupMasterDao";

    /* package */ OperationGroupMasterOperationDao() {}

	/**
	 * The operation ID is read as a long and the group ID as an int.
	 */
	@Override
	protected OperationGroupMasterRelationDto convert(Cursor c) {
		OperationGroupMasterRelationDto dto = new OperationGroupMasterRelationDto();

        int col = c.getColumnIndex("operation_group_master_id");
        if (col != -1) {
        	dto.operationGroupMasterId = c.getInt(col);
        }
        col = c.getColumnIndex("operation_id");
        if (col != -1) {
        	dto.operationId = c.getLong(col);
        }
        
        return dto;
	}
	
	public void deleteOperationGroupMasterOperation (Integer operationGroupMasterId, Long operationId) {
		String whereClause = "operation_group_master_id=? AND operation_id=?";

		delete("r_operation_group_master_relation", whereClause, new String[] { operationGroupMasterId + "", operationId + "" });
	}

	public boolean insertOperationGroupMasterOperation (OperationGroupMasterRelationDto operationGroupMasterOperationDto) {

		StringBuffer sql = new StringBuffer();
		sql.append(" INSERT OR IGNORE INTO r_operation_group_master_relation ");
		// Both IDs are concatenated here as the new row's values and are also bound below as
		// parameters 1 and 2. The WHERE clause yields a row only if the operation exists in
		// t_operation, and GROUP BY folds the joined rows into one, so at most one link is
		// inserted. With group 3 and an unstored operation 42, nothing is inserted.
		sql.append(" SELECT " + operationGroupMasterOperationDto.operationGroupMasterId);
		sql.append("      , " + operationGroupMasterOperationDto.operationId);
		sql.append("   FROM t_operation AS top ");
		sql.append("   LEFT OUTER JOIN r_operation_group_master_relation AS rmogm ");
		sql.append("     ON rmogm.operation_group_master_id = ? ");
		sql.append("    AND top.operation_id <> rmogm.operation_id ");
		sql.append("  WHERE top.operation_id = ? ");
		sql.append("  GROUP BY rmogm.operation_group_master_id ");


		Logger.v(TAG, "sql=%s", sql);

		SQLiteStatement statement = null;

		long row;
		try {
			statement = this.getDatabase().compileStatement(sql.toString());
			statement.bindLong(1, operationGroupMasterOperationDto.operationGroupMasterId);
			statement.bindLong(2, operationGroupMasterOperationDto.operationId);
			row = statement.executeInsert();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		// True only when executeInsert reports a positive row ID.
		boolean result = (row <= 0) ? false : true;

		return result;
	}

	public List<Integer> getOperationGroupMasterIds(Long operationId) {
		return rawQueryGetIntegerList("select operation_group_master_id from r_operation_group_master_relation where operation_id=?", new String[] { operationId + "" });
	}

	public List<OperationGroupMasterRelationDto> getAllGroupMasterRelation() {
		return rawQueryGetDtoList("select * from r_operation_group_master_relation", null, OperationGroupMasterRelationDto.class);
	}

}
