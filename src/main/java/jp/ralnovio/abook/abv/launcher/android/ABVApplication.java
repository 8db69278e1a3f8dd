/*
 * Sets up the process-wide state once at app start. It then serves the UI data cache and the
 * auto-open flag to activities, which reach it through the application context.
 */
package jp.ralnovio.abook.abv.launcher.android;

import android.app.Application;
import android.content.Context;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.helper.ABVUncaughtExceptionHandler;
import jp.ralnovio.abook.abv.ui.common.util.Initializer;

/**
 * ABVのアプリケーションクラス
 * 環境・DBの初期化、未捕捉例外ハンドラの設定、UI情報のCacheの生成を行う。
 */
public class ABVApplication extends Application {
    private static final String TAG = "ABVApplication";

    // UI情報のCache
    private ABVUIDataCache mABVUIDataCache;

    // ダウンロード完了後にコンテンツを自動で開くか
    private boolean isAutoOpenAfterDownloadContent;

    @Override
    public void onCreate() {
        super.onCreate();
        // ネットワーク・環境設定・DBの初期化
        Initializer.getInstance().init(this);
        Logger.i(TAG, "onCreate");

        // 未捕捉例外ハンドラ（ログパスは初期化済みの環境から取得する）
        ABVUncaughtExceptionHandler.getInstancer().init(this);
        // This replaces the default handler for every thread of the process that has no handler of
        // its own, including threads started earlier.
        Thread.setDefaultUncaughtExceptionHandler(ABVUncaughtExceptionHandler.getInstancer());

        // The cache is created last, after the environment is ready.
        mABVUIDataCache = new ABVUIDataCache(this);
    }

    public ABVUIDataCache getABVUIDataCache() {
        return mABVUIDataCache;
    }

    public static ABVUIDataCache getABVUIDataCache(Context context) {
        // Throws ClassCastException if the application object is not an ABVApplication.
        return ((ABVApplication) context.getApplicationContext()).getABVUIDataCache();
    }

    public boolean isAutoOpenAfterDownloadContent() {
        // The flag is false until an activity sets it. It lives only in memory, so it resets when
        // the process restarts.
        return isAutoOpenAfterDownloadContent;
    }

    public void setAutoOpenAfterDownloadContent(boolean autoOpenAfterDownloadContent) {
        isAutoOpenAfterDownloadContent = autoOpenAfterDownloadContent;
    }
}
