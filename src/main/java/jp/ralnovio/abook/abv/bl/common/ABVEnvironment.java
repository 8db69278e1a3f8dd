/*
 * Holds app-wide settings and runtime state in one lazily created instance, and turns them into
 * file paths. Startup code fills the public fields (root, cache and external-storage directories,
 * server addresses, flags), and other code then asks for paths. The path methods fill the format
 * constants with those directories plus content ids, task keys, kinds and sub keys, so the
 * directory fields must be set before any path is built or the text null ends up in the path. Some
 * getters also create the directory through FileUtil, while others only format the string. The
 * class also supplies the log level, a hashed server-time key and the current time, taken from the
 * server or the device.
 */
package jp.ralnovio.abook.abv.bl.common;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.client.json.CmsUrlJSON;
import jp.ralnovio.abook.abv.bl.acms.type.ContentZipType;
import jp.ralnovio.abook.abv.bl.common.log.LogLevel;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.nw.NetworkAdapter;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.adf.security.cryptography.MD5;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.FileUtil;

public class ABVEnvironment {
	private static final String TAG = "ABVEnvironment";

	public static final int AppId = 3;
	public static final int DeviceTypeId = 3;

	public static final String MacAddressAESKey = "YOUR_AES_KEY_16B";
	public static final String LoginPasswordAESKey = "YOUR_LOGIN_KEY16";
	public static final int InvalidPasswordLimit = 5; 
	public static final int PasswordExpiryDate = 90; 
	public static final int LastLoginExpiryDate = 90; 
	public static final int SendErrorLogRetentionPeriod = 30; // ログを送信の保持期間

	public boolean websocketDebug = false;
	public String encryptKey;

	public String allSubscriptionProductId; // Product Id for SubscriptionInappPurchase
	
	/**
	 * Chooses where content is unpacked: when false, getContentCacheDirectoryPath returns the
	 * resources directory under rootDirectory; when true, it returns a per-content folder under
	 * cacheDirectory.
	 */
	public boolean isContentProtected;

	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * built object.
	 */
	private static volatile ABVEnvironment instance = null;
	/**
	 * Starts false and changes only through setInitialized, so it reports the last value stored,
	 * not whether the fields below are filled.
	 */
	private boolean initialized = false;
	public String aspectType;
	public String appVersion = null;
	public String acmsAddress = null;
	public String downloadServerAddress = null;
	public NetworkAdapter networkAdapter;
	public String defaultLogName = null;
	/**
	 * Base for the protected-content cache, web cache, temp task files and attached movies; of the
	 * methods that format it directly, only getWebCacheDirectory creates its folder.
	 */
	public String cacheDirectory;
	public String screenSizeForAcmsParam;
	/**
	 * Used only by the database and log export paths; everything else hangs off rootDirectory or
	 * cacheDirectory.
	 */
	public String externalStorageDirectory;
	/**
	 * Stays null until setLogLevel is called; getLogLevel reports debug while it is null.
	 */
	private LogLevel logLevel = null;

	public String mainFolderName = null;
	public boolean isPdfThumbnailOutput;
	public int minPageLogSecond = 3;

	public boolean disableLogSend;

	public boolean operationGroupMasterClearFlg;

	/**
	 * 無効パスワード回数の判定を行うか
	 */
	public boolean isCheckInvalidPasswordLimit = true;

	/**
	 * Base of the ABook/ tree used by most path methods; if it is unset, String.format writes null
	 * at the start of every such path.
	 */
	public String rootDirectory;

	public int deviceIdType;

	public String deviceId;

	public int resourcePatternType;

	/**
	 * 個人情報保護方針WebView URL
	 */
	public String privacyPolicyUrl;

	public int cacheSize;

	/**
	 * ACMSに登録されたWebsocketサーバに接続するためのURL.
	 */
	public String websocketServerWsUrl;

	/**
	 * ACMSに登録されたコンテンツ同期用サーバの、ベースとなるURL.
	 */
	public String websocketServerHttpUrl;

	/**
	 * ＜一時利用＞コンテンツ毎のAPI最終実行日時
	 */
	public String tempContentVersionLastFetchDate = "";

	/**
	 * 利用規約同意要求URL
	 */
	public String agreeToTermsOfUseUrl = "";

	/**
	 * トーストメッセージを表示するか
	 */
	public boolean enableToastMessage = true;

	/**
	 * サーバ時間取得用暗号化共通鍵
	 */
	private static final String ServerTimeKey = "ABook";

	/**
	 * 最小ストレージ空き容量(MByte)
	 */
	public static final int MinFreeStorageSpaceMbyte = 100;

	/* ************************************************************************************
	 * Content データ (Root/)
	 * ************************************************************************************ */

	public static final long ContentHeaderBytes = 100L;
	/**
	 * The %s slot takes rootDirectory and %d the content id, e.g. root /r and id 12 give
	 * /r/ABook/contents/12; the detail, resources, marking and remote formats below add one more
	 * level to that folder.
	 */
	public static final String ContentDirectoryFormat = "%s/ABook/contents/%d";
	/**
	 * Filled with cacheDirectory, not rootDirectory, and used only when isContentProtected is
	 * true.
	 */
	public static final String ContentCacheDirectoryFormat = "%s/%d";
	public static final String OzdDirectoryFormat = "%s/ABook/contents/ozd/%d";
	public static final String ContentDetailDirectoryFormat = "%s/ABook/contents/%d/detail";
	public static final String ContentResourcesDirectoryFormat = "%s/ABook/contents/%d/resources";
	public static final String ContentMarkingDirectoryFormat = "%s/ABook/contents/%d/marking";
	public static final String ContentRemoteMarkingDirectoryFormat = "%s/ABook/contents/%d/remote";
	public static final String ContentDownloadsDirectoryFormat = "%s/ABook/downloads";
	public static final String BackupFileDirectoryFormat = "%s/ABook/backup";
	public static final String TimeFileDirectoryFormat = "%s/ABook/time";
	public static final String WebCacheDirectoryFormat = "%s/web";
	public static final String CommonDirectoryFormat = "%s/ABook/common";

	/**
	 * Applied to the content cache path, so thumbnails move between the resources folder and the
	 * cache folder along with isContentProtected.
	 */
	public static final String PDFThumbnailDirectoryFormat = "%s/pdfThumbnail";

	/**
	 * A null argument is stored as info, so after any call getLogLevel no longer falls back to
	 * debug; the only way to reach debug then is to pass it explicitly.
	 */
	public void setLogLevel(LogLevel logLevel) {
		if (logLevel != null) {
			this.logLevel = logLevel;
		} else {
			this.logLevel = LogLevel.info;
		}
	}

	/**
	 * インスタンスを取得する。
	 */
	public static ABVEnvironment getInstance() {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each building an instance. The lock
		// object is the ServerTimeKey constant.
		if (instance == null) {
			synchronized (ServerTimeKey) {
				if (instance == null) {
					instance = new ABVEnvironment();
				}
			}
		}
		return instance;
	}

	/**
	 * コンストラクタは使えない。外部からインスタンスを生成させない。
	 */
	private ABVEnvironment() {}

	/**
	 * アプリが初期化されたか否かを取得する。
	 *
	 * @return true 初期化された / false 初期化されていない
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * アプリが初期化されたか否かをセットする。
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * 日時取得用の暗号化鍵を取得する。
	 * @return 暗号化鍵
	 */
	public String getServerTimeKey() {
		// Hashes the ServerTimeKey constant with MD5 and upper-cases the result, so every call
		// returns the same string. A missing MD5 provider is logged and rethrown unchecked, so
		// callers never get null.
		try {
			return MD5.getMd5Hash(ServerTimeKey).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "getMd5Hash error", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Falls back to debug only while setLogLevel has never run, since setLogLevel itself turns
	 * null into info.
	 */
	public LogLevel getLogLevel() {
		if (logLevel == null) {
			return LogLevel.debug;
		} else {
			return logLevel;
		}
	}

	public void setOperationGroupMasterClearFlg(boolean operationGroupMasterClearFlg) {
		this.operationGroupMasterClearFlg = operationGroupMasterClearFlg;
	}

	public boolean getOperationGroupMasterClearFlg() {
		return operationGroupMasterClearFlg;
	}

	public File getContentCacheDirectory(final long contentId) {
		return new File(getContentCacheDirectoryPath(contentId));
	}

	/**
	 * Unprotected content resolves to the resources directory, which getContentDirectory also
	 * creates. Protected content formats cacheDirectory/contentId without creating it, e.g. cache
	 * /c and id 7 give /c/7.
	 */
	public String getContentCacheDirectoryPath(final long contentId) {
		if (!isContentProtected) {
			return getContentResourcesDirectoryPath(contentId, false);
		} else {
			return String.format(ContentCacheDirectoryFormat, cacheDirectory, contentId);
		}
	}

	/**
	 * コンテンツディレクトリを返す。
	 * <pre>
	 * コンテンツディレクトリ : {@link #ContentDirectoryFormat contentDirectoryFormat} をもとにディレクトリを返す。
	 *                   自動的に {@code /ABook/} フォルダ以下は作成される。
	 * </pre>
	 *
	 * @param contentId                  コンテンツID
	 * @param createDirectoryIfNotExists ディレクトリが無い場合は作成するか
	 * @return コンテンツディレクトリ
	 */
	public File getContentDirectory(final long contentId, final boolean createDirectoryIfNotExists) {
		return new File(getContentDirectoryPath(contentId, createDirectoryIfNotExists));
	}

	public String getContentDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		return getContentDirectory(ContentDirectoryFormat, contentId, createDirectoryIfNotExists);
	}

	/**
	 * Unlike the other content getters, this one creates the folder only when the flag is true;
	 * with false it just formats. The path is formatted a second time because the value built in
	 * getOzdDirectory is dropped.
	 */
	public String getSavedOzdDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		if (createDirectoryIfNotExists) {
			getOzdDirectory(OzdDirectoryFormat, contentId);
		}
		return String.format(OzdDirectoryFormat, rootDirectory, contentId);
	}

	private String getOzdDirectory(final String format, final long contentId) {
		final String path = String.format(format, rootDirectory, contentId);
		FileUtil.createNewDirectory(path);
		return path;
	}

	public File getContentDetailDirectory(final long contentId, final boolean createDirectoryIfNotExists) {
		return new File(getContentDetailDirectoryPath(contentId, createDirectoryIfNotExists));
	}

	public String getContentDetailDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		return getContentDirectory(ContentDetailDirectoryFormat, contentId, createDirectoryIfNotExists);
	}

	public File getContentResourcesDirectory(final long contentId, final boolean createDirectoryIfNotExists) {
		return new File(getContentResourcesDirectoryPath(contentId, createDirectoryIfNotExists));
	}

	public String getContentResourcesDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		return getContentDirectory(ContentResourcesDirectoryFormat, contentId, createDirectoryIfNotExists);
	}

	public File getContentMarkingDirectory(final long contentId, final boolean createDirectoryIfNotExists) {
		return new File(getContentMarkingDirectoryPath(contentId, createDirectoryIfNotExists));
	}

	public String getContentMarkingDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		return getContentDirectory(ContentMarkingDirectoryFormat, contentId, createDirectoryIfNotExists);
	}

	public File getContentRemoteMarkingDirectory(final long contentId, final boolean createDirectoryIfNotExists) {
		return new File(getContentRemoteMarkingDirectoryPath(contentId, createDirectoryIfNotExists));
	}

	public String getContentRemoteMarkingDirectoryPath(final long contentId, final boolean createDirectoryIfNotExists) {
		return getContentDirectory(ContentRemoteMarkingDirectoryFormat, contentId, createDirectoryIfNotExists);
	}

	public File getContentDownloadsDirectory() {
		return new File(getContentDownloadsDirectoryPath());
	}

	/**
	 * Creates the downloads folder on each call, which is what lets getContentDownloadPath return
	 * a zip path whose parent exists.
	 */
	public String getContentDownloadsDirectoryPath() {
		final String path = String.format(ContentDownloadsDirectoryFormat, rootDirectory);
		FileUtil.createNewDirectory(path);
		return path;
	}

	/**
	 * The backup, time and common getters follow the same pattern: format under rootDirectory,
	 * create the folder, return the path.
	 */
	public String getBackupFileDirectoryPath() {
		final String path = String.format(BackupFileDirectoryFormat, rootDirectory);
		FileUtil.createNewDirectory(path);
		return path;
	}

	public String getBackupTimeDirectoryPath() {
		final String path = String.format(TimeFileDirectoryFormat, rootDirectory);
		FileUtil.createNewDirectory(path);
		return path;
	}

	public String getCommonDirectoryPath() {
		final String path = String.format(CommonDirectoryFormat, rootDirectory);
		FileUtil.createNewDirectory(path);
		return path;
	}

	public String getContentDownloadPath(final long contentId) {
		// Joins the downloads folder, the string form of ContentZipType.ContentDownload, an
		// underscore and the id with a .zip suffix; with id 42 the name is that string followed by
		// _42.zip.
		return String.format("%s/%s_%s.zip", getContentDownloadsDirectoryPath(), ContentZipType.ContentDownload, contentId);
	}

	// createDirectoryIfNotExists に関わらずディレクトリを作成する
	private String getContentDirectory(final String format, final long contentId, final boolean createDirectoryIfNotExists) {
		// The folder is created whatever the flag says, so every two-argument content getter has a
		// side effect, e.g. /r/ABook/contents/12/detail for root /r, id 12 and the detail format.
		final String path = String.format(format, rootDirectory, contentId);
		FileUtil.createNewDirectory(path);
		return path;
	}

	/** アプリ固有のデータベースを外部にエクスポートする時の出力先 */
	public File getDatabaseExportFile() {
		return new File(getDatabaseExportFileName());
	}

	/**
	 * アプリ固有のデータベースを外部にエクスポートする時の出力先
	 * エクスポート先の親フォルダーを生成する
	 */
	public static final String DatabaseExportNameFormat = "%s/ABook/export/database/ABVJE.db";
	/**
	 * Built under externalStorageDirectory. Any failure to make the parent folder is swallowed, so
	 * the path is returned even when that folder does not exist.
	 */
	public String getDatabaseExportFileName() {
		String path = String.format(DatabaseExportNameFormat, externalStorageDirectory);
		try {
			FileUtil.createParentDirectory(path);
		} catch (Exception ignore) {}
		return path;
	}

	/**
	 * アプリ固有のログファイルを外部にエクスポートする時の出力先
	 * フォルダー作成時のエラーはすべて無視する。
	 */
	public static final String LogExportNameFormat = "%s/ABook/export/";
	/**
	 * The returned path ends in a slash, so a caller can append a file name straight to it.
	 */
	public String getLogExportFileName() {
		String path = String.format(LogExportNameFormat, externalStorageDirectory);
		try {
			FileUtil.createParentDirectory(path);
		} catch (Exception ignore) {}
		return path;
	}

	public static final String Content3DzipNameFormat = "%s/images.zip";
	/**
	 * The base folder comes from the caller, not from this class, and nothing is created; e.g. /x
	 * gives /x/images.zip.
	 */
	public String getContent3DzipName(final String DirPath) {
		return String.format(Content3DzipNameFormat, DirPath);
	}

	/**
	 * Creates the thumbnail folder under the content cache path, whose location depends on
	 * isContentProtected.
	 */
	public String getPdfThumbnailDirectory(long contentId) {
		final String path = String.format(PDFThumbnailDirectoryFormat, getContentCacheDirectoryPath(contentId));
		FileUtil.createNewDirectory(path);
		return path;
	}

	public static final String ImportNameFormat = "%s/ABook/import/";
	public static final String ContentVersionInfoJsonName = "json.txt";

	/**
	 * Unlike the two-argument content getters, this overload only formats and never creates the
	 * folder.
	 */
	public String getContentDirectory(long contentId) {
		return String.format(ContentDirectoryFormat, rootDirectory, contentId);
	}

	/**
	 * アプリ内zipデータのインポート用ディレクトリ
	 * @return インポート用ディレクトリのパス
	 */
	public String getImportDirectory() {
		// Returned with a trailing slash and not created here.
		return String.format(ImportNameFormat, rootDirectory);
	}

	/**
	 * ACMS、ダウンロードサーバおよびWebsocketサーバのアドレスを設定する.
	 * @param address サーバURL情報。nullの場合はすべてクリアする
	 */
	public void setAddress(CmsUrlJSON address) {
		// Both acmsAddress and downloadServerAddress take the same url value, so the two always
		// match after this call.
		if (address != null) {
			this.acmsAddress = address.url;
			this.downloadServerAddress = address.url;
			this.websocketServerHttpUrl = address.syncHttpUrl;
			this.websocketServerWsUrl = address.syncWsUrl;
		} else {
			this.acmsAddress = null;
			this.downloadServerAddress = null;
			this.websocketServerHttpUrl = null;
			this.websocketServerWsUrl = null;
		}
	}

	public String getWebCacheDirectory() {
		final String path = String.format(WebCacheDirectoryFormat, cacheDirectory);
		FileUtil.createNewDirectory(path);
		return path;
	}

	/**
	 * 時刻を取得する.
	 *
	 * @param show trueの場合はサーバーの日時、falseの場合は端末の日時を取得する
	 */
	public Date getCurrentTime(boolean show) {
		Date currentTime;

		// When true, the server time is asked for through UserAuthenticateLogic; any exception,
		// such as a failed connection, silently falls back to device time, so the method never
		// throws for that reason.
		if (show) {
			try {
				UserAuthenticateLogic userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
				currentTime = userAuthenticateLogic.getServerTime();
			}
			// サーバーと通信できなかった場合
			catch (Exception e) {
				currentTime = DateTimeUtil.getCurrentDate();
			}
		} else {
			currentTime = DateTimeUtil.getCurrentDate();
		}

		return currentTime;
	}

	/*
	 * パノラマ画像のzipファイル名
	 */
	public static final String PanoImageFileFormat = "%s/panoImage.zip";
	/**
	 * The panorama, task PDF, task list and process list helpers below all format under a folder
	 * given by the caller and create nothing; e.g. /x gives /x/panoImage.zip or /x/panoImage.
	 */
	public String getPanoImageName(final String DirPath) {
		return String.format(PanoImageFileFormat, DirPath);
	}


	/*
	 * パノラマ画像のフォルダ名
	 */
	public static final String PanoImageDirFormat = "%s/panoImage";
	public String getPanoImageDirName(final String DirPath) {
		return String.format(PanoImageDirFormat, DirPath);
	}

	/**
	 * タスクPDFのフォルダ名
	 */
	public static final String TaskPdfDirFormat = "%s/taskPdf";
	public String getTaskPdfDirName(final String DirPath) {
		return String.format(TaskPdfDirFormat, DirPath);
	}

	public static final String TaskPdfFileFormat = "%s/taskPdf.zip";
	public String getTaskPdfFileName(final String DirPath) {
		return String.format(TaskPdfFileFormat, DirPath);
	}

	/**
	 * タスクリスト一覧のフォルダ名
	 */
	public static final String TaskListDirFormat = "%s/taskList";
	public String getTaskListDirName(final String DirPath) {
		return String.format(TaskListDirFormat, DirPath);
	}

	public static final String ProcessListDirFormat = "%s/processList";
	public String getProcessListDirName(final String DirPath) {
		return String.format(ProcessListDirFormat, DirPath);
	}
	/**
	 * タスクリスト一覧のファイル名
	 */
	public static final String TaskListFileFormat = "%s/taskList.zip";
	public String getTaskListName(final String DirPath) {
		return String.format(TaskListFileFormat, DirPath);
	}

	public static final String ProcessListFileFormat = "%s/processList.zip";
	public String getProcessListName(final String DirPath) {
		return String.format(ProcessListFileFormat, DirPath);
	}

	/**
	 * 作業指示ZIPや、一時保存など個人情報を含むものを保存するディレクトリのパス
	 */
	public static final String OperationDirFormat = "%s/ABook/operation/%d";
	/**
	 * Holds the task's saved operation data under rootDirectory, keyed by the numeric taskKey; the
	 * folder is not created here.
	 */
	public String getOperationDirFile(long taskKey) {
		return String.format(OperationDirFormat, rootDirectory, taskKey);
	}

	public static final String SavedOzFileFormat = "%s/ABook/operation/%d/%s/%s/%s";
	public static final String RoutineTaskSavedOzFileFormat = "%s/ABook/operation/%d/%s/%s/%s/%s/%s";
	public static final String ContinuousTaskSavedOzFileFormat = "%s/ABook/operation/%d/%s/%s/%s/%s/%s";
	public static final String TaskReportLevelDir = "/%s";

	public String getSavedOzFileTaskReportLevelPath(long taskKey, String taskKind, String fileName, String reportLevel) {
		// Fills root, key, kind, report level and file name in that order, e.g. /r, 5, k, 1, f
		// give /r/ABook/operation/5/k/1/f.
		return String.format(SavedOzFileFormat, rootDirectory, taskKey, taskKind, reportLevel, fileName);
	}

	public String getSavedOzFileTaskReportLevelPath(long taskKey, String taskKind, String fileName, String reportLevel, String phaseNo, Integer routineTaskNo) {
		// The continuous and routine formats have the same text, but this overload places phaseNo
		// before routineTaskNo, while getRoutineTaskSavedOzFilePath places routineTaskNo before
		// phaseNo.
		return String.format(ContinuousTaskSavedOzFileFormat, rootDirectory, taskKey, taskKind, reportLevel, phaseNo, routineTaskNo, fileName);
	}

	public String getRoutineTaskSavedOzFilePath(long taskKey, String taskKind, int routineTaskNo, String phaseNo, String fileName, String reportLevel) {
		return String.format(RoutineTaskSavedOzFileFormat, rootDirectory, taskKey, taskKind, reportLevel, routineTaskNo, phaseNo, fileName);
	}

	/**
	 * Passes taskKey where a content id is expected, so the form file is looked up in that
	 * content's unpacked folder.
	 */
	public String getDefaultOzFilePath(long taskKey, String taskKind, String fileName) {
		// 資料の展開先(getContentCacheDirectoryPath:保護なしの資料はリソースディレクトリ)にある帳票
		return getContentCacheDirectoryPath(taskKey) + "/" + fileName;
	}

	public String getContinuousTaskDefaultOzFilePath(long taskKey, Integer phaseNo, String fileName) {
		// Phase 2 resolves to <content cache>/processList/phaseList/phase_2/<fileName>; a null
		// phaseNo becomes phase_null through String.valueOf.
		return getContentCacheDirectoryPath(taskKey) + "/processList/phaseList/phase_" + String.valueOf(phaseNo) + "/" + fileName;
	}

	public static final String TempTaskFileFormat = "%s/%d/temp/%s/%s";
	public static final String TempTaskKeyDirFormat = "%s/%d/temp/%s";
	public static final String TempTaskDirFormat = "%s/%d/temp";

	/**
	 * The temp paths live under cacheDirectory/<taskKey>/temp and none of them is created here.
	 */
	public String getTempFilePath(long taskKey, String taskKind, String fileName) {
		return String.format(TempTaskFileFormat, cacheDirectory, taskKey, taskKind,
				fileName);
	}

	public String getTempTaskDirPath(long taskKey, String taskKind) {
		return String.format(TempTaskKeyDirFormat, cacheDirectory, taskKey, taskKind);
	}

	public String getTempDirPath(long taskKey) {
		return String.format(TempTaskDirFormat, cacheDirectory, taskKey);
	}

	public static final String OperationTaskKeyDirFormat = "%s/ABook/operation/%d/%s";
	public String getOperationTaskDirFilePath(long taskKey, String taskKind) {
		return String.format(OperationTaskKeyDirFormat, rootDirectory, taskKey, taskKind);
	}

	public static final String REPORT_SEND = "reportSend";
	/**
	 * REPORT_SEND is folded into the format when the class loads, e.g. root /r, key 5, kind k and
	 * sub key 3 give /r/ABook/operation/5/k/reportSend/3.
	 */
	public static final String OperationTaskKeyReportSendDirFormat = "%s/ABook/operation/%d/%s/" + REPORT_SEND + "/%d";
	public static final String OperationTaskKeyContinuousReportSendDirFormat = "%s/ABook/operation/%d/%s/" + REPORT_SEND + "/%d/%s/%d";

	public String getOperationTaskReportSendDirFilePath(long taskKey, String taskKind, int taskSubKey) {
		return String.format(OperationTaskKeyReportSendDirFormat, rootDirectory, taskKey, taskKind, taskSubKey);
	}

	public String getOperationContinuousTaskReportSendDirFilePath(long taskKey, String taskKind, int taskSubKey, String phaseNo, Integer routineTaskNo) {
		return String.format(OperationTaskKeyContinuousReportSendDirFormat, rootDirectory, taskKey, taskKind, taskSubKey, phaseNo, routineTaskNo);
	}

	public static final String OperationTaskKeyRoutineTaskReportDirFormat = "%s/ABook/operation/%d/%s/%d/%s/%s";
	public String getRoutineTaskReportDirFilePath(long taskKey, String taskKind, int taskSubKey, String tmpSaveDateTime) {
		// Puts a literal 0 in the fourth slot, then the sub key and the first 12 characters of
		// tmpSaveDateTime, e.g. /r/ABook/operation/5/k/0/2/<first 12 chars>.
		return String.format(OperationTaskKeyRoutineTaskReportDirFormat, rootDirectory, taskKey, taskKind, 0,
				Integer.valueOf(taskSubKey), getReportDate(tmpSaveDateTime));
	}

	public static final String OperationDirectionOrContinuousReportDirFormat = "%s/ABook/operation/%d/%s/%s/%s/%s";
	public String getOperationDirectionOrContinuousReportDirPath(final long taskKey, final String taskKind, final int taskSubKey, final String reportSubDirPath, final Integer phaseNo) {
		// Numbers go through String.valueOf to match the %s slots, so a null phaseNo becomes the
		// text null in the path.
		return String.format(OperationDirectionOrContinuousReportDirFormat, rootDirectory, taskKey, taskKind, String.valueOf(taskSubKey), reportSubDirPath, String.valueOf(phaseNo));
	}

	public static final String OperationDirectionOrReportDirFormat = "%s/ABook/operation/%d/%s/%s";
	public String getOperationTaskReportLevelDirPath(final long taskKey, final String taskKind, final int taskSubKey) {
		return String.format(OperationDirectionOrReportDirFormat, rootDirectory, taskKey, taskKind, String.valueOf(taskSubKey));
	}

	public static final String AttachedMoviesDirFormat = "%s/%d/attachedMovie";
	public String getAttachedMoviesFilePath(long taskKey) {
		// Logs cacheDirectory at debug level on every call before formatting.
		Logger.d(TAG, "cacheDirectory : " + cacheDirectory);
		return String.format(AttachedMoviesDirFormat, cacheDirectory, taskKey);
	}

	public static final String AttachedMoviesTaskTypeDir = "%s/%d/attachedMovie/%s/%s";
	public static final String AttachedMoviesRoutineTaskTypeDir = "%s/%d/attachedMovie/%s/%s/%d/%s";
	public String getAttachedDirectionOrReportDirPath(final long taskKey, final String taskKind, final int taskSubKey) {
		// Mirrors the operation report folders, but under cacheDirectory/<taskKey>/attachedMovie
		// instead of rootDirectory.
		return String.format(AttachedMoviesTaskTypeDir, cacheDirectory, taskKey, taskKind, String.valueOf(taskSubKey));
	}

	public static final String AttachedMoviesTaskTypeDirContinuousReport = "%s/%d/attachedMovie/%s/%s/%s/%s";
	public String getAttachedDirectionOrReportDirPath(final long taskKey, final String taskKind, final int taskSubKey, final String reportSubDirPath, final Integer phaseNo) {
		return String.format(AttachedMoviesTaskTypeDirContinuousReport, cacheDirectory, taskKey, taskKind, String.valueOf(taskSubKey), reportSubDirPath, String.valueOf(phaseNo));
	}

	public String getAttachedRoutineTaskReportDirPath(long taskKey, String taskKind, int taskSubKey, String tmpSaveDateTime)
	{
		// Uses the same 0, sub key and 12-character date layout as
		// getRoutineTaskReportDirFilePath, so attachments line up with the report folders.
		return String.format(AttachedMoviesRoutineTaskTypeDir, cacheDirectory, taskKey, taskKind, 0,
				Integer.valueOf(taskSubKey), getReportDate(tmpSaveDateTime));
	}

	public String getCacheTempAttachedImageDirPath() {
		return String.format(CacheTempAttachedImageFormat, cacheDirectory);
	}

	public static final String CacheTempFormat = "%s/temp";
	public static final String CacheTempAttachedImageFormat = "%s/temp/attachedImage";

	/**
	 * 継続タスク用の報告JSONが格納されるフォルダのパスを取得する.
	 * @param key タスクキー
	 * @param phaseNo フェーズ番号
	 * @return パス.
	 */
	public static final String ContinuousTaskReportJsonDirFormat = "%s/processList/phaseList/phase_%d";
	public String getContinuousReportDirectoryPath(long key, Integer phaseNo) {
		// Resolves to the same phase folder used by getContinuousTaskDefaultOzFilePath, e.g. phase
		// 2 gives <content cache>/processList/phaseList/phase_2.
		return String.format(ContinuousTaskReportJsonDirFormat, getContentCacheDirectoryPath(key), phaseNo);
	}

	// 先頭12文字までを日時として使用する
	private String getReportDate(String time) {
		// Strings longer than 12 characters keep their first 12 (14 characters become 12); shorter
		// ones pass through unchanged; a null value throws NullPointerException.
		if (time.length() > 12) {
			return time.substring(0, 12);
		} else {
			return time;
		}
	}

	public String getMasterFilePath() {
		// Returns only the master-data folder; the file name is kept in ApertureMasterDataFileName
		// and is not appended here.
		return String.format(ApertureMasterDataDirFormat, rootDirectory);
	}

	public static final String ApertureMasterDataDirFormat = "%s/ABook/operation/apertureMaster";
	public static final String ApertureMasterDataFileName = "apertureMaster.json";

	//暗号化関連
	public static final String AbkDefaultZipPassword = "default";
	public static final String ZipPasswordPrefix = "ABook+";
	public static final String ZipPasswordPrefixForReader = "Reader+";

	public static final String APK_FILE_NAME = "abook_plus.apk";

	// ログファイル名定義
	public static final String LogDeviceInfoPath = "log/deviceInfo.txt";
	/**
	 * The %s slot is left for the caller to fill.
	 */
	public static final String AppLogPath = "log/appLogcat_%s.log";
	public static final String LogDebugInfoName = "log/debugInfo.txt";
	public static final String LogHProfPath = "log/UncaughtErrReport.hprof";
	public static final String LogUncaughtErrorName = "log/UncaughtErrReport.txt";
	/**
	 * This name and LogZipExportName carry no log/ prefix, unlike the other log names here.
	 */
	public static final String LogUncaughtErrorEncName = "UncaughtErrReport.zip";
	public static final String LogExportName = "log/ExportLog.log";
	public static final String LogZipExportName = "ExportLog.zip";
	public static final boolean DebugContentDownload = false;

}
