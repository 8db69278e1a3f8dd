/*
 * Reads and writes the operation group hierarchy in m_operation_group_master, where each row names
 * its parent by ID and carries a level, with 0 as the top. Insert and update run one statement
 * inside beginTransaction and commit, rolling back and rethrowing unchecked on failure. Reads hand
 * their SQL to the inherited rawQuery helpers. The joined queries add per-group operation counts
 * or slash-separated ID paths, which convert copies when those columns are present.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;

/**
 * 操作グループマスタテーブルの3つの大分類でレコードを専用操作します。<br>
 * (大分類、中分類、小分類）<br>
 *
 * */
public class OperationGroupMasterDao extends AbstractDao {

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

    /* package */ OperationGroupMasterDao() {}
    
    /**
     * Copies a column only when getColumnIndex does not return -1, so one mapping serves select *
     * and the joined queries alike. An absent column leaves the DTO field as constructed, so
     * operationCount and treePath stay unset for plain select * rows.
     */
    @Override
    protected OperationGroupMasterDto convert(Cursor c) {
        OperationGroupMasterDto dto = new OperationGroupMasterDto();

        int col = c.getColumnIndex("operation_group_master_id");
        if (col != -1) {
        	dto.operationGroupMasterId = c.getInt(col);
        }
        col = c.getColumnIndex("operation_group_master_name");
        if (col != -1) {
        	dto.operationGroupMasterName = c.getString(col);
        }
        col = c.getColumnIndex("parent_operation_group_master_id");
        if (col != -1) {
        	dto.parentOperationGroupMasterId = c.getInt(col);
        }
        col = c.getColumnIndex("operation_group_master_level");
        if (col != -1) {
        	dto.operationGroupMasterLevel = c.getInt(col);
        }
        col = c.getColumnIndex("operation_count");
        if (col != -1) {
        	dto.operationCount = c.getInt(col);
        }
        col = c.getColumnIndex("tree_path");
        if (col != -1) {
        	dto.treePath = c.getString(col);
        }

        return dto;
    }

	/** 該当グループが登録されていない場合は登録します。 */
	public void insertOperationGroupMaster(OperationGroupMasterDto operationGroupMasterDto) {
		StringBuffer sql = new StringBuffer();
		// OR IGNORE makes SQLite skip, without error, a row that breaks a table constraint such as
		// a duplicate key. getInsertValues must follow the column order ID, name, parent ID,
		// level.
		sql.append(" INSERT OR IGNORE INTO m_operation_group_master (operation_group_master_id, operation_group_master_name, parent_operation_group_master_id, operation_group_master_level) ");
		sql.append(" VALUES (?,?,?,?) ");

		try {
			beginTransaction();
			insert(sql.toString(), operationGroupMasterDto.getInsertValues());
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("insertOperationGroupMaster failed.", e);
			throw new RuntimeException(e);
		} 
		Logger.v(TAG, "sql=%s", sql);
	}

	/** 該当グループを変更して登録します。 */
	public void updateOperationGroupMaster(OperationGroupMasterDto operationGroupMasterDto) {
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE m_operation_group_master ");
		sql.append("    SET operation_group_master_name = ? ");
		sql.append("       ,parent_operation_group_master_id = ? ");
		sql.append("       ,operation_group_master_level = ? ");
		// The ID is bound last, so getUpdateValues must give name, parent ID, level and then ID.
		sql.append("  WHERE operation_group_master_id = ? ");


		try {
			beginTransaction();
			update(sql.toString(), operationGroupMasterDto.getUpdateValues());
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("insertGroup failed.", e);
			throw new RuntimeException(e);
		} 
		Logger.v(TAG, "sql=%s", sql);
	}

    /** 構成グループ親IDから構成グループ子リストを取得します。 */
    public List<OperationGroupMasterDto> getOperationGroupMasterChildList(int parentOperationGroupMasterId) {
    	// The parent ID is bound as text, and the children come back sorted by name.
    	return rawQueryGetDtoList("select * from m_operation_group_master where parent_operation_group_master_id = ? order by operation_group_master_name ASC", new String[] { parentOperationGroupMasterId + "" }, OperationGroupMasterDto.class);
    }

    /** 構成グループレベル0からグループを取得します。 */
    public OperationGroupMasterDto getTopOperationGroupMaster() {
		return rawQueryGetDto("select * from m_operation_group_master where operation_group_master_level = 0", null, OperationGroupMasterDto.class);
    }

    /** 全てのグループマスタリストを取得します。 */
    public List<OperationGroupMasterDto> getAllOperationGroupMaster() {
        return rawQueryGetDtoList("select * from m_operation_group_master", null, OperationGroupMasterDto.class);
    }

    /** 該当するグループ情報を取得します。 */
    public OperationGroupMasterDto getOperationGroupMaster(Integer operationGroupMasterId) {
    	return rawQueryGetDto("select * from m_operation_group_master where operation_group_master_id = ?", new String[] { operationGroupMasterId + "" }, OperationGroupMasterDto.class);
    }
    
	/** 操作グループIDからレコードが存在するかチェックします。 */
	public boolean isExistOperationGroupMaster(Integer operationGroupMasterId) {
		OperationGroupMasterDto operationGroupMaster = getOperationGroupMaster(operationGroupMasterId);
		if (operationGroupMaster == null) {
			return false;
		} else {
			return true;
		}
	}

	/** 該当するグループを削除します。 */
	public void delete(OperationGroupMasterDto operationGroupMasterDto) {
		String whereClause = "operation_group_master_id=?";

		// Relation rows that refer to the group are deleted before the group row itself.
		// getKeyValues must supply just the group ID for the one placeholder.
		delete("r_operation_group_master_relation", whereClause, operationGroupMasterDto.getKeyValues());
		delete("m_operation_group_master", whereClause, operationGroupMasterDto.getKeyValues());
	}

	/** トップ階層、中階層、下階層のどれかに該当するリストを取得します。<br>
	 * */
	public List<OperationGroupMasterDto> getOperationGroupMasterListBylevel(Integer level) {
		StringBuffer sql = new StringBuffer();
		// The LEFT OUTER JOIN keeps groups with no relations, and count of R1.operation_id ignores
		// the unmatched nulls, giving such groups 0. The IN subquery counts only relations whose
		// operation exists in t_operation: a group linked to operations 10 and 11, with only 10 in
		// t_operation, gets operation_count 1.
		sql.append("    SELECT M1.*, count(R1.operation_id) AS operation_count FROM m_operation_group_master AS M1");
		sql.append("        LEFT OUTER JOIN r_operation_group_master_relation R1");
		sql.append("        ON R1.operation_group_master_id = M1.operation_group_master_id");
		sql.append("        AND R1.operation_id IN(");
		sql.append("            SELECT operation_id FROM t_operation top");
		sql.append("                WHERE top.operation_id IS NOT NULL");
		sql.append("                )");
		sql.append("        WHERE M1.operation_group_master_level =? ");
		// Grouping by group ID yields one row per group at the requested level.
		sql.append("        GROUP BY M1.operation_group_master_id");

		Logger.v(TAG, "sql=%s", sql);

		return rawQueryGetDtoList(sql.toString(), new String[] { level + "" }, OperationGroupMasterDto.class);
	}
	
	/** 現在登録されている最後の階層を取得します。<br>
	 *
	 * */
	public Integer getLastGroupLevel() {
		StringBuffer sql = new StringBuffer();
		// With rows at levels 0, 1 and 2 this returns 2.
		sql.append("SELECT MAX(operation_group_master_level) FROM m_operation_group_master");
		return rawQueryGetInt(sql.toString(), null);
	}
	
	/** 構成ごとの依存関係を取得します。<br>
	 *
	 * */
	public List<OperationGroupMasterDto> getOperationGroupMasterTreeData() {
		StringBuffer sql = new StringBuffer();
		// The recursion starts from groups whose parent ID is 0, using their own ID as the path.
		// It then appends '/' and each child's ID to its parent's path, so root 1, group 4 under 1
		// and group 9 under 4 get 1, 1/4 and 1/4/9. Groups whose chain never reaches parent 0 get
		// no path and are left out.
		sql.append("WITH RECURSIVE paths(operation_group_master_id, tree_path) AS (\n");
		sql.append("    SELECT operation_group_master_id, operation_group_master_id\n");
		sql.append("    FROM m_operation_group_master AS nodes\n");
		sql.append("    WHERE parent_operation_group_master_id = 0\n");
		sql.append("    UNION\n");
		sql.append("    SELECT nodes.operation_group_master_id, paths.tree_path || '/' || nodes.operation_group_master_id\n");
		sql.append("    FROM m_operation_group_master AS nodes\n");
		sql.append("        JOIN paths\n");
		sql.append("    WHERE nodes.parent_operation_group_master_id = paths.operation_group_master_id\n");
		sql.append(")\n");
		sql.append("SELECT m.*, paths.tree_path, COUNT(r.operation_id) count_operation\n");
		sql.append("FROM paths\n");
		sql.append("    JOIN m_operation_group_master AS m\n");
		sql.append("    ON paths.operation_group_master_id = m.operation_group_master_id\n");
		sql.append("    LEFT JOIN r_operation_group_master_relation r\n");
		sql.append("    ON paths.operation_group_master_id = r.operation_group_master_id\n");
		sql.append("GROUP BY m.operation_group_master_id\n");
		// Rows are sorted by name, not by depth, so callers must rebuild the hierarchy from
		// tree_path or the parent ID.
		sql.append("ORDER By m.operation_group_master_name ASC");
		
		return rawQueryGetDtoList(sql.toString(), null, OperationGroupMasterDto.class);
	}
}
