/*
 * Reads and writes the m_acms table, which holds server addresses and fetch dates, using the
 * inherited query and update helpers. Its updates have no where clause, so each one changes every
 * row in the table.
 */
package jp.ralnovio.abook.abv.bl.data.dao;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.dto.AcmsDto;

public class AcmsDao extends AbstractDao
{
	AcmsDao()
	{
		//
	}
	
	/**
	 * Copies only the columns present in the cursor, so a query that selects fewer columns leaves
	 * the other fields at their defaults.
	 */
	protected AcmsDto convert(Cursor cur)
	{
		AcmsDto dto = new AcmsDto ();
		int index = -1;

		index = cur.getColumnIndex("url_path");
	    if (index != -1) dto.urlPath = cur.getString(index);

	    index = cur.getColumnIndex("acms_address");
	    if (index != -1) dto.acmsAddress = cur.getString(index);

	    index = cur.getColumnIndex("download_server_address");
	    if (index != -1) dto.downloadServerAddress = cur.getString(index);

	    index = cur.getColumnIndex("websocket_server_http_url");
	    if (index != -1) dto.websocketServerHttpUrl = cur.getString(index);

	    index = cur.getColumnIndex("websocket_server_ws_url");
	    if (index != -1) dto.websocketServerWsUrl = cur.getString(index);
		
		index = cur.getColumnIndex("schedulelist_last_fetch_date");
		if (index != -1) dto.scheduleListLastFetchDate = cur.getString(index);

		index = cur.getColumnIndex("contentversion_last_fetch_date");
		if (index != -1) dto.contentVersionLastFetchDate = cur.getString(index);
		
		return dto;
	}
	
	public String getUrlPath()
	{
		return rawQueryGetString("select url_path from m_acms", null);
	}
	
	public AcmsDto getAcms()
	{
		return rawQueryGetDto("select * from m_acms", null, AcmsDto.class);
	}

	public void insert(AcmsDto dto)
	{
		String sql =
			"insert into m_acms (url_path, acms_address," +
			"download_server_address, websocket_server_http_url, websocket_server_ws_url, schedulelist_last_fetch_date, contentversion_last_fetch_date) " +
			"values (?,?,?,?,?,?,?)";

		// getInsertValues must supply seven values in the column order listed above.
		insert(sql, dto.getInsertValues());
	}
	
	// m_acmsテーブルのlast_announce_change_password_dateの更新日付が今日と同じ日付の場合、true値を返却する
	public boolean isTodayLastAnnounceChangePasswordDate()
	{
		// SQLite's DATE('NOW','LOCALTIME') gives today's local date as YYYY-MM-DD, so the result
		// is true only when the stored value equals today's date in exactly that form.
		String sql = "select COUNT(url_path) AS last_count from m_acms where last_announce_change_password_date=DATE('NOW','LOCALTIME')";
		int result = rawQueryGetInt(sql, null);
		return (result > 0)? true : false;
	}
	
	// m_acmsテーブルのlast_announce_change_password_dateを現在日付で更新する
	public void updateLastAnnounceChangePasswordDate()
	{
		String sql = "update m_acms set last_announce_change_password_date=DATE('NOW','LOCALTIME')";

		update(sql, null);
	}

	/**
	 * 最新のコンテンツデータ取得日を取得する
	 * @return 最新のコンテンツデータ取得日
	 */
	public String selectContentVersionLastFetchDate()
	{
		String sql = "select contentversion_last_fetch_date from m_acms order by contentversion_last_fetch_date desc limit 1";
		String date = rawQueryGetString(sql, null);

		return date == null ? null : date;
	}

	/**
	 * スケジュールリスト取得日時を更新する
	 * @param date 最新のスケジュールリスト取得日時
	 * @return true:更新結果OK false:更新結果NG
	 */
	public boolean updateScheduleListLastFetchDate(String date)
	{
		String sql = "update m_acms set schedulelist_last_fetch_date=?";
		Object[] params = new Object[]{
				date,
		};

		// Returns true when changes() reports at least one row, so it returns false when m_acms is
		// empty.
		return update(sql, params) > 0 ? true : false;
	}

	/**
	 * コンテンツデータ取得日時を更新する
	 * @param date 最新のコンテンツデータ取得日時
	 * @return true:更新結果OK false:更新結果NG
	 */
	public boolean updateContentVersionLastFetchDate(String date)
	{
		String sql = "update m_acms set contentversion_last_fetch_date=?";
		Object[] params = new Object[]{
				date,
		};

		return update(sql, params) > 0 ? true : false;
	}

	public void clearFetchDate()
	{
		// Blanks both fetch dates with empty strings rather than null, using two separate updates
		// with no surrounding transaction.
		updateScheduleListLastFetchDate("");
		updateContentVersionLastFetchDate("");
	}
}
