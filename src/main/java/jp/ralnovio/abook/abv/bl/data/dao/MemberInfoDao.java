/*
 * Holds the logged-in member in t_member_info and clears tables tied to that member. convert maps
 * a row to MemberInfoDto, turning date text into UTC dates and the password-change column into a
 * RequirePasswordChangeCode. Writes bind the insert and update values of MemberInfoDto, whose
 * order matches the column lists here, with login_id as the update key. The last-update text and
 * the delete helpers act on whole tables without a where clause.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * ログインしたメンバーの情報（t_member_info）を操作します。行は最大1件です。
 */
public class MemberInfoDao extends AbstractDao {

	/* package */MemberInfoDao() {
	}

	@Override
	protected MemberInfoDto convert(Cursor c) {
		MemberInfoDto dto = new MemberInfoDto();

		int col = c.getColumnIndex("sid");
		if (col != -1) {
			dto.sid = c.getString(col);
		}
		col = c.getColumnIndex("login_id");
		if (col != -1) {
			dto.loginId = c.getString(col);
		}
		col = c.getColumnIndex("member_name");
		if (col != -1) {
			dto.memberName = c.getString(col);
		}
		col = c.getColumnIndex("password");
		if (col != -1) {
			dto.password = c.getString(col);
		}
		col = c.getColumnIndex("login_status");
		if (col != -1) {
			dto.loginStatus = c.getInt(col);
		}
		col = c.getColumnIndex("invalid_password_count");
		if (col != -1) {
			dto.invalidPasswordCount = c.getInt(col);
		}
		col = c.getColumnIndex("last_login_date");
		if (col != -1) {
			// The three date columns are parsed as UTC text with the second-level pattern.
			dto.lastLoginDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("last_cms_access_date");
		if (col != -1) {
			dto.lastCMSAccessDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("last_change_password_date");
		if (col != -1) {
			dto.lastChangePasswordDate = DateTimeUtil.toDate(c.getString(col), "UTC", "yyyy-MM-dd HH:mm:ss");
		}
		col = c.getColumnIndex("required_password_change");
		if (col != -1) {
			// The stored integer is turned into its decimal text before parsing, so a column value
			// of 1 is passed as "1".
			dto.requiredPasswordChange = RequirePasswordChangeCode.parse(String.valueOf(c.getInt(col)));
		}
		col = c.getColumnIndex("user_id");
		if (col != -1) {
			dto.userId = c.getInt(col);
		}
		col = c.getColumnIndex("worker_code");
		if (col != -1) {
			dto.workerCode = c.getString(col);
		}
		return dto;
	}

	public MemberInfoDto getMemberInfo() {
		// There is no where clause, so the result does not depend on login state.
		return rawQueryGetDto("select * from t_member_info", null, MemberInfoDto.class);
	}

	/**
	 * 指定したログイン状態のメンバーを返す。
	 */
	public MemberInfoDto getMemberInfo(int loginStatus) {
		return rawQueryGetDto("select * from t_member_info where login_status=?", new String[] {"" + loginStatus}, MemberInfoDto.class);
	}

	public void insertMemberInfo(MemberInfoDto dto) {
		insert("insert into t_member_info (sid, login_id, member_name, password, login_status, invalid_password_count, last_login_date, last_cms_access_date, last_change_password_date, required_password_change, user_id, worker_code) values (?,?,?,?,?,?,?,?,?,?,?,?)", dto.getInsertValues());
	}

	/**
	 * @return 更新した行があればtrue
	 */
	public boolean updateMemberInfo(MemberInfoDto dto) {
		// login_id is the last value and serves as the key, so a login id not in the table updates
		// nothing and returns false.
		return update("update t_member_info set sid=?, member_name=?, password=?, login_status=?, invalid_password_count=?, last_login_date=?, last_cms_access_date=?, last_change_password_date=?, required_password_change=?, user_id=?, worker_code=? where login_id=?", dto.getUpdateValues()) > 0;
	}

	public void deleteMemberInfo() {
		// A null where clause and null arguments delete every row.
		delete("t_member_info", null, null);
	}

	/**
	 * カテゴリの最終更新情報
	 */
	public String getLastUpdateInfor() {
		return rawQueryGetString("select last_update_infor from t_member_info", null);
	}

	public void updateLastUpdateInfor(String lastUpdateInfor) {
		// There is no where clause, so the value is written to every member row.
		update("update t_member_info set last_update_infor=?", new Object[] {lastUpdateInfor});
	}

	/**
	 * メンバーのダウンロード情報（ダウンロードキュー）を削除する。allDeleteのときはカテゴリ・グループとの関連も削除する。
	 */
	public void deleteMemberContentInfo(boolean allDelete) {
		// The download queue is always cleared. The category and group relations are cleared only
		// when allDelete is true.
		delete("t_content_download_queue", null, null);
		if (allDelete) {
			delete("r_content_category", null, null);
			delete("r_content_group", null, null);
		}
	}

	/**
	 * メンバーのマイデータ（ブックマーク、メモ、マーキング）を削除する。
	 */
	public void deleteMemberMydataInfo() {
		// Bookmarks, memos and markings are cleared for all content, not for one content id.
		delete("t_content_bookmark", null, null);
		delete("t_content_memo", null, null);
		delete("t_content_marking", null, null);
	}
}
