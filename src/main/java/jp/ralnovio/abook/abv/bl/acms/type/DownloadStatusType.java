/*
 * Pairs each download state with a camel-case string for storage and a capitalized string for
 * display; the display string always equals the constant's name. For example, AutoPaused stores
 * "autoPaused" and displays "AutoPaused". No reverse lookup is defined here.
 */
package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * コンテンツのダウンロード状態。<br>
 * type() は t_content.status / t_content_download_queue.status に保存する値。
 */
public enum DownloadStatusType {
	Initializing("initializing", "Initializing"),
	Waiting("waiting", "Waiting"),
	Downloading("downloading", "Downloading"),
	Paused("paused", "Paused"),
	AutoPaused("autoPaused", "AutoPaused"),
	Canceled("canceled", "Canceled"),
	Failed("failed", "Failed"),
	Succeeded("succeeded", "Succeeded");

	private final String type;
	private final String display;

	DownloadStatusType(String type, String display) {
		this.type = type;
		this.display = display;
	}

	/**
	 * @return DB に保存する文字列
	 */
	public String type() {
		return type;
	}

	/**
	 * @return ログ表示用の文字列
	 */
	public String display() {
		return display;
	}
}
