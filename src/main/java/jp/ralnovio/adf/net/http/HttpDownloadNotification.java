/*
 * Model for the progress of one HTTP download. It holds source and output file names, total and
 * downloaded byte counts and a percentage, on top of the state, custom information and error
 * inherited from HttpDownloadSimpleNotification. addDownloadedSize recomputes the percentage from
 * the current totals, so fileSize must be set first for the rate to become non-zero.
 * isDownloadCompleted reads that percentage, and toString prints every field for logging.
 */
package jp.ralnovio.adf.net.http;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * HTTP通信による、コンテンツのダウンロード通知であるモデルクラスです。
 */
public class HttpDownloadNotification extends HttpDownloadSimpleNotification {
	private static final String TAG = "HttpDownloadNotification";
	protected String downloadFileName,outputFileName;
	protected float downloadRate;
	protected long fileSize;
	protected long downloadedSize;
	private Object lock = new Object();

	protected static final String Percent = "%";
	protected static final String BraceL = "[";
	protected static final String BraceR = "]";
	protected static final String Delimiter = ", ";

	/**
	 * コンストラクタ
	 */
	public HttpDownloadNotification() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param requestNo
	 *            ダウンロード要求の番号
	 * @param state
	 *            ダウンロードの状態
	 * @param customInfo
	 *            実装固有の値
	 */
	public HttpDownloadNotification(int requestNo, String downloadFileName,
			HttpDownloadState state, Object customInfo) {
		super(state, customInfo);

		this.downloadFileName = downloadFileName;
		// The output name starts equal to the download name. No method here changes it, but the
		// field is protected.
		this.outputFileName = downloadFileName;
		// size
		this.fileSize = 0;
		this.downloadedSize = 0;
		this.downloadRate = 0;
		// error
		this.error = null;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public float getDownloadRate() {
		return downloadRate;
	}

	public void setDownloadRate(float downloadRate) {
		this.downloadRate = downloadRate;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	/**
	 * ダウンロードサイズを排他制御の下で加算し、ダウンロード率を更新する。
	 *
	 * @param length
	 *            追加すべきサイズ
	 */
	public void addDownloadedSize(long length) {
		// Only this method takes the lock; the setters and getters do not. The size update and
		// rate recomputation therefore stay together only among calls to this method.
		synchronized (lock) {
			this.downloadedSize = this.downloadedSize + length;
			// The rate is downloaded / total * 100 as a float, so 500 of 2000 bytes gives 25.0. A
			// zero file size or a non-positive downloaded total sets the rate to 0.
			if ((this.fileSize > 0) && (this.downloadedSize > 0)) {
				this.downloadRate = (float) this.downloadedSize
						/ this.fileSize * 100;
			} else {
				this.downloadRate = 0;
			}
		}
	}

	public boolean isDownloadCompleted() {
		if (downloadRate != 100.0f) {
			Logger.w(TAG, "Not DownloadCompleted :fileSize : " + fileSize
					+ " downloadedSize : " + downloadedSize + " downloadRate : "
					+ downloadRate + " downloadFileName : " + downloadFileName);
		}
		// Completion needs exactly 100. When downloadedSize equals fileSize, the division gives
		// exactly 1 and the rate exactly 100. A total beyond the file size gives more than 100 and
		// counts as incomplete, with the warning above logged.
		return downloadRate == 100.0f;
	}

	/**
	 * 連結されたモデルの情報を表す文字列を返却します。
	 *
	 * @return モデルの連結情報
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append(BraceL);
		sb.append("downloadState:");
		sb.append(this.downloadState);
		sb.append(Delimiter);

		sb.append("downloadFileName:");
		sb.append(this.downloadFileName);
		sb.append(Delimiter);

		sb.append("outputFileName:");
		sb.append(this.outputFileName);
		sb.append(Delimiter);

		sb.append("downloaded:");
		sb.append(this.downloadedSize);
		sb.append("/");
		sb.append(this.fileSize);
		sb.append("bytes ");
		sb.append(getDownloadRate());
		sb.append(Percent);
		sb.append(Delimiter);
		sb.append("customInfomation:");
		sb.append(this.customInformation);
		sb.append(Delimiter);
		sb.append("Error:");
		sb.append(this.error);
		sb.append(BraceR);

		return sb.toString();
	}

}
