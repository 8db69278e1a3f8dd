/*
 * Creates and upgrades the main app database, which holds the member, content, reading log,
 * marking, operation and task report tables. Both onCreate and an upgrade from a version before
 * Ver1_4_0 go through createTables. That method runs every CREATE TABLE IF NOT EXISTS statement,
 * then inserts the three default marking settings with conflicts ignored. Tables that exist are
 * skipped, and settings whose ID is taken are left alone. As a result, the step runs on a fresh or
 * an older database without errors or duplicate rows, and marking settings the user has changed
 * survive an upgrade.
 */
package jp.ralnovio.abook.abv.bl.common.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.DatabaseVersions;

/**
 * アプリのデータベース(ABVJE)を作成・更新する。
 */
public class StandardSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "StandardSQLiteOpenHelper";

	/** テーブル定義（更新時にも使うため IF NOT EXISTS） */
	private static final String[] CreateTables = {
		"CREATE TABLE IF NOT EXISTS m_acms (url_path TEXT, acms_address TEXT, download_server_address TEXT, websocket_server_http_url TEXT, websocket_server_ws_url TEXT"
				+ ", schedulelist_last_fetch_date TEXT, contentversion_last_fetch_date TEXT, last_announce_change_password_date TEXT)",
		"CREATE TABLE IF NOT EXISTS t_member_info (login_id TEXT PRIMARY KEY, sid TEXT, member_name TEXT, password TEXT, login_status INTEGER, invalid_password_count INTEGER"
				+ ", last_login_date TEXT, last_cms_access_date TEXT, last_change_password_date TEXT, required_password_change INTEGER, user_id INTEGER, worker_code TEXT, last_update_infor TEXT)",
		"CREATE TABLE IF NOT EXISTS m_service_option (service_option_id INTEGER PRIMARY KEY, service_option_name TEXT, service_option_disp_name TEXT, val TEXT)",
		"CREATE TABLE IF NOT EXISTS m_password_lock_info (id INTEGER PRIMARY KEY, invalid_password_count INTEGER, password_lock_date TEXT)",
		"CREATE TABLE IF NOT EXISTS m_category (category_relation_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, parent_category_id INTEGER, category_name TEXT, disp_order INTEGER, category_path TEXT)",
		"CREATE TABLE IF NOT EXISTS r_content_category (content_id INTEGER, category_relation_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS m_group (group_relation_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, parent_group_id INTEGER, group_name TEXT, group_path TEXT, group_level INTEGER, user_group_flg INTEGER"
				+ ", UNIQUE (group_id, parent_group_id))",
		"CREATE TABLE IF NOT EXISTS r_content_group (content_id INTEGER, group_relation_id INTEGER, PRIMARY KEY (content_id, group_relation_id))",
		"CREATE TABLE IF NOT EXISTS t_content (content_id INTEGER PRIMARY KEY, contract_content_id INTEGER, content_name TEXT, content_name_kana TEXT, content_detail TEXT, content_type TEXT"
				+ ", content_size INTEGER, content_groups TEXT, orientation INTEGER, all_page_num INTEGER, detail_page_num INTEGER, meta_version INTEGER, resource_version INTEGER, delivery_type INTEGER"
				+ ", delivery_start_date TEXT, delivery_end_date TEXT, last_delivery_date TEXT, download_start_date TEXT, download_end_date TEXT, downloaded_bytes INTEGER, download_progress INTEGER"
				+ ", reading_count INTEGER DEFAULT 0, reading_date TEXT, last_viewed_page INTEGER, status TEXT, thumbnail_normal_path TEXT, thumbnail_big_path TEXT, page_path TEXT, resource_path TEXT"
				+ ", content_alert_level INTEGER, content_alert_message TEXT, price TEXT, product_id TEXT, purchase_state INTEGER, purchase_token TEXT"
				+ ", updated_flg INTEGER DEFAULT 0, downloaded_flg INTEGER DEFAULT 0, downloading_flg INTEGER DEFAULT 0, favorite_flg INTEGER DEFAULT 0, new_flg INTEGER DEFAULT 0"
				+ ", log_sended_flg INTEGER DEFAULT 0, content_protected_flg INTEGER DEFAULT 0, common_content_flg INTEGER DEFAULT 0, disable_auto_dl INTEGER DEFAULT 0"
				+ ", disable_swipe INTEGER DEFAULT 0, unauthorized_content_flg INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS t_content_page (content_id INTEGER, page_num INTEGER, page_text TEXT, page_thumbnail_name TEXT, page_thumbnail_path TEXT, PRIMARY KEY (content_id, page_num))",
		"CREATE TABLE IF NOT EXISTS t_content_tag (content_id INTEGER, tag_name TEXT)",
		"CREATE TABLE IF NOT EXISTS t_content_resource (content_id INTEGER, sub_directory TEXT, resource_file_name TEXT, hashed_file_name TEXT, hashed_file_header BLOB, PRIMARY KEY (content_id, resource_file_name))",
		"CREATE TABLE IF NOT EXISTS t_content_old_pdf (content_id INTEGER PRIMARY KEY, orientation INTEGER, all_page_num INTEGER)",
		"CREATE TABLE IF NOT EXISTS t_content_server_searched (content_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS t_content_bookmark (content_id INTEGER, page_num INTEGER, page_text TEXT, page_thumbnail_name TEXT, insert_date TEXT, update_date TEXT, PRIMARY KEY (content_id, page_num))",
		"CREATE TABLE IF NOT EXISTS t_content_marking (content_id INTEGER, page_num INTEGER, marking_id TEXT, file_name TEXT, insert_date TEXT, update_date TEXT, PRIMARY KEY (content_id, page_num))",
		"CREATE TABLE IF NOT EXISTS t_content_memo (content_id INTEGER, memo_id TEXT, page_num INTEGER, memo TEXT, axis_x INTEGER, axis_y INTEGER, copy_flg INTEGER DEFAULT 0, del_flg INTEGER DEFAULT 0"
				+ ", insert_date TEXT, update_date TEXT)",
		"CREATE TABLE IF NOT EXISTS t_content_download_queue (content_id INTEGER PRIMARY KEY, status TEXT, display_status TEXT, queued_date TEXT, start_date TEXT, end_date TEXT, download_avg_bps INTEGER"
				+ ", download_progress INTEGER, resource_downloaded_bytes INTEGER, resource_downloaded_file_path TEXT, resource_download_end_date TEXT, image_downloaded_bytes INTEGER"
				+ ", image_download_end_date TEXT, resource_extract_end_date TEXT, image_extract_end_date TEXT, message_code TEXT)",
		"CREATE TABLE IF NOT EXISTS l_content_reading_log (reading_log_id INTEGER PRIMARY KEY, content_id INTEGER, status INTEGER, start_date TEXT, resume_date TEXT, end_date TEXT, duration INTEGER"
				+ ", latitude REAL, longitude REAL, mode INTEGER)",
		"CREATE TABLE IF NOT EXISTS l_content_page_reading_log (page_reading_log_id INTEGER PRIMARY KEY, reading_log_id INTEGER, content_id INTEGER, page_num INTEGER, status INTEGER"
				+ ", start_date TEXT, resume_date TEXT, end_date TEXT, duration INTEGER)",
		"CREATE TABLE IF NOT EXISTS l_content_object_log (object_log_id INTEGER PRIMARY KEY, reading_log_id INTEGER, action_date TEXT, resume_date TEXT, content_id INTEGER, page_num INTEGER"
				+ ", object_id INTEGER, resource_id INTEGER, media_type INTEGER, action_type INTEGER, action_value TEXT, action_time INTEGER, location_x REAL, location_y REAL"
				+ ", location_height INTEGER, location_width INTEGER, event_type TEXT)",
		"CREATE TABLE IF NOT EXISTS t_marking_setting (marking_setting_id INTEGER PRIMARY KEY, color INTEGER, width INTEGER, insert_date TEXT, update_date TEXT)",
		"CREATE TABLE IF NOT EXISTS t_enquete (enquete_id INTEGER PRIMARY KEY AUTOINCREMENT, ab_object_id INTEGER, ab_enquete_id INTEGER, content_id INTEGER, reply_date_str TEXT, param TEXT, reply_flg INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS t_operation (operation_id INTEGER PRIMARY KEY, operation_name TEXT, operation_type INTEGER, operation_descriptions TEXT, operation_start_date TEXT"
				+ ", operation_end_date TEXT, operation_open_date TEXT, last_edit_date TEXT, content_creating_flg INTEGER DEFAULT 0, edit_lock_flg INTEGER DEFAULT 0, need_sync_flg INTEGER DEFAULT 0"
				+ ", display_permission_flg INTEGER, permit_code TEXT, permit_code_required_flg INTEGER, enable_add_report INTEGER, enable_report_edit INTEGER, enable_report_history INTEGER"
				+ ", enable_report_update INTEGER, quick_report INTEGER, report_cycle INTEGER, report_type INTEGER)",
		"CREATE TABLE IF NOT EXISTS r_operation_content (operation_id INTEGER, content_id INTEGER, operation_content_flg INTEGER DEFAULT 0, PRIMARY KEY (operation_id, content_id))",
		"CREATE TABLE IF NOT EXISTS m_operation_group_master (operation_group_master_id INTEGER PRIMARY KEY, parent_operation_group_master_id INTEGER, operation_group_master_name TEXT"
				+ ", operation_group_master_level INTEGER)",
		"CREATE TABLE IF NOT EXISTS r_operation_group_master_relation (operation_group_master_id INTEGER, operation_id INTEGER, PRIMARY KEY (operation_group_master_id, operation_id))",
		"CREATE TABLE IF NOT EXISTS m_worker_group (group_id INTEGER PRIMARY KEY, group_name TEXT)",
		"CREATE TABLE IF NOT EXISTS r_task_worker_group (operation_id INTEGER, group_id INTEGER, task_report_level INTEGER)",
		"CREATE TABLE IF NOT EXISTS t_push_message (push_message_id INTEGER PRIMARY KEY, operation_id INTEGER, push_message TEXT, push_send_date TEXT, push_send_login_id TEXT"
				+ ", reading_flg INTEGER DEFAULT 0, room_id INTEGER, room_name TEXT)",
		"CREATE TABLE IF NOT EXISTS t_task (task_key TEXT PRIMARY KEY, task_id INTEGER, operation_id INTEGER, task_code TEXT, task_name TEXT, task_status INTEGER, task_hotspot_info TEXT"
				+ ", del_flg INTEGER DEFAULT 0, process_key TEXT, process_status INTEGER, phase_no INTEGER, phase_status INTEGER, hotspot_changed_flg INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS t_task_report (task_key TEXT, task_report_level INTEGER, task_report_id INTEGER, task_report_info_id INTEGER, report_start_date TEXT, report_end_date TEXT"
				+ ", enable_report INTEGER, json_data TEXT, attached_file_name TEXT, local_attached_file_name TEXT, attached_file_send_flg INTEGER DEFAULT 0, data_send_flg INTEGER DEFAULT 0"
				+ ", local_saved_flg INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS t_task_report_items (task_key TEXT, task_report_level INTEGER, item_key TEXT, input_value TEXT)",
		"CREATE TABLE IF NOT EXISTS t_task_report_send (task_report_send_id INTEGER PRIMARY KEY, task_key TEXT, task_report_id INTEGER, task_report_info_id INTEGER, report_start_date TEXT"
				+ ", json_data TEXT, save_date TEXT, hotspot_changed_flg INTEGER DEFAULT 0, delete_flg INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS t_task_report_approval (process_key TEXT, phase_no INTEGER, approval_no INTEGER, approval_group_id INTEGER, approval_group_name TEXT, approval_name TEXT"
				+ ", comment TEXT, signature TEXT, status INTEGER, sendback_phase_no INTEGER)",
	};

	/** マーキング設定の初期値 {ID, 色, 太さ}（0:ペン 赤、1:マーカー 黄、2:消しゴム） */
	private static final int[][] MarkingSettings = {
		{0, 0xFFFF0000, 5},
		{1, 0xFFFFFF00, 20},
		{2, 0xFFFFFFFF, 30},
	};

	/**
	 * A null factory selects the default cursor. The framework compares version with the number
	 * stored in the file to pick onCreate, onUpgrade or neither on first open. This class doesn't
	 * override onDowngrade, so a stored version higher than version gets the framework's default
	 * handling, which throws.
	 */
	public StandardSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * SQLiteOpenHelper runs onCreate inside a transaction. If any statement here throws, nothing
	 * is committed, and creation runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i(TAG, "create database version " + db.getVersion());
		createTables(db);
	}

	/**
	 * Ver1_4_0より前のDBには、その後に増えたテーブルとマーキング設定を追加する。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This is logged before any change, so the versions appear in the log even if the upgrade
		// then fails.
		Logger.i(TAG, "upgrade database " + oldVersion + " -> " + newVersion);
		// Worked case: a stored version below Ver1_4_0 runs createTables, which adds only the
		// missing tables and any missing marking setting rows. An existing table keeps its old
		// columns, because IF NOT EXISTS skips it whole. A stored version of Ver1_4_0 or later
		// skips this branch, and the database stays as it is.
		if (oldVersion < DatabaseVersions.Ver1_4_0) {
			createTables(db);
		}
	}

	/**
	 * Shared by create and upgrade, so it must stay repeatable. The IF NOT EXISTS clauses and the
	 * ignore-on-conflict inserts make a second run add nothing that is already there.
	 */
	private void createTables(SQLiteDatabase db) {
		// Tables are created before seeding because the inserts below need t_marking_setting to
		// exist. Each execSQL throws on a failing statement, which stops the rest.
		for (String sql : CreateTables) {
			db.execSQL(sql);
		}
		// Each row is {ID, color, width}. For example, the first row gives marking_setting_id 0,
		// color 0xFFFF0000 and width 5. The colors are 32-bit ARGB ints with the top byte set, so
		// Java holds them as negative values (0xFFFF0000 is -65536), and that value is what lands
		// in the INTEGER column.
		for (int[] setting : MarkingSettings) {
			// A fresh ContentValues is created for each row, so values from one setting never
			// carry into the next.
			ContentValues values = new ContentValues();
			// Keys are the column names of t_marking_setting. insert_date and update_date stay
			// NULL because nothing is put for them.
			values.put("marking_setting_id", setting[0]);
			values.put("color", setting[1]);
			values.put("width", setting[2]);
			// CONFLICT_IGNORE skips a row whose marking_setting_id, the primary key, already
			// exists. An upgrade therefore keeps the stored color and width instead of resetting
			// them, and no error is raised. The returned row ID, which is -1 when the row is
			// skipped, is not used.
			db.insertWithOnConflict("t_marking_setting", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}
}
