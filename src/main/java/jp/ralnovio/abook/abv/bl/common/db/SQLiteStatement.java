/*
 * Abstracts a compiled SQL statement: values are bound to its parameters, then it runs as a plain
 * statement, an insert or a single-number query.
 */
package jp.ralnovio.abook.abv.bl.common.db;

/**
 * コンパイル済みSQL文。
 */
public interface SQLiteStatement {
	void bindNull(int index);

	void bindString(int index, String value);

	void bindLong(int index, long value);

	void bindDouble(int index, double value);

	void bindBlob(int index, byte[] value);

	void execute();

	long executeInsert();

	long simpleQueryForLong();

	void close();
}
