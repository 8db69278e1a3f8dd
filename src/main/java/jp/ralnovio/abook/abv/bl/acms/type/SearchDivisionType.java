package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * 検索区分
 */
public enum SearchDivisionType {
	/** タイトル */
	Title,
	/** タグ */
	Tag,
	/** 全文 */
	FullText
}
