/*
 * Carries one reading-log record: start and end times, duration, device type, an optional
 * position, mode and two JSON logs. The getters turn timestamps into "yyyy-MM-dd HH:mm:ss" strings
 * and JSON objects into their text form, and pass null through unchanged.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import java.sql.Timestamp;

import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONObject;

/**
 * 閲覧ログ登録(contentReadingLog)のパラメータ
 */
public class ContentReadingLogParameters extends AcmsContentParameters {
	private Timestamp startDate;
	private Timestamp endDate;
	/**
	 * Taken as given and not derived from startDate and endDate; nothing here checks that the
	 * three agree.
	 */
	private int duration;
	private int deviceTypeId;
	/**
	 * Boxed so that a missing position stays null instead of becoming 0.0; longitude follows the
	 * same rule.
	 */
	private Double latitude;
	private Double longitude;
	private int mode;
	private JSONObject pageLog;
	private JSONObject objectLog;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param contentId コンテンツID
	 * @param startDate 閲覧開始日時
	 * @param endDate 閲覧終了日時
	 * @param duration 閲覧時間(秒)
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param latitude 緯度
	 * @param longitude 経度
	 * @param mode 閲覧モード
	 * @param pageLog ページ閲覧ログ
	 * @param objectLog オブジェクトログ
	 */
	public ContentReadingLogParameters(String sid, long contentId, Timestamp startDate, Timestamp endDate, int duration, int deviceTypeId, Double latitude, Double longitude, int mode, JSONObject pageLog, JSONObject objectLog) {
		super(sid, contentId);
		this.startDate = startDate;
		this.endDate = endDate;
		this.duration = duration;
		this.deviceTypeId = deviceTypeId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.mode = mode;
		this.pageLog = pageLog;
		this.objectLog = objectLog;
	}

	public String getStartDate() {
		return startDate == null ? null : DateTimeUtil.toString(startDate, "yyyy-MM-dd HH:mm:ss");
	}

	public String getEndDate() {
		return endDate == null ? null : DateTimeUtil.toString(endDate, "yyyy-MM-dd HH:mm:ss");
	}

	public int getDuration() {
		return duration;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public int getMode() {
		return mode;
	}

	public String getPageLog() {
		// The object is serialized at call time, so any change made to pageLog after construction
		// appears in the returned text.
		return pageLog == null ? null : pageLog.toString();
	}

	public String getObjectLog() {
		return objectLog == null ? null : objectLog.toString();
	}
}
