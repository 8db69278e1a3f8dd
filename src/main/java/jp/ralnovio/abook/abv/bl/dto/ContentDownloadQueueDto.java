/*
 * Holds one download queue entry per content item, plus two values copied from t_content that are
 * never written to the queue.
 */
package jp.ralnovio.abook.abv.bl.dto;

import java.util.Date;

/**
 * コンテンツのダウンロードキュー（t_content_download_queue）
 */
public class ContentDownloadQueueDto extends AbstractDto {
	public long contentId;					// コンテンツID（主キー）
	public String status;					// ダウンロード状態（DownloadStatusType.type()）
	public Date startDate;					// ダウンロード開始日時
	public Date endDate;					// ダウンロード終了日時
	public int downloadProgress;			// 進捗（%）
	public long resourceDownloadedBytes;	// 受信済みバイト数

	// t_contentの値
	public int resourceVersion;
	public boolean logSendedFlg;

	@Override
	public Object[] getInsertValues() {
		// Holds the six queue columns. resourceVersion and logSendedFlg are not included.
		return new Object[] {
				contentId,
				status,
				startDate,
				endDate,
				downloadProgress,
				resourceDownloadedBytes
		};
	}

	@Override
	public String[] getKeyValues() {
		// The content id alone identifies the queue entry.
		return new String[] {
				"" + contentId
		};
	}
}
