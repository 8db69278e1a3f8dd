package jp.ralnovio.abook.abv.ui.home.activity;

/**
 * ノーマルサイズ以外の画面で使うパスワード変更Activity（ダイアログテーマで表示）
 */
public class ChangePasswordActivityDialog extends ChangePasswordActivity {
}
