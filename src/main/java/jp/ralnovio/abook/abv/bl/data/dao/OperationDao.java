/*
 * Reads and writes rows of t_operation as OperationDto objects, sometimes joined with
 * r_operation_content to pick up content_id. Read methods build SQL and pass it, with bind
 * arguments, to inherited query helpers; convert is the override that turns each cursor row into a
 * dto. The two flag setters read the whole row first and then rewrite every column through
 * update(OperationDto). The search methods share generateGetOperationQuery, which adds computed
 * report_period and report_count columns and appends filters and a sort order to the SQL text.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.type.OperationSortingType;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * オペレーションテーブル処理
 *
 */
public class OperationDao extends AbstractDao {

	/**
	 * Tag passed to Logger.v when the generated search SQL is logged.
	 */
	final static private String TAG = "OperationDao";

	/**
	 * Each column is read only when getColumnIndex finds it, so a query that selects fewer columns
	 * leaves the other fields at their defaults. For example, getLatestOperations selects only
	 * t_operation, so content_id is not found and contentId is left unset.
	 */
	@Override
	protected OperationDto convert(Cursor c) {
		OperationDto d = new OperationDto();
		int i = -1;
		if ((i = c.getColumnIndex("operation_id")) != -1)
			d.operationId = c.getLong(i);
		if ((i = c.getColumnIndex("operation_name")) != -1)
			d.operationName = c.getString(i);
		if ((i = c.getColumnIndex("operation_descriptions")) != -1)
			d.operationDescriptions = c.getString(i);
		// Start and end dates are parsed as date-only text in UTC, while the open date and last
		// edit date below use a full timestamp pattern.
		if ((i = c.getColumnIndex("operation_start_date")) != -1)
			d.operationStartDate = DateTimeUtil.toDate(c.getString(i),
					"UTC", "yyyy-MM-dd");
		if ((i = c.getColumnIndex("operation_end_date")) != -1)
			d.operationEndDate = DateTimeUtil.toDate(c.getString(i),
					"UTC", "yyyy-MM-dd");
		if ((i = c.getColumnIndex("operation_open_date")) != -1)
			d.operationOpenDate = DateTimeUtil.toDate(c.getString(i),
					"UTC", "yyyy-MM-dd HH:mm:ss");
		if ((i = c.getColumnIndex("operation_type")) != -1)
			d.operationType = c.getInt(i);
		if ((i = c.getColumnIndex("last_edit_date")) != -1)
			d.lastEditDate = DateTimeUtil.toDate(c.getString(i),
					"UTC", "yyyy-MM-dd HH:mm:ss");
		// Flag columns are stored as integers and turned into booleans through the inherited
		// toBool.
		if ((i = c.getColumnIndex("edit_lock_flg")) != -1)
			d.editLockFlg = toBool(c.getInt(i));
		if ((i = c.getColumnIndex("need_sync_flg")) != -1)
			d.needSyncFlg = toBool(c.getInt(i));
		// A stored content_id of 0 becomes null, so callers see it the same as having no content.
		if ((i = c.getColumnIndex("content_id")) != -1)
			d.contentId = c.getLong(i) == 0 ? null : c.getLong(i);
		if ((i = c.getColumnIndex("content_creating_flg")) != -1)
			d.contentCreatingFlg = toBool(c.getInt(i));
		if ((i = c.getColumnIndex("report_cycle")) != -1)
			d.reportCycle = c.getInt(i);
		if ((i = c.getColumnIndex("enable_report_update")) != -1)
			d.enableReportUpdate = c.getInt(i);
		// t_operation's insert and update do not write report_period or report_count; they are
		// filled only from the computed columns in generateGetOperationQuery, and report_period
		// also from getDeactivatedRoutineOperation.
		if ((i = c.getColumnIndex("report_period")) != -1)
			d.reportPeriod = c.getString(i);
		if ((i = c.getColumnIndex("report_count")) != -1)
			d.reportCount = c.getInt(i);
		if ((i = c.getColumnIndex("enable_report_history")) != -1)
			d.enableReportHistory = c.getInt(i);
		if ((i = c.getColumnIndex("enable_report_edit")) != -1)
			d.enableReportEdit = c.getInt(i);
		if ((i = c.getColumnIndex("report_type")) != -1)
			d.reportType = c.getInt(i);
		if ((i = c.getColumnIndex("enable_add_report")) != -1)
			d.enableAddReport = c.getInt(i);
		if ((i = c.getColumnIndex("quick_report")) != -1)
			d.quickReport = c.getInt(i);
		if ((i = c.getColumnIndex("permit_code")) != -1)
			d.permitCode = c.getString(i);
		if ((i = c.getColumnIndex("permit_code_required_flg")) != -1)
			d.permitCodeRequiredFlg = c.getInt(i);
		if ((i = c.getColumnIndex("display_permission_flg")) != -1)
			d.displayPermissionFlg = c.getInt(i);
		return d;
	}

	/**
	 * The left outer join keeps operations that have no content row, which then get a null
	 * content_id. Only relation rows with operation_content_flg = 1 are joined, and the newest ids
	 * come first.
	 */
	public List<OperationDto> getAllOperation() {
		return rawQueryGetDtoList("select tp.*, rpc.content_id from t_operation AS tp " +
				"left outer join r_operation_content AS rpc " +
				"on tp.operation_id = rpc.operation_id " +
				"AND rpc.operation_content_flg = 1 " +
				"ORDER BY operation_id DESC", null, OperationDto.class);
	}
	
	/**
	 * Get operations which start date is earlier than the current date.
	 * 
	 * @return
	 */
	public List<OperationDto> getLatestOperations() {
		
		// The current time is formatted with a time part in GMT. When compared as text, a
		// date-only start date sorts before any timestamp of the same day, so operations that
		// start today are included.
		return rawQueryGetDtoList("select * from t_operation where operation_start_date <= ? order by operation_start_date DESC ", 
				new String[]{DateTimeUtil.toStringInTimeZone(DateTimeUtil.getCurrentDate(), "yyyy-MM-dd HH:mm:ss", "GMT")}, OperationDto.class);
		
	}

	public OperationDto getOperation(long operationId) {
		StringBuffer sb = new StringBuffer();
		// The id is bound as a string argument rather than written into the SQL.
		String[] args = { operationId + "" };
		return rawQueryGetDto(sb.append("    SELECT * ")
				.append("    FROM t_operation ")
				.append("    WHERE operation_id = ?")
				.toString(), args, OperationDto.class);
	}

	/**
	 * Same row as getOperation, plus content_id from the flagged relation row, which is null when
	 * there is none.
	 */
	public OperationDto getOperationJoinContent(long operationId) {
		StringBuffer sb = new StringBuffer();
		String[] args = { operationId + "" };
		return rawQueryGetDto(sb.append("    SELECT tp.*, rpc.content_id ")
				               .append("    FROM t_operation AS tp ")
				               .append("    LEFT OUTER JOIN r_operation_content AS rpc ")
				               .append("    ON tp.operation_id = rpc.operation_id ")
				               .append("    AND rpc.operation_content_flg = 1 ")
				               .append("    WHERE tp.operation_id = ?")
				               .toString(), args, OperationDto.class);
	}

    /**
     * Despite the name, this looks up by operationId and selects every column of both tables. When
     * no flagged content row exists, the rpc columns come back null.
     */
    public OperationDto getOperationForContentId(long operationId) {
        StringBuffer sb = new StringBuffer();
        String[] args = { operationId + "" };
        return rawQueryGetDto(sb.append("    SELECT * ")
                        .append("    FROM t_operation AS tp ")
                        .append("    LEFT OUTER JOIN r_operation_content AS rpc ")
                        .append("    ON tp.operation_id = rpc.operation_id ")
                        .append("    AND rpc.operation_content_flg = 1 ")
                        .append("    WHERE tp.operation_id = ?")
                        .toString(), args, OperationDto.class);
    }

	/**
	 * Read, modify and write: the row is loaded with its content id, only needSyncFlg is changed,
	 * and every other column is written back with the values just read. Returns false when no row
	 * has this id.
	 */
	public boolean updateNeedSyncFlg(long operationId, boolean needSyncFlg) {
		OperationDto dto = getOperationJoinContent(operationId);
		if (dto != null) {
			dto.needSyncFlg = needSyncFlg;
			return update(dto);
		}
		return false;
	}

	/**
	 * The twenty placeholders must match the order of dto.getInsertValues(). operation_open_date
	 * and content_id are not inserted here.
	 */
	public void insert(OperationDto dto) {
		String sql = "insert into t_operation " +
				"(operation_id, operation_name, operation_descriptions, operation_start_date, operation_end_date, " +
				"operation_type, report_type, last_edit_date, content_creating_flg, edit_lock_flg, need_sync_flg, " +
				"report_cycle, enable_report_update, enable_report_history, enable_report_edit," +
				"enable_add_report,quick_report,permit_code,permit_code_required_flg, display_permission_flg) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		insert(sql, dto.getInsertValues());
	}

	/**
	 * The values from getUpdateValues must follow the SET order and end with operation_id for the
	 * WHERE clause. Returns true when at least one row changed.
	 */
	public boolean update(OperationDto d) {
		String sql = "UPDATE t_operation " +
				"SET operation_name=?, operation_descriptions=?, operation_start_date=?, operation_end_date=?, " +
				"operation_type=?, report_type=?, last_edit_date=?, content_creating_flg=?, edit_lock_flg=?, " +
				"need_sync_flg=?, report_cycle=?, enable_report_update=?, enable_report_history=?, " +
				"enable_report_edit=?, enable_add_report=?, quick_report=?, permit_code=?, permit_code_required_flg=?, display_permission_flg=? WHERE operation_id=?";
		return update(sql, d.getUpdateValues()) > 0;
	}

	/**
	 * Update the read date (operation_open_date)
	 * @param operationId
	 * @return
	 */
	public boolean updateReadingDate(Long operationId) {
		// The stored open date is the column that the ReadingDate sort in
		// generateGetOperationQuery orders by.
		String sql = "update t_operation set operation_open_date=? WHERE operation_id=?";
		return update(sql, new Object[]{DateTimeUtil.getCurrentTimestamp(), operationId}) > 0;
	}

	/**
	 * Relation rows that use the same operation_id are removed before the t_operation row itself.
	 * Each call is a separate delete.
	 */
	public void delete(OperationDto d) {
		delete("r_task_worker_group", "operation_id=?", d.getKeyValues());
		delete("r_operation_content", "operation_id=?", d.getKeyValues());
		delete("r_operation_group_master_relation", "operation_id=?", d.getKeyValues());
		delete("t_operation", "operation_id=?", d.getKeyValues());
	}
	
	/**
     * 全データ削除
     */
    public void deleteAll() {
        // Passing a null where clause removes every row. Besides operation data, this also clears
        // tasks, reports, push messages and worker groups.
        delete("t_push_message", null, null);
        delete("r_operation_content", null, null);
        delete("r_operation_group_master_relation", null, null);
        delete("r_task_worker_group", null, null);
        delete("t_operation", null, null);
        delete("t_task", null, null);
        delete("t_task_report", null, null);
        delete("t_task_report_send", null, null);
        delete("t_task_report_items", null, null);
        delete("m_worker_group", null, null);
    }

	/**
	 * Fetch operations with the specified search condition
	 *   
	 * @param name
	 * @param periodFrom
	 * @param periodTo
	 * @param type
	 * @param groupMasterId
	 * @return
	 */
	public List<OperationDto> getOperations(String name, String periodFrom, String periodTo, OperationSortingType type, int groupMasterId) {
		// A groupMasterId of 0 means no group filter. For example, 0 becomes null, so the query
		// builder adds no group join.
		Integer groupId = (groupMasterId == 0)? null: groupMasterId;
		String sql = generateGetOperationQuery(name, periodFrom, periodTo, type, groupId);
		return rawQueryGetDtoList(sql, null, OperationDto.class);
	}
	
	/**
	 * Fetch operations with the specified search condition
	 * 
	 * @param groupMasterId
	 * @param type
	 * @return
	 */
	public List<OperationDto> getOperationsByGroupMasterId(Integer groupMasterId, OperationSortingType type) {
		// Name and period filters are null, so only the group join, if the id is not null, and the
		// sort are applied.
		String sql = generateGetOperationQuery(null, null, null, type, groupMasterId);
		return rawQueryGetDtoList(sql, null, OperationDto.class);
	}
	
	/**
	 * Generate SQL query
	 * 
	 * @param name
	 * @param periodFrom
	 * @param periodTo
	 * @param type
	 * @param groupMasterId
	 * @return
	 */
	private String generateGetOperationQuery(String name, String periodFrom, String periodTo, OperationSortingType type, Integer groupMasterId) {
		
		// The current UTC time is written into the subquery text, so report_period shows the
		// earliest report whose end has not yet passed.
		String currentDatetime = DateTimeUtil.toStringInTimeZone(new Date(), "yyyy-MM-dd HH:mm:ss", "UTC");
		
		StringBuffer sb = new StringBuffer();
		// Only the listed columns are selected. enable_report_history, quick_report and
		// display_permission_flg are left out, so convert leaves those fields at their defaults
		// for search results.
		sb.append("    SELECT top.operation_id, ")
		  .append("        top.operation_name, ")
		  .append("        top.operation_type, ")
		  .append("        top.operation_descriptions, ")
		  .append("        top.operation_start_date, ")
		  .append("        top.operation_end_date, ")
		  .append("        top.operation_open_date, ")
		  .append("        top.last_edit_date, ")
		  .append("        top.edit_lock_flg, ")
		  .append("        top.need_sync_flg, ")
		  .append("        top.content_creating_flg, ")
		  .append("        top.report_type, ")
		  .append("        top.report_cycle, ")
		  .append("        top.enable_report_update, ")
		  .append("        top.enable_report_edit, ")
          .append("        top.enable_add_report, ")
		  .append("        top.permit_code, ")
		  .append("        top.permit_code_required_flg, ")
		  // The current active period
		  .append("        CASE ")
		  .append("            WHEN report_type = 1 THEN ( ")
		  .append("                SELECT strftime('%Y/%m/%d %H:%M', datetime(ttr.report_start_date, 'localtime')) || ' ~ ' || strftime('%Y/%m/%d %H:%M', datetime(ttr.report_end_date, 'localtime')) ")
		  .append("                FROM t_task tt ")
		  .append("                    INNER JOIN t_task_report ttr ")
		  .append("                    ON tt.task_key = ttr.task_key ")
		  .append("                    AND tt.del_flg = 0 ")
		  .append("                    AND datetime(ttr.report_end_date) >= datetime('" + currentDatetime + "') ")
		  .append("                WHERE tt.operation_id = top.operation_id ")
		  .append("                ORDER BY ttr.report_start_date ASC LIMIT 1 ) ")
		  .append("            ELSE '' ")
		  .append("        END AS report_period, ")
		  // Number of report, if the operation type is routine
		  .append("        CASE ")
		  .append("            WHEN report_type = 1 THEN ( ")
		  .append("                SELECT count(*) ")
		  .append("                FROM t_task_report ")
		  .append("                WHERE task_key = (SELECT task_key FROM t_task WHERE operation_id = top.operation_id LIMIT 1) ) ")
		  .append("            ELSE 0 ")
		  .append("        END AS report_count, ")
		  // Content id
		  .append("        rpc.content_id ")
		  .append("        FROM t_operation AS top ")
		  .append("        LEFT OUTER JOIN r_operation_content AS rpc ")
		  .append("        ON top.operation_id = rpc.operation_id ")
		  .append("        AND rpc.operation_content_flg = 1 ")
		  ;
		// Join by groupMasterId
		if (groupMasterId != null) {
			// This is an inner join, so operations with no relation to this group are dropped. The
			// id is concatenated into the SQL rather than bound.
			sb.append("        INNER JOIN r_operation_group_master_relation AS rogmo ")
			  .append("        ON rogmo.operation_id = top.operation_id ")
			  .append("        AND rogmo.operation_group_master_id =" + groupMasterId);
		}
		// Search conditions
		sb.append("        WHERE top.operation_id IS NOT NULL ");
		// GLOB matches case-sensitively and uses * as its wildcard. For example, a name of ab
		// becomes '*ab*'. A name that contains * or ? also acts as a pattern.
		if (!StringUtil.isNullOrEmpty(name)) {
			// Quotes are doubled so the name stays inside the SQL literal
			sb.append("    AND top.operation_name GLOB '*" + name.replace("'", "''") + "*'")
			  ;
		}
		
		if (!StringUtil.isNullOrEmpty(periodFrom)) {
			// The input is parsed and then re-formatted as yyyy-MM-dd. Keeping operations that end
			// on or after periodFrom, together with the periodTo check below, selects operations
			// whose period overlaps the requested range.
			sb.append("    AND top.operation_end_date >= '" + DateTimeUtil.toString(DateTimeUtil.toDate(periodFrom, "UTC","yyyy-MM-dd"),"yyyy-MM-dd") + "'");
		}

		if (!StringUtil.isNullOrEmpty(periodTo)) {
			sb.append("    AND top.operation_start_date <= '" + DateTimeUtil.toString(DateTimeUtil.toDate(periodTo, "UTC","yyyy-MM-dd"),"yyyy-MM-dd") + "'");
		}
		// Sorting conditions
		if (type != null) {
			// OperationType sorts by report_type, not by operation_type. Both the default case and
			// a null type fall back to sorting by name ascending.
			switch (type) {
			case OperationName:
				sb.append("  ORDER BY top.operation_name ASC ");
				break;
			case OperationStartDateASC:
				sb.append("  ORDER BY top.operation_start_date ASC ");
				break;
			case OperationStartDateDESC:
				sb.append("  ORDER BY top.operation_start_date DESC ");
				break;
			case OperationType:
				sb.append("  ORDER BY top.report_type ASC ");
				break;
			case ReadingDate:
				sb.append("  ORDER BY top.operation_open_date DESC ");
				break;
			default:
				sb.append("  ORDER BY top.operation_name ASC ");
				break;
			}
		} else {
			sb.append("  ORDER BY top.operation_name ASC ");
		}
		// Rows with equal sort keys are further ordered by operationId
		sb.append(", top.operation_id DESC");
		// Logs the full generated SQL at verbose level.
		Logger.v(TAG, "sql=%s", sb);

		return sb.toString();
	}
	
	/**
	 * Update the column of "content_creating_flg".
	 * 
	 * @param operationId
	 * @param contentCreatingFlg
	 */
	public boolean updateContentCreatingFlg(long operationId, boolean contentCreatingFlg) {
		// This uses getOperation without the content join; update does not write content_id, so
		// the missing column does not affect the write.
		OperationDto dto = getOperation(operationId);
		if (dto != null) {
			dto.contentCreatingFlg = contentCreatingFlg;
			return update(dto);
		}
		return false;
	}

	/**
	 * Fetch the list of operations under the specified report type.
	 * 
	 * @param reportType
	 * @return
	 */
	public List<OperationDto> getOperationByReportType(Integer reportType) {

		StringBuffer sb = new StringBuffer();
		sb.append("    SELECT * ")
		  .append("    FROM t_operation ")
		  .append("    WHERE report_type = ?");
		
		String[] args = { reportType + "" };
		
		// Binds the report type as a string argument and returns every matching t_operation row.
		return rawQueryGetDtoList(sb.toString(), args, OperationDto.class);

	}
	
	/**
	 * Set "need_sync_flg" on all operations of report type 2.
	 */
	public void updateNeedSyncForReportReplyType() {

		// Each operation of report type 2 costs one select and one update, because
		// updateNeedSyncFlg reloads the row by id.
		List<OperationDto> list = getOperationByReportType(2);
		
		for (OperationDto dto: list) {
			updateNeedSyncFlg(dto.operationId, true);
		}
		
	}
	
	/**
     * Fetch the list of operations need to update by the specified groupMasterId.
	 * 
	 * @param groupMasterId
	 * @return
	 */
	public List<OperationDto> getNeedSyncOperationByGroupMasterId(Integer groupMasterId) {
		
		StringBuffer sb = new StringBuffer();
		// Both joins are inner joins, so only operations that have a flagged content row and a
		// relation to the given group, and that still need sync, are returned.
		sb.append("    SELECT * ")
		  .append("    FROM t_operation AS top ")
		  .append("    INNER JOIN r_operation_content AS rop ")
		  .append("        ON top.operation_id = rop.operation_id ")
	      .append("        AND rop.operation_content_flg = 1 ")
		  .append("    INNER JOIN r_operation_group_master_relation AS rogm ")
		  .append("        ON top.operation_id = rogm.operation_id ")
		  .append("    WHERE top.need_sync_flg = 1")
		  .append("    AND rogm.operation_group_master_id = ?");
		
		String[] args = { groupMasterId + "" };
		
		return rawQueryGetDtoList(sb.toString(), args, OperationDto.class);
		
	}
		
	/**
	 * Make sure if there are operation to update
	 * 
	 * @param groupMasterId
	 * @return
	 */
	public boolean hasNeedSyncOperationByGroupMasterId(Integer groupMasterId) {
		
		List<OperationDto> list = getNeedSyncOperationByGroupMasterId(groupMasterId);
		// Loads the whole list just to test whether it is empty. A null list counts as false.
		return (list != null && list.size() > 0);
		
	}
	
	/**
	 * Fetch routine operations (report_type 1) that don't need sync
	 *
	 * @return
	 */
	public List<OperationDto> getDeactivatedRoutineOperation() {
		
		// Uses the same report_period expression as the search query, but it selects only routine
		// operations (report_type 1) with need_sync_flg 0. content_id is not selected, so
		// contentId is not set.
		String currentDatetime = DateTimeUtil.toStringInTimeZone(new Date(), "yyyy-MM-dd HH:mm:ss", "UTC");
		
		StringBuffer sb = new StringBuffer();
		sb.append("    SELECT top.*, ")
		  .append("        CASE ")
		  .append("            WHEN report_type = 1 THEN ( ")
		  .append("                SELECT strftime('%Y/%m/%d %H:%M', datetime(ttr.report_start_date, 'localtime')) || ' ~ ' || strftime('%Y/%m/%d %H:%M', datetime(ttr.report_end_date, 'localtime')) ")
		  .append("                FROM t_task tt ")
		  .append("                    INNER JOIN t_task_report ttr ")
		  .append("                    ON tt.task_key = ttr.task_key ")
		  .append("                    AND tt.del_flg = 0 ")
		  .append("                    AND datetime(ttr.report_end_date) >= datetime('" + currentDatetime + "') ")
		  .append("                WHERE tt.operation_id = top.operation_id ")
		  .append("                ORDER BY ttr.report_start_date ASC LIMIT 1 ) ")
		  .append("            ELSE '' ")
		  .append("        END AS report_period ")
		  .append("    FROM t_operation AS top")
		  .append("    WHERE top.need_sync_flg = 0")
		  .append("    AND top.report_type = 1");
		
		return rawQueryGetDtoList(sb.toString(), null, OperationDto.class);
		
	}
	
}
