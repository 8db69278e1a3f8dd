/*
 * Holds the logged-in member's row, including the session id, the encrypted password, login
 * counters and dates. Its insert and update lists follow the column order of MemberInfoDao's
 * statements. The password-change code is stored as its ordinal, with None used when it is unset.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;

/**
 * ログインしたメンバーの情報（t_member_info）
 */
public class MemberInfoDto extends AbstractDto {
	public String sid;									// セッションID
	public String loginId;								// ログインID（主キー）
	public String memberName;							// メンバー名
	public String password;								// 暗号化したパスワード
	public int loginStatus;								// ログイン状態（LoginStatus.statusCode()）
	public int invalidPasswordCount;					// パスワード誤り回数
	public Date lastLoginDate;							// 最終ログイン日時
	public Date lastCMSAccessDate;						// 最終CMSアクセス日時
	public Date lastChangePasswordDate;					// 最終パスワード変更日時
	public RequirePasswordChangeCode requiredPasswordChange;	// パスワード変更要否
	public int userId;									// ユーザID
	public String workerCode;							// 作業者コード

	public void setLastChangePasswordDate(Date lastChangePasswordDate) {
		this.lastChangePasswordDate = lastChangePasswordDate;
	}

	@Override
	public Object[] getInsertValues() {
		// Holds twelve values in the column order of MemberInfoDao's insert. A null
		// requiredPasswordChange is written as the ordinal of None.
		return new Object[] {
				sid,
				loginId,
				memberName,
				password,
				loginStatus,
				invalidPasswordCount,
				lastLoginDate,
				lastCMSAccessDate,
				lastChangePasswordDate,
				requiredPasswordChange == null ? RequirePasswordChangeCode.None.ordinal() : requiredPasswordChange.ordinal(),
				userId,
				workerCode
		};
	}

	/**
	 * 更新するカラムのあとにlogin_id
	 */
	@Override
	public Object[] getUpdateValues() {
		// Holds the same values with loginId moved from the front to the end, where it binds the
		// where clause.
		return new Object[] {
				sid,
				memberName,
				password,
				loginStatus,
				invalidPasswordCount,
				lastLoginDate,
				lastCMSAccessDate,
				lastChangePasswordDate,
				requiredPasswordChange == null ? RequirePasswordChangeCode.None.ordinal() : requiredPasswordChange.ordinal(),
				userId,
				workerCode,
				loginId
		};
	}

	@Override
	public String[] getKeyValues() {
		// The login id alone is the key.
		return new String[] {
				loginId
		};
	}
}
