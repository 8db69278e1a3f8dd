package jp.ralnovio.abook.abv.ui.home.activity;

/**
 * 通常サイズ以外の端末で使うヘルプ画面。HelpActivityに独自の動作を加えない。
 */
public class HelpActivityDialog extends HelpActivity {

}
