package jp.ralnovio.abook.abv.ui.home.activity;

/**
 * ダイアログ表示用のミーティングルーム一覧画面（タブレットで使う）。
 */
public class OperationMeetingListActivityDialog extends OperationMeetingListActivity {
}
