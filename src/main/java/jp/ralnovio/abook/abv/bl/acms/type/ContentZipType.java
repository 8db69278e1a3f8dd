package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * ダウンロードするコンテンツ zip の種類
 */
public enum ContentZipType {
	/** コンテンツ本体 */
	ContentDownload,
	/** コンテンツ詳細情報 (json.txt など) */
	ContentInfo
}
