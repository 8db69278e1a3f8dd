/*
 * SQL sort direction whose string starts with a space, so "order by name" + DESC.direction() gives
 * "order by name DESC".
 */
package jp.ralnovio.abook.abv.bl.data;

/**
 * SQLの並び順
 */
public enum SortDirection {
	ASC(" ASC"),
	DESC(" DESC");

	private final String direction;

	private SortDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * @return ORDER BY に付ける文字列
	 */
	public String direction() {
		return direction;
	}
}
