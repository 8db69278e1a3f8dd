/*
 * Holds the app's shared constants as nested interfaces, each grouping one family of codes: XWalk
 * screen modes, help screens, report and task kinds, permission kinds, API kinds, aspect ratios,
 * event codes and backup file names. Interface fields are implicitly public, static and final, so
 * each value is a compile-time constant read as Constant.Group.NAME. The int groups are plain
 * codes, not enums, so any int can be passed where one is expected.
 */
package jp.ralnovio.abook.abv.bl.common;

/**
 * アプリの共通定数クラス.
 */
public class Constant {

	/**
	 * アクティビティ間の連携パラメータ.
	 */
	public interface ABookCheck {

		// アプリに割り当てるキー
		String XWALK_OPEN_TYPE = "xwalkOpenType";
		String REPORT_GPS = "reportGps";
	}

	/**
	 * ABV_XWalkActivity表示時に利用するパラメータ.
	 */
	public interface XWalkOpenType{

		// アクティビティ生成時に設定するパラメータ
		int DEFAULT = -1;
		int TASK_DERECTION = 1; // 指示データ
		int TASK_REPORT = 2; // 報告入力
		int PANO_EDIT = 3; // パノラマ編集
	}

	/**
	 * XWalkWebViewに表示するデータの状態.
	 */
	public interface XWalkWebViewDisplayStatus{
		int InitView = 0;// webViewのデフォルト表示
		int TaskView = 1;// タスクを表示
		int ReportPreView = 2;// プレビューを表示
		int TaskListView = 3;// タスクリストを表示
	}

	/**
	 * 汎用アラート表示.
	 */
	public interface AlertMessageLevel{
		int NONE = 0;
		int MESSAGE = 1;
		int PASSWORD = 2;
	}

	/**
	 * ヘルプ表示区分.
	 */
	public interface HelpViewType{

		/**
		 * Codes run without gaps from 0 to 17, with Director and Reporter variants of one topic on
		 * adjacent values, for example 4 and 5.
		 */
		int OperationListDirector = 0;// アプリ操作手順(指示者)
		int OperationListReporter = 1;// アプリ操作手順(報告者)
		int OperationDetail = 2;// ヘルプ詳細表示
		int PanoContentEdit = 3;// パノラマコンテンツ編集
		int ListOperationDirector = 4;// リスト表示操作(指示者)
		int ListOperationReporter = 5;//リスト表示操作(報告者)
		int DrawingOperationDirector = 6;// 図面表示に関して(指示者)
		int DrawingOperationReporter = 7;// 図面表示に関して(報告者)

		int PanoOperationDirector = 8;// パノラマ表示に関して(指示者)
		int PanoOperationReporter = 9;// パノラマ表示に関して(報告者)
		int DirectorTask = 10;// 指示書作成画面(指示者)
		int ReportTask = 11;// 指示書作成画面(報告者)
		int DirectorTaskList = 12;// 指示書一覧画面(指示者)
		int ReportTaskList = 13;// 指示書一覧画面(報告者)

		int ReportPreview = 14;// 作成レポートプレビュー表示
		int CommonContent = 15;// 共通コンテンツ表示

		//ルーチン関連
		int RoutineTaskOperation = 16;// ルーチンタスク作成ヘルプ画面
		int RoutineTaskOperationReport = 17;// ルーチンタスク報告ヘルプ画面
	}

	/**
	 * レポート種別.
	 */
	public interface ReportType{
		int Report = 0; // レポート
		int RoutineTask = 1; // ルーチンレポート
		int ReportReply = 2; // 返信レポート
		int ReportContinuous = 3; //続報レポート
	}

	/**
	 * タスクのレベル.
	 */
	public interface TaskReportLevel{
		/**
		 * This member shares its name with the ReportType interface above, so write
		 * Constant.TaskReportLevel.ReportType or Constant.ReportType in full to be sure which is
		 * meant.
		 */
		int ReportType = 0; // 報告可能タスク
		int ReportReplyType = 1; // 返信レポート可能タスク
	}

	/**
	 * 作業種別.
	 */
	public interface operationType{
		int LIST = 0; // リスト
		int DRAWING = 1; // 図面
		int CONTENT360 = 2; // 360
	}

	/**
	 * 端末ID種別.
	 */
	public interface DeviceIdType{
		int MAC_ADDRESS = 0; // mac address
		int ANDROID_ID = 1; // android id
		int UUID = 2; // uuid
	}

	/**
	 * 報告可否.
	 */
	public interface EnableReportEdit{
		/**
		 * EnableAddReport, EnableEditReport and EnableReportUpdate use the same 0 for no and 1 for
		 * yes, and EnableReportHistory uses the same two values under Invalid and Enable.
		 */
		int NO = 0; // 不可
		int YES = 1; // 報告可能
	}

	/**
	 * 報告登録可否.
	 */
	public interface EnableAddReport{
		int NO = 0; // 失敗
		int YES = 1; // 登録可能
	}

	/**
	 * 報告修正可否.
	 */
	public interface EnableEditReport{
		int NO = 0; // 失敗
		int YES = 1; // 修正可能
	}

	/**
	 * 登録可否.
	 */
	public interface EnableReportHistory{
		int Invalid = 0; // 失敗
		int Enable = 1; // 登録可能
	}

	/**
	 * 報告更新可否.
	 */
	public interface EnableReportUpdate{
		int NO = 0; // 失敗
		int YES = 1; // 更新可能
	}

	/**
	 * WIFI取得種別.
	 */
	public interface WifiScanType{
		int CloseCameraActivity = 0; // カメラアクティビティ終了時Wifi有効化
		int ThetaConnectError = 1; // Theta接続失敗時Wifi有効化
	}

	/**
	 * WebAPIの区分設定.
	 */
	public interface ApiValue {
		int nuapi = 0; // NullWebAPIを使用
		int abvapi = 1; // ABVWebAPIを使用
		int checkapi = 2; //ABCHWebAPIを使用
		int chatapi = 3; // チャットWebAPIを使用
	}

	/**
	 * アプリから要求されるパーミッションの種別.
	 */
	public interface ABookPermissionType{

		int ReadExternalStorage = 0;// コンテンツ参照権限
		int AccessFineLocation = 1;// GPS制御権限
		int Camera = 2;// カメラ制御権限
		int Audio = 3;// 音声制御権限
	}

	/**
	 * アスペクト比.
	 */
	public interface AspectType {
		String ASPECT_RATIO_16_9 = "16_9";
		String ASPECT_RATIO_9_16 = "9_16";
		String ASPECT_RATIO_3_4 = "3_4";
		String ASPECT_RATIO_4_3 = "4_3";
	}

	/**
	 * スライドアニメーション種別.
	 */
	public interface SlideAnimationType {
		/**
		 * FLIP is 4, not 3, so these codes are not a contiguous range; loops or range checks over
		 * them must allow for the gap.
		 */
		int NO = 0;
		int FADE = 1;
		int SCALING = 2;
		int FLIP = 4;
	}

	/**
	 * 操作イベント種別.
	 */
	public interface EventType {
		/**
		 * Event codes are the Strings "1" to "7", not ints, so compare them with equals rather
		 * than ==.
		 */
		String SINGLE_TAP = "1";
		String DOUBLE_TAP = "2";
		String LONG_PRESS = "3";
		String PINCH_IN = "4";
		String PINCH_OUT = "5";
		String SWIPE = "6";
		String FLICK = "7";
	}

	/**
	 * リーダー関連定数.
	 */
	public interface ReaderConstant {

		// シークレット情報
		String SHARED_SECRET_CMS = "SHARED_SECRET_CMS_PLACEHOLDER";
		String SHARED_SECRET_REPO = "SHARED_SECRET_REPO_PLACEHOLDER";

		/**
		 * プッシュメッセージ受信設定.
		 */
		public interface ReceivePushMessage {
			int NOT_SET = 0;
			int PERMIT = 1;
			int REFUSE = 2;
		}

		/**
		 * siteIDをcontentIDに含んだコンテンツは、このサイト以上の数字を使用してください。
		 */
		public static final long SITEID_IN_CONTENTID_FOLD = 10_000_000_000L;
	}

	/**
	 * バックアップファイル名.
	 */
	public interface BackupFileName{

		/**
		 * Although written without final, interface fields are implicitly final. These names match
		 * BackupFileType's, pairing Marking.json with "2", ContentMemo.json with "1" and
		 * Bookmark.json with "4".
		 */
		public static String Marking = "Marking.json";
		public static String Memo = "ContentMemo.json";
		public static String Bookmark = "Bookmark.json";
	}

	/**
	 * backup file type.
	 */
	public interface BackupFileType{

		public static String Marking = "2";
		public static String Memo = "1";
		public static String Bookmark = "4";
	}

	/**
	 * ExceptionDetailMessage.
	 */
	public interface ExceptionDetailMessage {

		public static String SERVER_IS_DISCONNECTED = "server is disconnected.";
	}

	/**
	 * ログ出力タイプ.
	 */
	public interface ReadingLogMode{
		int DEFAULT = 0;
	}

	/**
	 * プッシュメッセージの送信区分.
	 */
	public interface PushMessageSendType{
		int InGroup = 0;
		int AllOperation = 1;
	}

}
