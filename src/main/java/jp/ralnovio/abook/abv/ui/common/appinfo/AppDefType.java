/*
 * Groups app-wide constants in nested interfaces, whose fields are implicitly public static final.
 * It holds side-menu and sub-menu codes, default and user preference keys, preference file names,
 * view modes, content type ids, and the intent extra keys read when handling push notifications.
 * Callers refer to entries by their nested type, for example PushMessageKey.message, so values can
 * be compared across classes without repeating literals.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo;

/**
 * AppのGlobal値を定義するInterfaceです。
 */
public interface AppDefType {

    /**
     * Package name string kept next to the other constants.
     */
    String APP_PACKAGE = "jp.ralnovio.abook.abv.launcher.android";

	/** SideMenuType */
	public interface SideMenuType {
		/**
		 * The side-menu codes run from 0 to 10 with no gaps or repeats, so a new entry needs an
		 * unused number.
		 */
		public int MENU_CONTENT = 0;
		public int MENU_GROUP = 1;
		public int MENU_CATEGORY = 2;
		public int MENU_MYFOLDER = 3;
		public int MENU_MYDATA = 4;
		public int MENU_DASHBOARD = 5;
		public int MENU_MEETING = 6;
		public int MENU_SETTING = 7;
		public int MENU_PUBLISHER = 8;
		public int MENU_CONTENT_DEVICE = 9;
		public int MENU_FAVORITE = 10;
		public interface SideMenuMyDataSubType {
			// Menu
			public String SUB_MENU_BOOKMARK = "bookmark";
			public String SUB_MENU_MEMO = "memo";
			public String SUB_MENU_READINGDATE = "readingdate";
		}
	}
	
	/** SubMenuType */
	public interface SubMenuType {
		/**
		 * The entries are listed out of numeric order, but they cover 0 to 12 exactly once each.
		 */
		public int CONTENT_DELETE = 6;
		public int CONTENT_DETAIL_OPEN = 0;
		public int CONTENT_DOWNLOAD = 3;
		public int CONTENT_DOWNLOAD_CANCEL = 4;
		public int CONTENT_OPEN = 1;
		public int CONTENT_STREAMING = 2;
		public int CONTENT_UPDATE = 5;
		public int USER_INFO_COPY = 7;
		public int USER_INFO_PASTE = 8;
		public int MYFOLDER_ADD = 9;
		public int FAVORITE_ADD = 10;
		public int FAVORITE_DELETE = 11;
		public int SHARE_CONTENT = 12;
	}

	/** DefPrefKey */
	public interface DefPrefKey {	
		// Default Setting
		public String ERROR_SEND_ENABLE = "errorSendEnable";
		/**
		 * Keys for the default setting values; the key strings differ from the constant names in
		 * several entries.
		 */
		public String THETA_SSID_STRING = "THETA_SSID";
		public String REPEATABLE_PLAY = "repeatablePlay";
		public String PERMISSION_ACCESS_LOCATION = "permissionAccessLocation";
		public String WIFI_ALERT_ENABLE = "wifiAlertEnable";
		public String CURSOR_ENABLE = "cursorEnable";
		public String APP_VERSIONUP_PROCESSING = "appVersionProcessingFlag";
		public String DISPLAY_MARKING = "displayMarking";
	}
	
	/** UserPrefKey */
	public interface UserPrefKey {
		/**
		 * RESOURCE_PATTERN_TYPE is read with a default of 0 by the push dialog activity to choose
		 * its resource strings.
		 */
		public String APERTURE_MASTER_DATA_FETCH_DATE = "apertureMasterDataFetchDate";
		public String LEAVE_APP = "leaveApp";
		// UUID
		public String DEVICE_UUID = "deviceUuid";
		// SigangeWidth
		public String SIGNAGE_WIDTH = "sw";
		// SigangeHeight
		public String SIGNAGE_HEIGHT = "sh";
		public String VIEW_MODE = "viewMode";
		public String PDF_IMAGE_SIZE = "pdfImageSize";		
		public String SYNC_TARGET_OPERATION_ID = "syncTargetOperationId";
		public String CHECK_NEW_VERSION_DATE = "checkNewVersionDate";
		public String LAST_UPDATE_TIME = "lastUpdateTime";		
		public String RESOURCE_PATTERN_TYPE = "resourcePatternType";
		/**
		 * The explicit static modifier changes nothing, because interface fields are static
		 * anyway.
		 */
		public static String AGREE_MACINFO = "agreeMacInfo";
		public String MEETING_ID = "meetingId";
		public String MEETING_PASSWORD = "meetingPassword";
		public String CHAT_LAST_ROOMID = "chatLastRoomId";
		public String CHAT_LAST_ROOMNAME = "chatLastRoom";
		public String MEETING_ENTERED_TIME = "meetingEnteredTime";
		public String MEETING_ENTERED_FLG = "meetingEnteredFlg";
		public String OPERATION_GROUP_MASERT_MODE = "operation_group_master";
		public String OPERATION_GROUP_MASERT_ID = "operation_group_master_id";
		public String OPERATION_SORT_CONDITION = "operation_sort_condition";
		public String MEETING_MARKING_AUTO_SAVE = "meetingMarkingAutoSaveFlag";
		public String CHAIRMAN_MARKING_SHARE = "chairmanMarkingShareFlag";
		public String MONITOR_TOUCH_MODE = "monitorTouchMode";
		public String NEED_SEND_TOKEN = "needSendToken";
		public String SHOWED_PERMISSION_ACCESS_LOCATION_ALERT = "showedPermissionAccessLocationAlert";
		public String ALL_PERMISSION_CHECK = "appPermissionCheck";
		public String SKEY = "skey";
		public String GUEST_LOGIN = "gl";
		/**
		 * The value contains %d, so a per-operation key is built with String.format; for example,
		 * id 42 gives syncedOperationId_42.
		 */
		public String SYNCED_OPERATION_ID = "syncedOperationId_%d";
    }
	
	/** PreferenceName */
	public interface PrefName {
		public String USER_PREFERENCE = "user_info";
		public String AGREE_STATUS = "agree_status";
	}

	
	/** ViewMode */
	public interface ViewMode {
		public int PANEL = 0;
		public int LIST = 1;
	}
		
	/** ContentTypeId */
	public interface ContentTypeId {
		/**
		 * The numbering jumps from 9 to 12, so ids 10 and 11 are not defined here.
		 */
		public int PDF_TYPE_ID = 0;
		public int MOVIE_TYPE_ID = 1;
		public int IMAGE_TYPE_ID = 2;
		public int MUSIC_TYPE_ID = 3;
		public int HTML_TYPE_ID = 4;
		public int LINK_TYPE_ID = 5;
		public int NONE_TYPE_ID = 6;
		public int OTHER_TYPE_ID = 7;
		public int ENQUETE_TYPE_ID = 8;
		public int EXAM_TYPE_ID = 9;
		public int PANO_MOVIE_TYPE_ID = 12;
		public int PANO_IMAGE_TYPE_ID = 13;
		public int OBJECTVR_TYPE_ID = 14;
	}
	
	/** UrlPattern */
	public interface UrlPattern {
		public String smart360 = "smart360";
	}
	
	/** PushMessageKey　*/
	public interface PushMessageKey {
		/**
		 * A non-empty data extra makes the push dialog activity show nothing. message becomes the
		 * dialog body, and operationId is a decimal string parsed with Long.parseLong.
		 */
		public String data = "data";
		public String message = "message";
		public String operationId = "operationId";
	}

	public interface ChatPushMessageKey {
		/**
		 * The push dialog reads roomId as a long extra defaulting to 0 and
		 * needsDisplayOperationOrOperationRelatedContentScreen as a boolean; roomName, roomType
		 * and collaborationType are read as strings.
		 */
		public String roomId = "roomId";
		public String roomName = "roomName";
		public String roomType = "roomType";
		public String pushSendLoginId = "pushSendLoginId";
		public String pushSendDate = "pushSendDate";
		public String collaborationType = "collaborationType";
		public String needsDisplayOperationOrOperationRelatedContentScreen = "needsDisplayOperationOrOperationRelatedContentScreen";
		public String baseActivityName = "baseActivityName";
		public String loginId = "loginId";
		public String shopName = "shopName";
	}

	public interface OperationLocationType {
		public int ALL = 0;
		public int CATEGORY = 1;
	}
}
