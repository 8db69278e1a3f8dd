/*
 * Stores and reads push messages in t_push_message, each tied to an operation ID and optionally a
 * room. Writes run inside a transaction that rolls back and rethrows unchecked on failure. Reads
 * join t_operation to add operation_name, which insert never writes and which reaches the DTO only
 * through these joins. selectAll lists every message, while select and selectChat fetch one.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.Date;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/** プッシュメッセージを専用操作します。<br>
 *
 * */
public class PushMessageDao extends AbstractDao {
	/** ログ出力用タグ */
	private static final String TAG = "PushMessageDao";

	/**
	 * Fields are filled only for columns present in the cursor. push_send_date is parsed as UTC
	 * with minute precision, and reading_flg becomes a boolean through the inherited toBool.
	 */
	@Override
	protected PushMessageDto convert(Cursor c) {
		PushMessageDto dto = new PushMessageDto();

		int col = c.getColumnIndex("push_message_id");
		if (col != -1) {
			dto.pushMessageId = c.getLong(col);
		}
		col = c.getColumnIndex("operation_id");
		if (col != -1) {
			dto.operationId = c.getLong(col);
		}
		col = c.getColumnIndex("push_send_login_id");
		if (col != -1) {
			dto.pushSendLoginId = c.getString(col);
		}
		col = c.getColumnIndex("push_send_date");
		if (col != -1) {
			dto.pushSendDate = DateTimeUtil.toDate(c.getString(col),
					"UTC", "yyyy-MM-dd HH:mm");
		}
		col = c.getColumnIndex("push_message");
		if (col != -1) {
			dto.pushMessage = c.getString(col);
		}
		col = c.getColumnIndex("reading_flg");
		if (col != -1) {
			dto.readingFlg = toBool(c.getInt(col));
		}
		col = c.getColumnIndex("room_id");
		if (col != -1) {
			dto.roomId = c.getLong(col);
		}
		col = c.getColumnIndex("room_name");
		if (col != -1) {
			dto.roomName = c.getString(col);
		}

		col = c.getColumnIndex("operation_name");
		if (col != -1) {
			dto.operationName = c.getString(col);
		}

		return dto;
	}

	/** プッシュメッセージを登録します。 */
	public void insert(PushMessageDto pushMessageDto) {
		StringBuffer sql = new StringBuffer();
		// OR IGNORE skips a row that breaks a table constraint instead of failing, and
		// getInsertValues must follow the eight listed columns in order. The two-argument insert
		// called below is the inherited one, not a recursive call to this method.
		sql.append(" INSERT OR IGNORE INTO t_push_message ");
		sql.append(" (push_message_id, operation_id, push_send_login_id, push_send_date, push_message, reading_flg, room_id, room_name) ");
		sql.append(" VALUES (?,?,?,?,?,?,?,?) ");

		try {
			beginTransaction();
			insert(sql.toString(), pushMessageDto.getInsertValues());
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("insert PushMessageDto failed.", e);
			throw new RuntimeException(e);
		}
		Logger.v(TAG, "sql=%s", sql);

	}

	/** 読み込みフラグを更新します。 */
	public void updateReadingFlg(long pushMessageId) {
		String[] whereClause = {pushMessageId + ""};

		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE t_push_message ");
		// The flag is set to 1 whatever its prior value, so marking a message read twice changes
		// nothing further. The array named whereClause holds the bound ID, not a clause.
		sql.append("    SET reading_flg = 1 ");
		sql.append("  WHERE push_message_id = ? ");

		try {
			beginTransaction();
			update(sql.toString(), whereClause);
			commit();
		} catch (Exception e) {
			rollback();
			Logger.e("updateReadingFlg failed.", e);
			throw new RuntimeException(e);
		}
		Logger.v(TAG, "sql=%s", sql);

	}

	/** 該当作業のメッセージを削除します。<br>
	 * 
	 * */
	public void delete(long operationId) {
		String whereClause = "operation_id=?";

		// Removes every message of the operation, whatever its room or read state.
		delete("t_push_message", whereClause, new String[] { operationId + "" });
	}

	/** プッシュメッセージリストを全て取得します。 */
	public List<PushMessageDto> selectAll() {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT tpm.push_message_id, tpm.operation_id, tpm.push_send_login_id, tpm.push_send_date, tpm.push_message, tpm.reading_flg, top.operation_name, tpm.room_id, tpm.room_name ");
		sql.append(" FROM t_push_message AS tpm ");
		// The LEFT OUTER JOIN keeps messages whose operation is not in t_operation, giving them no
		// operation name. Sorting by descending ID puts the newest IDs first.
		sql.append(" LEFT OUTER JOIN t_operation AS top ");
		sql.append(" ON tpm.operation_id = top.operation_id ");
		sql.append(" ORDER BY tpm.push_message_id DESC ");

		Logger.v(TAG, "sql=%s", sql);

		return rawQueryGetDtoList(sql.toString(), null, PushMessageDto.class);
	}

	/** プッシュメッセージを1件取得します。 */
	public PushMessageDto select(long pushMessageId) {
		String[] whereArgs = { pushMessageId + "" };
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT tpm.push_message_id, tpm.operation_id, tpm.push_send_login_id, tpm.push_send_date, tpm.push_message, tpm.reading_flg, top.operation_name, tpm.room_id, tpm.room_name ");
		sql.append(" FROM t_push_message AS tpm ");
		// Unlike selectAll this uses an INNER JOIN, so a message whose operation is missing from
		// t_operation is not returned even if its ID exists.
		sql.append(" INNER JOIN t_operation AS top ");
		sql.append(" ON tpm.operation_id = top.operation_id ");
		sql.append(" WHERE tpm.push_message_id = ? ");

		Logger.v(TAG, "sql=%s", sql);

		return rawQueryGetDto(sql.toString(), whereArgs, PushMessageDto.class);
	}
	
	/** プッシュメッセージを1件取得します。 */
	public PushMessageDto selectChat(long pushMessageId, long operationId, Date sendDate) {
		// sendDate is bound in the UTC text form that insert stores push_send_date in.
		String[] whereArgs = { pushMessageId + "", operationId + "", DateTimeUtil.toStringInTimeZone(sendDate, "yyyy-MM-dd HH:mm:ss.SSS", "UTC") };
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT tpm.push_message_id, tpm.operation_id, tpm.push_send_login_id, tpm.push_send_date, tpm.push_message, tpm.reading_flg, top.operation_name, tpm.room_id, tpm.room_name ");
		sql.append(" FROM t_push_message AS tpm ");
		sql.append(" INNER JOIN t_operation AS top ");
		sql.append(" ON tpm.operation_id = top.operation_id ");
		sql.append(" WHERE tpm.push_message_id = ? ");
		// A message is returned only when its ID, operation ID and stored send date all match,
		// with the same INNER JOIN restriction as select.
		sql.append(" AND tpm.operation_id = ? ");
		sql.append(" AND tpm.push_send_date = ? ");

		Logger.v(TAG, "sql=%s", sql);

		return rawQueryGetDto(sql.toString(), whereArgs, PushMessageDto.class);
	}
}
