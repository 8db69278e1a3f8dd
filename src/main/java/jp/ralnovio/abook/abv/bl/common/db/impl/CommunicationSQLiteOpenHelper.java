/*
 * Creates and upgrades the chat and meeting database. One array of CREATE TABLE IF NOT EXISTS
 * statements serves both a fresh install and an upgrade, and the same helper method runs it in
 * either case. Each statement skips a table that already exists, so running the array again only
 * adds the tables an older database lacks. Existing tables and their columns stay as they are.
 */
package jp.ralnovio.abook.abv.bl.common.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.DatabaseVersions;

/**
 * チャット・会議のデータベース(ABVJE_COMM)を作成・更新する。
 */
public class CommunicationSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "CommunicationSQLiteOpenHelper";

	/** テーブル定義（更新時にも使うため IF NOT EXISTS） */
	private static final String[] CreateTables = {
		"CREATE TABLE IF NOT EXISTS m_shop_member (shop_member_id INTEGER PRIMARY KEY, shop_member_name TEXT, login_id TEXT, profile_url TEXT, self_flg INTEGER DEFAULT 0, favorite_register_date TEXT)",
		"CREATE TABLE IF NOT EXISTS m_chat_group (group_id INTEGER PRIMARY KEY, parent_group_id INTEGER, group_name TEXT, favorite_register_date TEXT)",
		"CREATE TABLE IF NOT EXISTS r_shop_member_group (shop_member_id INTEGER, group_id INTEGER, PRIMARY KEY (shop_member_id, group_id))",
		"CREATE TABLE IF NOT EXISTS t_chat_room (chat_room_id INTEGER PRIMARY KEY, chat_room_name TEXT, type INTEGER, unread_count INTEGER, user_count INTEGER, favorite_register_date TEXT, view_flg INTEGER)",
		"CREATE TABLE IF NOT EXISTS r_chat_room_shop_member (chat_room_id INTEGER, shop_member_id INTEGER, PRIMARY KEY (chat_room_id, shop_member_id))",
		"CREATE TABLE IF NOT EXISTS t_chat_message (chat_message_id INTEGER PRIMARY KEY, chat_room_id INTEGER, shop_member_id INTEGER, login_id TEXT, message TEXT, message_type INTEGER"
				+ ", image_name TEXT, download_file_name TEXT, save_path TEXT, unread_count INTEGER, insert_date TEXT)",
		"CREATE TABLE IF NOT EXISTS t_archive (archive_id INTEGER PRIMARY KEY, archive_name TEXT, archive_date TEXT, archive_type INTEGER, room_id INTEGER, room_name TEXT, save_user_id INTEGER"
				+ ", attend_user_ids TEXT, file_path TEXT, collaboration_detail_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS t_collaboration_detail (collaboration_detial_id INTEGER PRIMARY KEY, collaboration_id INTEGER, collaboration_type INTEGER, collaboration_duration TEXT)",
		"CREATE TABLE IF NOT EXISTS r_chat_collaboration_member (chat_collaboration_detail_id INTEGER, shop_member_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS r_collaboration_member (chat_collaboration_detail_id INTEGER, shop_member_id INTEGER)",
	};

	/**
	 * Passing a null factory selects the default cursor. The framework compares version with the
	 * number stored in the database file to choose between onCreate, onUpgrade or neither.
	 */
	public CommunicationSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "create database version " + db.getVersion());
		createTables(db);
	}

	/**
	 * Ver1_4_0より前のDBには、その後に増えたテーブルを追加する。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i(TAG, "upgrade database " + oldVersion + " -> " + newVersion);
		// Only databases older than Ver1_4_0 get the tables. A database at that version or newer
		// is left unchanged by this method.
		if (oldVersion < DatabaseVersions.Ver1_4_0) {
			createTables(db);
		}
	}

	private void createTables(SQLiteDatabase db) {
		// No statement references another table, but any failing execSQL throws and stops the
		// statements after it.
		for (String sql : CreateTables) {
			db.execSQL(sql);
		}
	}
}
