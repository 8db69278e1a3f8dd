/*
 * Keeps password lock state in m_password_lock_info. All rows are read at once, and a row is
 * inserted when none exists or updated by ID otherwise.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.PasswordLockInfoDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * パスワードロック情報を操作します。
 *
 */
public class PasswordLockInfoDao extends AbstractDao {

	/* package */PasswordLockInfoDao() {
	}

	@Override
	protected PasswordLockInfoDto convert(Cursor c) {
		PasswordLockInfoDto dto = new PasswordLockInfoDto();

        int col = c.getColumnIndex("id");
        if (col != -1) {
        	dto.id = c.getInt(col);
        }

        col = c.getColumnIndex("invalid_password_count");
        if (col != -1) {
        	dto.invalidPasswordCount = c.getShort(col);
        }

        col = c.getColumnIndex("password_lock_date");
        if (col != -1) {
        	dto.passwordLockDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
        }

		return dto;
	}

    public List<PasswordLockInfoDto> getPasswordLockInfo() {
    	return rawQueryGetDtoList("select * from m_password_lock_info", null, PasswordLockInfoDto.class);
    }

    /** パスワードロックがDBに存在しない場合に使用する */
    public void insertPasswordLockInfo(PasswordLockInfoDto dto) {
    	// getInsertValues must give ID, count and date in that order.
    	insert("insert into m_password_lock_info (id, invalid_password_count, password_lock_date) values (?,?,?)", dto.getInsertValues());
    }

    /** パスワードロックがDBに存在する場合に使用する */
    public boolean updatePasswordLockInfo(PasswordLockInfoDto dto) {
    	// getUpdateValues must give count, date and then ID; false means no row had that ID.
    	long row = update("update m_password_lock_info set invalid_password_count=?, password_lock_date=? where id=?", dto.getUpdateValues());
       	return row > 0;
    }

}
