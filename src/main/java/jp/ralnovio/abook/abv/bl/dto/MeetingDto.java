/*
 * Holds one meeting room entry from the meeting server and converts its UTC creation time for
 * display.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * 会議室の一覧の1件（会議サーバの応答）
 */
public class MeetingDto {
	public int meetingId;
	public String title;
	public int type;
	public int attendees;
	public String ownerLoginId;
	public String ownerName;
	public String createdate;		// 作成日時（UTC、yyyy-MM-dd HH:mm:ss）
	public String presenterskey;
	public String appversion;
	public boolean isEmptyView;

	/**
	 * 作成日時を端末のタイムゾーンの文字列にする。変換できない場合はそのまま返す。
	 */
	public String getCreateDateInLocalTime() {
		// A null result from parsing is the signal to fall back to the raw text.
		Date date = DateTimeUtil.toDate(createdate, "UTC", "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			return createdate;
		}
		// The output uses slashes and drops the seconds, so a time of 09:05:30 shows as 09:05.
		return DateTimeUtil.toString(date, "yyyy/MM/dd HH:mm");
	}
}
