package jp.ralnovio.abook.abv.ui.home.activity;

import jp.ralnovio.abook.abv.ui.common.activity.ABVSplashActivity;

/**
 * 起動画面（ランチャー）
 */
public class SplashScreenActivity extends ABVSplashActivity {
}
