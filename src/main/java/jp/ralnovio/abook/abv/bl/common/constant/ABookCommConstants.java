/*
 * Collects the chat and collaboration constants: bundled page URLs, activity request codes, string
 * key names, numeric flag codes and the JP, EN and KR labels for each collaboration kind. As
 * interface members, every field is implicitly public static final and every nested interface
 * implicitly static, so values are read as ABookCommConstants.KEY.GROUP_ID and the like.
 */
package jp.ralnovio.abook.abv.bl.common.constant;

public interface ABookCommConstants {
	
	String CHAT_MESSAGE_SEPERATOR = "<::split>";
	
	/**
	 * Points at the same chat.html page as CHAT_PAGE_URL, so the error case and the normal chat
	 * screen load one file.
	 */
	String NETWORK_ERROR_PLACE_HOLDER = "file:///android_asset/chat/public_new/chat.html";
	
	String PLATFORM_NAME = "android";
		
	// チャット関連ページのファイルパス
	String CHAT_PAGE_URL = "file:///android_asset/chat/public_new/chat.html";
	String CONTACT_URL = "file:///android_asset/chat/public_new/contact.html";
	String COLLABORATION_PAGE_URL = "file:///android_asset/chat/public_new/collaboration.html";
	String CHAT_ROOM_PAGE_URL = "file:///android_asset/chat/public_new/chat_room.html";
	String ARCHIVE_URL = "file:///android_asset/chat/public_new/archive.html";
	String ARCHIVE_DETAIL_URL = "file:///android_asset/chat/public_new/archive_detail.html";

	// ログ関連
	String TAG = "ABookComm";
	/**
	 * An absolute path to a private files directory written out in full; it only matches when the
	 * app runs as that package under user 0.
	 */
	String FILE_SAVE_PATH = "/data/user/0/jp.co.ralnovio.abookplus.check/files/";
	String DEFAULT_CHECKSUM = "0000000000";

	// ABookCheckのリクエストコード
	int ABOOK_CHECK_TASK_IMAGE = 103;
	int ABOOK_CHECK_TASK_VIDEO = 104;
	int ABOOK_CHECK_SELECT_SCENE = 105;
	int ABOOK_CHECK_BASE_CONTENT_REGISTER = 106;

	interface PUSH_MESSAGE_DLG_RESULT {
		int OK = 0;
		int CANCEL = 1;
	}
	int PUSH_MESSAGE_DLG_REQUEST_CODE = 200;
	
	// サイズ定数定義
	interface SIZE{
		/**
		 * Declared as Integer, not int, like the FLAG values; compare them with equals or after
		 * unboxing, since == on two Integer objects compares references.
		 */
		Integer MESSAGE_PAGING_SIZE = 100;
		Integer MAX_FAVORITE_COUNT = 100;
	}
	
	// キー定義
	interface KEY{
		String RESOURCE_PATH = "resourcePath";
		String LAST_REQUEST_DATE = "lastRequestDate";
		String GROUP_ID = "groupId";
		String GROUP_NAME = "groupName";
		String GROUP_PATH = "groupPath";
		String USER_COUNT = "userCount";
		String CHAT_URL = "chatURL";
		String CMS_URL = "cmsURL";
		/**
		 * Keys are matched exactly, so the capital M here and in ARCHIVE_UPDATED_DATE must be
		 * kept.
		 */
		String MESSAGE_UPDATED_DATE = "MessageUpdatedDate";
		/**
		 * roomID and roomId differ only in case and are two separate keys; use the spelling the
		 * data being read carries.
		 */
		String ROOM_ID_UPPERCASE_D = "roomID";
		String ROOM_ID = "roomId";
		String HTTP_STATUS = "httpStatus";
		String BODY = "body";
		String ROOT_GROUP_ID = "rootGroupId";
		String CHILD_GROUP_LIST = "childGroupList";
		String PARENT_GROUP_ID = "parentGroupId";
		String GROUP_INFO_LIST = "groupInfoList";
		String GROUP_ID_LIST = "groupIdList";
		String GROUP_USER_LIST = "groupUserList";
		String GROUP_PATH_LIST = "groupPathList";
		String CHAT_ROOM_ID = "chatRoomId";
		String CHAT_ROOM_NAME = "chatRoomName";
		String LOGIN_ID = "loginId";
		String PROFILE_URL = "profileUrl";
		String ROOM_TYPE = "roomType";
		String ROOM_NAME = "roomName";
		String ATTEND_USER_IDS = "attendUserIds";
		String ATTEND_USERS = "attendUsers";
		String IS_ONLINE = "isOnline";
		String IS_MOBILE = "isMobile";
		String LAST_MESSAGE_INFO = "lastMessageInfo";
		String MESSAGE_INFO_LIST = "messageInfoList";
		String CHAT_ROOM_INFO_LIST = "chatRoomInfoList";
		String CHAT_ROOM_INFO = "chatRoomInfo";
		String UNREAD_COUNT = "unreadCount";
		String GROUP_MEMBER_LIST  = "groupMemberList";
		String GROUP_MEMBER_UPDATED_DATE  = "groupMemberUpdatedDate";
		String MESSAGE = "message";
		String MESSAGE_ID = "messageId";
		String TIME = "time";
		String TYPE = "type";
		// 自分フラグ
		String SELF_FLG = "selfFlg";
		String SAVE_USER_ID = "saveUserId";
		String PLATFORM = "platform";
		String SID = "sid";
		String INSERT_DATE = "insertDate";
		String LANGUAGE_CODE = "languageCode";
		String MESSAGE_TYPE = "messageType";
		String ARCHIVE_INFO = "archiveInfo";
		String ARCHIVE_ID = "archiveId";
		String FILE_PATH = "filePath";
		String ARCHIVE_TYPE = "archiveType";
		String ARCHIVE_DATE = "archiveDate";
		String MEMBER_NAME = "memberName";
		String IS_FAVORITE = "isFavorite";
		String CHECKED = "checked";
		String THUMBNAIL_NORMAL_PATH = "thumbnailNormalPath";
		String THUMBNAIL_BIG_PATH = "thumbnailBigPath";
		String GROUP_IDS = "groupIds";
		String FAVORITE_GROUP_IDS = "favoriteGroupIds";
		String ARCHIVE_UPDATED_DATE = "ArchiveUpdatedDate";
		String ARCHIVE_INFO_LAST_UPDATE_DATE = "archiveInfoLastUpdateDate";
		String DEL_FLG = "delFlg";
		String ARCHIVE_NAME = "archiveName";
		String ARCHIVE_INFO_LIST = "archiveInfoList";
		String FAVORITE_USER_IDS = "favoriteUserIds";
		String FAVORITE_REGISTER_DATE = "favoriteRegisterDate";
		String CONTENT_ID = "contentId";
		String CONTENT_NAEM = "contentName";

		String COLLABORATION_TYPE = "collaborationType";
		String COLLABORATION_DEATAIL_ID = "collaborationDetailId";
		String SHOP_ID = "shopId";
		String SHOP_NAME = "shopName";
		String PROFILE_IMAGE_PATH = "profileImagePath";
		String SHOP_MEMBER_ID = "shopMemberId";
		String SHOP_MEMBER_NAME = "shopMemberName";
		String MY_SHOPE_MEMBER_ID = "myShopMemberId";

		interface  API_KIND {
			String USER = "user";
			String ROOM = "room";
			String CHAT = "chat";
			String FILE = "file";
			String COLLABORATION = "collaboration";
			String GROUP = "group";
		}
	}

	// フラグ定数定義
	interface FLAG{
		Integer GROUP_REQUEST_ALL = 0;

		interface ROOM_VIEW_FLAG {

			Integer VISIBLE = 0;
			Integer INVISIBLE = 1;
		}

		interface SCREEN_FLG{
			Integer NAME_CARD = 0;
			Integer MAKE_ROOM = 1;
		}

		interface SELF_FLAG {
			Integer OFF = 0;
			Integer ON = 1;
		}

		interface DEL_FLAG {
			Integer EXIST = 0;
			Integer DELETE = 1;
		}

		interface ROOM_TYPE {
			Integer GROUP = 0;
			Integer DM = 1;
			Integer ALL = 2;
		}

		interface MESSAGE_TYPE {
			Integer TEXT = 0;
			Integer PHOTO = 1;
			Integer VIDEO = 2;
			Integer SYSTEM = 3;
			Integer COLLABORATION_START = 4;
			Integer COLLABORATION_END = 5;
		}

		/**
		 * Values skip 1 (AUDIO 0, CAMERA 2), so a type code cannot serve as a dense index into a
		 * five-entry array.
		 */
		interface COLLABORATION_TYPE{
			Integer AUDIO = 0;
			Integer CAMERA = 2;
			Integer VIDEO = 3;
			Integer DOCUMENT = 4;
			Integer BOARD = 5;
		}

		interface COLLABORATION_JOIN_FLG {
			Integer CREATE = 0;
			Integer JOIN = 1;
			Integer INVITE = 2;
		}

	}

	/**
	 * Each nested interface has the same three members, JP, EN and KR, so a label is picked by
	 * collaboration kind first and language second; a new language needs a member in every one of
	 * them.
	 */
	interface COLLABORATION {
		interface COLLABORATION_AUDIO {
			String JP = "通話協業";
			String EN = "audio collaboration";
			String KR = "통화협업";
		}
		interface COLLABORATION_VIDEO{
			String JP = "動画協業";
			String EN = "video collaboration";
			String KR = "영상협업";
		}
		interface INVITE_COLLABORATION{
			String JP = "協業";
			/**
			 * The EN value here is the single camel-case word inviteCollaboration, unlike the
			 * spaced phrases in the sibling interfaces.
			 */
			String EN = "inviteCollaboration";
			String KR = "협업";
		}
		interface COLLABORATION_CAMERA{
			String JP = "写真協業";
			String EN = "image collaboration";
			String KR = "사진협업";
		}
		interface COLLABORATION_BOARD{
			String JP = "ボード協業";
			String EN = "board collaboration";
			String KR = "보드협업";
		}
		interface COLLABORATION_DOCUMENT{
			String JP = "文書協業";
			String EN = "document collaboration";
			String KR = "문서협업";
		}
	}

}
