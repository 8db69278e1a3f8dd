/*
 * Database interface covering transactions, queries that return the project's Cursor, deletes, raw
 * SQL, compiled statements and version checks. Nothing here ties it to a concrete database class.
 */
package jp.ralnovio.abook.abv.bl.common.db;

/**
 * アプリが使うSQLiteデータベースの操作。
 */
public interface SQLiteDatabase {
	/**
	 * Transaction control is split into separate calls for begin, mark successful and end, and
	 * inTransaction reports the current state.
	 */
	void beginTransaction();

	void endTransaction();

	void setTransactionSuccessful();

	boolean inTransaction();

	void close();

	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

	/**
	 * This overload adds a row limit as a string; the next one also takes a leading distinct flag.
	 */
	Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

	Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

	Cursor rawQuery(String sql, String[] selectionArgs);

	int delete(String table, String whereClause, String[] whereArgs);

	void execSQL(String sql);

	void execSQL(String sql, Object[] bindArgs);

	boolean isOpen();

	boolean needUpgrade(int newVersion);

	SQLiteStatement compileStatement(String sql);

	String getPath();

	int getVersion();
}
