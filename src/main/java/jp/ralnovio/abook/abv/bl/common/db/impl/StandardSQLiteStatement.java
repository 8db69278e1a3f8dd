/*
 * Adapts an Android compiled statement to the app's SQLiteStatement interface. Every call forwards
 * unchanged to the wrapped statement, so binding indexes, return values and exceptions follow the
 * Android statement.
 */
package jp.ralnovio.abook.abv.bl.common.db.impl;

import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;

/**
 * AndroidのSQLiteStatementをアプリのインタフェースで包む。
 */
public class StandardSQLiteStatement implements SQLiteStatement {
	private android.database.sqlite.SQLiteStatement stmt;

	public StandardSQLiteStatement(android.database.sqlite.SQLiteStatement stmt) {
		this.stmt = stmt;
	}

	@Override
	public void bindNull(int index) {
		stmt.bindNull(index);
	}

	@Override
	public void bindString(int index, String value) {
		stmt.bindString(index, value);
	}

	@Override
	public void bindLong(int index, long value) {
		stmt.bindLong(index, value);
	}

	@Override
	public void bindDouble(int index, double value) {
		stmt.bindDouble(index, value);
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		stmt.bindBlob(index, value);
	}

	@Override
	public void execute() {
		stmt.execute();
	}

	@Override
	public long executeInsert() {
		// Returns the new row's ID, or -1 if the insert failed, as the Android statement reports
		// it.
		return stmt.executeInsert();
	}

	@Override
	public long simpleQueryForLong() {
		// Reads the first column of the first row. The Android statement throws when the query
		// yields no rows.
		return stmt.simpleQueryForLong();
	}

	@Override
	public void close() {
		stmt.close();
	}
}
