/*
 * Row cursor interface. Its getters take a column index, so a caller resolves a column name with
 * getColumnIndex and positions the cursor with moveToFirst or moveToNext.
 */
package jp.ralnovio.abook.abv.bl.common.db;

/**
 * クエリ結果の行を読むカーソル。
 */
public interface Cursor {
	boolean moveToFirst();

	boolean moveToNext();

	int getCount();

	int getColumnIndex(String columnName);

	boolean isNull(int columnIndex);

	String getString(int columnIndex);

	short getShort(int columnIndex);

	int getInt(int columnIndex);

	long getLong(int columnIndex);

	float getFloat(int columnIndex);

	double getDouble(int columnIndex);

	byte[] getBlob(int columnIndex);

	boolean isClosed();

	void close();
}
