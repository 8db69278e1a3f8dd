/*
 * Carries one download's state, an implementation-specific payload and an optional error to
 * whoever is notified. State and error can change after construction. The custom information is
 * fixed by the two-argument constructor and stays null with the no-argument one.
 */
package jp.ralnovio.adf.net.http;

import jp.ralnovio.adf.core.ADFObject;

/**
 * HTTP通信によるダウンロードの状態を通知する基本のモデルクラスです。
 */
public class HttpDownloadSimpleNotification extends ADFObject {
	protected HttpDownloadState downloadState;
	protected Object customInformation;
	protected Exception error;

	/**
	 * コンストラクタ
	 */
	public HttpDownloadSimpleNotification() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param state
	 *            ダウンロードの状態
	 * @param customInfo
	 *            実装固有の値
	 */
	public HttpDownloadSimpleNotification(HttpDownloadState state, Object customInfo) {
		this.downloadState = state;
		this.customInformation = customInfo;
	}

	public HttpDownloadState getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(HttpDownloadState downloadState) {
		this.downloadState = downloadState;
	}

	public Object getCustomInformation() {
		return customInformation;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	/**
	 * @return ダウンロード中の場合true
	 */
	public boolean isDownloading() {
		// Compares by identity with the enum constant, so a null state gives false.
		return downloadState == HttpDownloadState.downloading;
	}
}
