/*
 * Singleton that owns an open helper and lazily wraps its writable database. setSqlLiteOpenHelper
 * must be called before getDatabase.
 */
package jp.ralnovio.abook.abv.bl.data;

import jp.ralnovio.abook.abv.bl.common.db.SQLiteDatabase;
import jp.ralnovio.abook.abv.bl.common.db.impl.StandardSQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリのデータベース(ABVJE)への接続を保持する。
 */
public class DBConnector {
	private static DBConnector instance = new DBConnector();

	private SQLiteOpenHelper sqlLiteOpenHelper;
	private SQLiteDatabase database;

	protected DBConnector() {
	}

	public static DBConnector getInstance() {
		return instance;
	}

	/**
	 * オープンヘルパーを設定する。以前の接続は閉じる。
	 */
	public synchronized void setSqlLiteOpenHelper(SQLiteOpenHelper sqlLiteOpenHelper) {
		// Only a different helper is closed, so a repeated call with the same helper doesn't close
		// the connection in use. The cached wrapper is dropped either way, so the next getDatabase
		// reopens through the current helper.
		if (this.sqlLiteOpenHelper != null && this.sqlLiteOpenHelper != sqlLiteOpenHelper) {
			this.sqlLiteOpenHelper.close();
		}
		this.sqlLiteOpenHelper = sqlLiteOpenHelper;
		this.database = null;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = new StandardSQLiteDatabase(sqlLiteOpenHelper.getWritableDatabase());
		}
		return database;
	}

	public synchronized boolean isOpen() {
		// Calls getDatabase, so this check reopens the database if it was closed.
		return sqlLiteOpenHelper != null && getDatabase().isOpen();
	}
}
