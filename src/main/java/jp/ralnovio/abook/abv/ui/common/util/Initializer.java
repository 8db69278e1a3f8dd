/*
 * A singleton that prepares app-wide state at startup. It wires the network adapter to the
 * connectivity and Wi-Fi services, fills the shared ABVEnvironment from resources and device info,
 * and opens the two SQLite databases. init runs loadClass, initNetwork, initEnv and initDB in that
 * order. initEnv needs the adapter already set, and every step uses the context kept from the
 * first init call. The network, environment and database steps each check whether they already
 * ran, so a repeated init leaves them untouched.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.db.impl.CommunicationSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.common.db.impl.StandardSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.log.LogLevel;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.log.UILogger;
import jp.ralnovio.abook.abv.bl.data.CommunicationDBConnector;
import jp.ralnovio.abook.abv.bl.data.DBConnector;
import jp.ralnovio.abook.abv.cl.environment.DeviceInfo;
import jp.ralnovio.abook.abv.cl.environment.NetworkAdapter;
import jp.ralnovio.abook.abv.cl.helper.PreferenceHelper;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

/**
 * ネットワーク・環境設定・DBを初期化するクラス。
 *
 */
public class Initializer {
	private static final String TAG = "Initializer";
	 // Initializerを保持する変数
    private static Initializer initializer;
	
	private Context context;
	private NetworkAdapter network;
	private ABVEnvironment env;

	public static Initializer getInstance() {
        if (initializer == null) {
            synchronized (Initializer.class) {
                if (initializer == null) {
                    initializer = new Initializer();
                }
            }
        }
        return initializer;
    }
	
	private Initializer(){
		
	}
	
	/**
	 * 初回に渡されたコンテキストを保持し、各初期化処理を行う。
	 */
	public void init(Context context){
		Logger.i(TAG, "init() start");
		// Only the first context is kept; later calls reuse it even when they pass a different
		// one.
		if (this.context == null) {
			this.context = context;
		}
		loadClass();
		initNetwork();
		initEnv();
		initDB();
		Logger.i(TAG, "init() end");
	}

	/**
	 * Foxit pdf 関連のクラスを起動時にロードしておくためのメソッド
	 */
	private void loadClass() {
		try {
			// Loading the class by name makes it initialise now rather than on first use; any
			// failure is ignored so startup goes on.
			Class.forName("jp.ralnovio.abook.abv.ui.viewer.foxitPdf.AsyncTask");
		} catch (Throwable thr) {
		}
	}

	private void initNetwork(){
		// The adapter is wired only once, and initEnv copies this field into env.networkAdapter,
		// so this step must run first.
		if(network == null){
			network = NetworkAdapter.getInstance();
			network.setConnectivityManager((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			network.setWifiManager((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		}
	}
	
	public void initEnv(){
		env =  ABVEnvironment.getInstance();
		
		// The block runs only while the environment reports it is not initialized;
		// setInitialized(true) further down stops later runs.
		if(!env.isInitialized()){
			
			//ビルドタイプのdebug判定
			int logLevelResId = getIntegerResource(R.integer.log_level);
			// Debug here means the configured log level is at or below debug; the result is handed
			// to the device-info lookups below.
			boolean isDebug = (LogLevel.level(logLevelResId).level() <= LogLevel.debug.level() ) ? true : false;
			
			env.appVersion = getStringResource(R.string.version_name);
			
			// In login mode 3 the server and websocket addresses are not read, so the environment
			// keeps whatever values it already holds.
			if(getIntegerResource(R.integer.login_mode) != 3){
				env.acmsAddress = StringUtil.addSlashToUrlString(getStringResource(R.string.acms_address));
				env.downloadServerAddress = StringUtil.addSlashToUrlString(getStringResource(R.string.download_server_address));
				env.websocketServerHttpUrl = getStringResource(R.string.websocket_server_http_url);
				env.websocketServerWsUrl = getStringResource(R.string.websocket_server_ws_url);
			}
			
			env.isCheckInvalidPasswordLimit = getBooleanResource(R.bool.is_check_invalid_passward_limit);
			env.isContentProtected = getBooleanResource(R.bool.content_protected);
			env.isPdfThumbnailOutput = getBooleanResource(R.bool.pdf_thumbnail_output);
			env.defaultLogName = getStringResource(R.string.default_log_name);
			env.websocketDebug = getBooleanResource(R.bool.websocket_debug);
			env.setLogLevel(LogLevel.level(logLevelResId));
			env.mainFolderName = getStringResource(R.string.top);
			
			env.rootDirectory = context.getFilesDir().getPath();
			Logger.d(TAG, "setRootDirectory="+env.rootDirectory);
			
			env.networkAdapter = network;
			
			env.externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
			
			// If any of the three lookups throws, the error is logged and the remaining ones are
			// skipped, so encryptKey or deviceIdType may stay unset.
			try {
				env.deviceId = DeviceInfo.getDeviceId(this.context, isDebug);
				env.encryptKey = DeviceInfo.getEncryptKey(this.context, isDebug);
				env.deviceIdType = DeviceInfo.getDeviceIdType(this.context, isDebug);
			} catch (ABVException e) {
				Logger.w(TAG, "getWiFiMacAddress failed. "+e.toString());
			}
			
			env.screenSizeForAcmsParam = DeviceInfo.getScreenSizeForAcmsParam(context);
			
			env.cacheDirectory = context.getCacheDir().getPath();
			env.cacheSize = getIntegerResource(R.integer.cache_size);
			env.minPageLogSecond = getIntegerResource(R.integer.min_page_log_second);
			
			Logger.setLogger(UILogger.getLogger());
			
			//AppLogを保存する保存先
			String logPath = env.cacheDirectory + "/log/appLogcat_%s.log";
			FileUtil.createParentDirectory(logPath);
			
			//アプリログの自動削除
			int retentionPeriod = getIntegerResource(R.integer.app_log_retention);
			// A retention period of zero or less means no second logger is set up.
			if(0 < retentionPeriod){
				Logger appLogger = new Logger();
				appLogger.setLogPathFormat(logPath);
				appLogger.setRetentionPeriod(retentionPeriod);
				Logger.setLogger2(appLogger);
			}
			
			env.aspectType = getAspectType();
			
			// プライバシーポリシー_start
			env.privacyPolicyUrl = getStringResource(R.string.privacy_policy_url);
			// プライバシーポリシー_end

			env.setInitialized(true);
			// 利用規約
			env.agreeToTermsOfUseUrl = getStringResource(R.string.agree_to_terms_of_use_url);
			// 利用規約_END
			//ライフサイクルハンドリングヘルパー
            ActivityHandlingHelper.getInstance().init(context);
            //PreferneceHelper
            PreferenceHelper.getInstance().init(context);
		}
	}

	public void initDB(){
		DBConnector dBConnector = DBConnector.getInstance();
		CommunicationDBConnector communicationDBConnector = CommunicationDBConnector.getInstance();
		// Each database is opened only when its connector is not already open; both helpers use
		// schema version 42.
		if(!dBConnector.isOpen()){
			Logger.i(TAG, "initDB start");
			StandardSQLiteOpenHelper sqLiteOpenHelper = new StandardSQLiteOpenHelper(this.context, "ABVJE", 42);
			dBConnector.setSqlLiteOpenHelper(sqLiteOpenHelper);
			dBConnector.getDatabase().execSQL("PRAGMA foreign_keys=ON;journal_mode=WAL;synchronous=OFF；");
			Logger.i(TAG, "initDB end");
		}

		if(!communicationDBConnector.isOpen()){
			Logger.i(TAG, "Comm initDB start");
			CommunicationSQLiteOpenHelper sqLiteOpenHelper = new CommunicationSQLiteOpenHelper(this.context, "ABVJE_COMM", 42);
			communicationDBConnector.setSqlLiteOpenHelper(sqLiteOpenHelper);
			communicationDBConnector.getDatabase().execSQL("PRAGMA foreign_keys=ON;journal_mode=WAL;synchronous=OFF；");
			Logger.i(TAG, "Comm initDB end");
		}
	}

	/**
	 * These lookups read through the kept context, so they require init to have stored one first.
	 */
	protected String getStringResource(int id) {
		return context.getResources().getString(id);
	}
	
	protected int getIntegerResource(int id) {
		return context.getResources().getInteger(id);
	}
	
	protected boolean getBooleanResource(int id) {
		return context.getResources().getBoolean(id);
	}
	@TargetApi(17)
	private String getAspectType(){
		
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		int width;
		int height;
		Point sizePoint = new Point();
		//APIレベル17以降からgetRealSizeがメソッドとして追加
		if(Build.VERSION.SDK_INT <= 17){
			display.getSize(sizePoint);
		}else{
			display.getRealSize(sizePoint);
		}
		
		width = sizePoint.x;
		height = sizePoint.y;
		
		// Dividing the long side by the short side gives the same ratio in either orientation:
		// 2560x1600 gives 1.6 and "16_9", while 2048x1536 gives 1.333 and "4_3".
		float aspectValuef = (float)Math.max(width, height) / (float)Math.min(width, height); 
		
		//1.777はAspectの16:9の比率値　4:3の場合は1.333になる。
		//端末によって小数点が切り替わるので比較演算用に以下の1.55を指定。
		return aspectValuef < 1.55 ? "4_3" : "16_9";	
	}
}
