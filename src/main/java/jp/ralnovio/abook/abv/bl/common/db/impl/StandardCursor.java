/*
 * Adapts an Android database cursor to the app's own Cursor interface, so data-access code does
 * not depend on Android types. Each method forwards straight to the wrapped cursor with no extra
 * checks or conversions. Results, exceptions and closed-state behaviour are therefore those of the
 * Android cursor.
 */
package jp.ralnovio.abook.abv.bl.common.db.impl;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;

/**
 * Androidのカーソルをアプリのインタフェースで包む。
 */
public class StandardCursor implements Cursor {
	private android.database.Cursor cursor;

	public StandardCursor(android.database.Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		// Returns -1 when the result set has no such column. The DAO converters test for -1 to
		// skip absent columns.
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return cursor.isNull(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	@Override
	public short getShort(int columnIndex) {
		return cursor.getShort(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return cursor.getLong(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) {
		return cursor.getFloat(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) {
		return cursor.getDouble(columnIndex);
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public boolean isClosed() {
		return cursor.isClosed();
	}

	@Override
	public void close() {
		cursor.close();
	}
}
