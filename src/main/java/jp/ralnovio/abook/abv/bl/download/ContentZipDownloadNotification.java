/*
 * Wraps a generic HTTP download notification with the content id and the app's download status, so
 * a listener can tell which content item a progress or error event belongs to.
 */
package jp.ralnovio.abook.abv.bl.download;

import jp.ralnovio.abook.abv.bl.acms.type.DownloadStatusType;
import jp.ralnovio.adf.net.http.HttpDownloadNotification;

/**
 * コンテンツzipのダウンロード通知。HTTPのダウンロード通知にコンテンツIDとダウンロード状態を加える。
 */
public class ContentZipDownloadNotification extends HttpDownloadNotification {
	/** コンテンツID */
	public long contentId;
	/** ダウンロード状態 */
	public DownloadStatusType downloadStatus;

	/**
	 * コンストラクタ
	 */
	public ContentZipDownloadNotification() {
	}

	/**
	 * HTTPのダウンロード通知から作成する。コンテンツIDは通知の実装固有の値（ダウンロード時のタグ）から取る。
	 *
	 * @param notification HTTPのダウンロード通知
	 * @param newStatus ダウンロード状態
	 */
	public ContentZipDownloadNotification(HttpDownloadNotification notification, DownloadStatusType newStatus) {
		// The superclass takes the file name, the state and the custom information. The remaining
		// progress and error fields are copied one by one below.
		super(0, notification.getDownloadFileName(), notification.getDownloadState(), notification.getCustomInformation());
		this.outputFileName = notification.getOutputFileName();
		this.fileSize = notification.getFileSize();
		this.downloadedSize = notification.getDownloadedSize();
		this.downloadRate = notification.getDownloadRate();
		this.error = notification.getError();
		// The content id travels as the custom information. If that value is not a Long, contentId
		// stays 0.
		if (customInformation instanceof Long) {
			this.contentId = (Long) customInformation;
		}
		this.downloadStatus = newStatus;
	}

	public long getContentId() {
		return contentId;
	}

	public DownloadStatusType getDownloadStatus() {
		return downloadStatus;
	}
}
