/*
 * Maps a saved sort-setting number to an order. parse scans all five constants and falls back to
 * OperationName, so 0 or 9 both give name order.
 */
package jp.ralnovio.abook.abv.bl.acms.type;

/**
 * 作業の並び順。値はユーザ設定 operation_sort_condition に保存する番号。
 */
public enum OperationSortingType {
	OperationName(1),
	OperationStartDateASC(2),
	OperationStartDateDESC(3),
	OperationType(4),
	ReadingDate(5);

	private final int id;

	OperationSortingType(int id) {
		this.id = id;
	}

	/**
	 * 設定値を解析する。不明な値は OperationName とする。
	 */
	public static OperationSortingType parse(int id) {
		for (OperationSortingType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return OperationName;
	}
}
