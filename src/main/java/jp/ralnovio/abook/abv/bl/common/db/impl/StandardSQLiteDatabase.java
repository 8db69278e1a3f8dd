/*
 * Adapts an Android platform SQLite database to the program's own SQLiteDatabase interface by
 * forwarding every call to the wrapped instance. Query methods wrap the platform cursor in
 * StandardCursor, and compileStatement wraps the platform statement in StandardSQLiteStatement, so
 * callers never handle the Android types directly. The single-argument execSQL is the only method
 * that adds behaviour of its own, by tolerating duplicate-column errors.
 */
package jp.ralnovio.abook.abv.bl.common.db.impl;

import android.database.SQLException;

import jp.ralnovio.abook.abv.bl.common.db.Cursor;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.db.SQLiteStatement;
import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class StandardSQLiteDatabase implements SQLiteDatabase {
	/**
	 * The wrapped platform database holds all state, including transactions and open or closed
	 * status; it is assigned only in the constructor.
	 */
	private android.database.sqlite.SQLiteDatabase db;

	public StandardSQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public void beginTransaction() {
		// Follows the platform transaction model: changes are committed at endTransaction only if
		// setTransactionSuccessful was called after this, and are otherwise rolled back.
		db.beginTransaction();
	}

	@Override
	public void endTransaction() {
		db.endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	@Override
	public boolean inTransaction() {
		return db.inTransaction();
	}

	@Override
	public void close() {
		db.close();
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return new StandardCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return new StandardCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new StandardCursor(db.rawQuery(sql, selectionArgs));
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	@Override
	public void execSQL(String sql) {
		// An SQLException whose message contains "duplicate column" is logged at INFO level and
		// swallowed; any other SQLException is rethrown to the caller.
		try{
			db.execSQL(sql);
		}catch(SQLException sqlException){
		    String sqlMessage = sqlException.getMessage();
		    if(sqlMessage!=null && sqlMessage.contains("duplicate column")){
		        // The message gets a trailing period and is logged under this class's tag. The
		        // statement is then treated as done, so running the same column addition again
		        // does not abort the caller.
		        String message = sqlMessage + ".";
		        Logger.i("StandardSQLiteDatabase", message);
		    }else{
		        throw sqlException;
		    }
		}
		
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) {
		// Unlike the single-argument overload, every SQLException here reaches the caller,
		// including a duplicate-column error.
		db.execSQL(sql, bindArgs);
	}

	@Override
	public boolean isOpen() {
		return db.isOpen();
	}

	@Override
	public boolean needUpgrade(int newVersion) {
		return db.needUpgrade(newVersion);
	}

	@Override
	public SQLiteStatement compileStatement(String sql) {
		return new StandardSQLiteStatement(db.compileStatement(sql));
	}

	@Override
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return new StandardCursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	@Override
	public String getPath() {
		return db.getPath();
	}

	@Override
	public int getVersion() {
		return db.getVersion();
	}

}
