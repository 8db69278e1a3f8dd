/*
 * Holds the fields of one download-log request. The constructor fixes the start time, resource
 * version, device type and status, while the end time and size stay null until their setters are
 * called. The getters return timestamps as "yyyy-MM-dd HH:mm:ss" strings and the status as its
 * type() string, and return null for anything unset.
 */
package jp.ralnovio.abook.abv.bl.acms.client.parameters;

import java.sql.Timestamp;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.adf.util.DateTimeUtil;

/**
 * ダウンロードログ登録(contentDownloadLog)のパラメータ
 */
public class ContentDownloadLogParameters extends AcmsContentParameters {
	private Timestamp downloadStartDate;
	private int resourceVersion;
	private int deviceTypeId;
	private DownloadStatusType downloadStatus;
	/**
	 * Stays null unless setDownloadEndtime is called, so a log built only by the constructor
	 * reports a null end time.
	 */
	private Timestamp downloadEndtime;
	/**
	 * Boxed Long so that an unset size stays null; setDownloadSize boxes its primitive argument.
	 */
	private Long downloadSize;

	/**
	 * コンストラクタ
	 * @param sid セッションID
	 * @param contentId コンテンツID
	 * @param downloadStartDate ダウンロード開始日時
	 * @param resourceVersion リソースバージョン
	 * @param deviceTypeId 端末種別(3:Android)
	 * @param downloadStatus ダウンロード状態
	 */
	public ContentDownloadLogParameters(String sid, long contentId, Timestamp downloadStartDate, int resourceVersion, int deviceTypeId, DownloadStatusType downloadStatus) {
		super(sid, contentId);
		this.downloadStartDate = downloadStartDate;
		this.resourceVersion = resourceVersion;
		this.deviceTypeId = deviceTypeId;
		this.downloadStatus = downloadStatus;
	}

	public void setDownloadEndtime(Timestamp downloadEndtime) {
		this.downloadEndtime = downloadEndtime;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getDownloadStartDate() {
		return downloadStartDate == null ? null : DateTimeUtil.toString(downloadStartDate, "yyyy-MM-dd HH:mm:ss");
	}

	public int getResourceVersion() {
		return resourceVersion;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	/**
	 * Gives the stored string, not the display text: Downloading yields "downloading", AutoPaused
	 * yields "autoPaused".
	 */
	public String getDownloadStatus() {
		return downloadStatus == null ? null : downloadStatus.type();
	}

	public String getDownloadEndtime() {
		return downloadEndtime == null ? null : DateTimeUtil.toString(downloadEndtime, "yyyy-MM-dd HH:mm:ss");
	}

	public Long getDownloadSize() {
		return downloadSize;
	}
}
