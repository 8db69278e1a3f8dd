/*
 * Sort keys for contents; the constants carry no stored code and no parser.
 */
package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * コンテンツの並び順
 */
public enum ContentSortingType {
	ContentId,
	ContentName,
	ContentNameKana,
	ContentSize,
	DeliveryStartDate,
	DownloadDate,
	ReadingCount,
	ReadingDate
}
