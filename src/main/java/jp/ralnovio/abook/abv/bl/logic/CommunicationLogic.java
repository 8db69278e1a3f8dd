/*
 * Turns chat rooms, messages, members, groups, archives and downloaded contents read through DAOs
 * into JSON text, and writes data received from elsewhere back through the same DAOs. Most read
 * methods follow one pattern: they query a DAO, copy chosen DTO fields into a HashMap, wrap it in
 * a JSONObject, collect those in a JSONArray and return its string. Profile and media URLs pass
 * through getProfileUrlPath or getFileUrlPath, which swap a remote URL for a local file URI when a
 * matching file exists under localFilePath, so setPackagePath has to run before those lookups can
 * find anything. Keyword searches first turn full-width spaces into ASCII spaces and split on
 * single spaces. Write methods sort incoming lists into insert, update and delete sets by flags
 * and stored ids, and mark the signed-in member's row through selfFlg.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractCommunicationDao;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ArchiveDao;
import jp.ralnovio.abook.abv.bl.data.dao.ChatGroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.ChatMessageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ChatRoomDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ShopMemberDao;
import jp.ralnovio.abook.abv.bl.dto.ArchiveDto;
import jp.ralnovio.abook.abv.bl.dto.ChatGroupDto;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * Holds no per-call state apart from localFilePath, so each public method is a self-contained
 * query or write against the DAOs built in the constructor.
 */
public class CommunicationLogic extends AbstractLogic {

    private static final String TAG = CommunicationLogic.class.getSimpleName();

    private final ChatRoomDao chatRoomDao;

    private final ChatMessageDao chatMessageDao;

    private final ShopMemberDao shopMemberDao;

    private final ChatGroupDao chatGroupDao;

    /**
     * Unlike the other DAOs, this one is obtained through AbstractDao rather than
     * AbstractCommunicationDao.
     */
    private final ContentDao contentDao;

    private final ArchiveDao archiveDao;

    /**
     * Directory prefix set by setPackagePath and joined to bare file names by plain string
     * concatenation, so it must already end with a path separator; for example "/files/" plus
     * "a.png" gives "/files/a.png". While it is null the joined path begins with the text "null".
     */
    private String localFilePath;

    /**
     * Package-private, so only code in this package can create the logic; every DAO is fetched
     * once here and kept in a final field.
     */
    CommunicationLogic() {
        chatRoomDao = AbstractCommunicationDao.getDao(ChatRoomDao.class);
        chatMessageDao = AbstractCommunicationDao.getDao(ChatMessageDao.class);
        shopMemberDao = AbstractCommunicationDao.getDao(ShopMemberDao.class);
        chatGroupDao = AbstractCommunicationDao.getDao(ChatGroupDao.class);
        contentDao = AbstractDao.getDao(ContentDao.class);
        archiveDao = AbstractCommunicationDao.getDao(ArchiveDao.class);
    }


    /**
     * チャットのトークリスト取得
     */
    public String getChatRoomList(Integer roomType, String keyword) {

        List<ChatRoomDto> chatRoomList;
        // The keyword search runs when a keyword is given, or when the room type is ALL, even with
        // an empty keyword; otherwise rooms are filtered only by roomType.
        if (!StringUtil.isNullOrEmpty(keyword) || ABookCommConstants.FLAG.ROOM_TYPE.ALL.equals(roomType)) {
            keyword = keyword.replaceAll("　", " ");
            String[] keywords = keyword .split(" ");
            chatRoomList = chatRoomDao.getAllChatRoombyKeyword(keywords);
        } else {
            chatRoomList = chatRoomDao.getAllChatRoom(roomType);
        }
        JSONArray array = new JSONArray();

        // Each room becomes one JSON object, and each one costs a further member query on the line
        // that fetches room users.
        for (ChatRoomDto chatRoom : chatRoomList) {
            Map< String, Object> map = new HashMap<>();
            map.put("chatRoomId", chatRoom.chatRoomId);
            map.put("chatRoomName", chatRoom.chatRoomName);
            map.put("type", chatRoom.type);
            map.put("favoriteRegisterDate", chatRoom.favoriteRegisterDate);
            map.put("unreadCount", chatRoom.unreadCount);
            // Only photo and video messages carry a file URL worth rewriting; other message types
            // pass through unchanged.
            if (ABookCommConstants.FLAG.MESSAGE_TYPE.PHOTO.equals(chatRoom.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.VIDEO.equals(chatRoom.messageType)) {
                map.put("message", getFileUrlPath(chatRoom.message));
            } else {
                map.put("message", chatRoom.message);
            }
            map.put("messageType", chatRoom.messageType);
            map.put("insertDate", chatRoom.insertDate);
            map.put("userCount", chatRoom.userCount);
            // Members are fetched per room and nested under attendUsers, with each profile URL
            // rewritten to a local URI when a cached copy exists.
            List<ShopMemberDto> userList = shopMemberDao.getUserInRoom(chatRoom.chatRoomId);
            JSONArray users = new JSONArray();
            for (ShopMemberDto user : userList) {
                Map< String, Object> userMap = new HashMap<>();
                userMap.put("shopMemberId", user.shopMemberId);
                userMap.put("profileUrl", getProfileUrlPath(user.profileUrl));
                userMap.put("shopMemberName", user.shopMemberName);
                JSONObject shopJson = new JSONObject(userMap);
                users.put(shopJson);
            }
            map.put("attendUsers", users);
            JSONObject roomJson = new JSONObject(map);
            array.put(roomJson);
        }

        return array.toString();
    }


    /**
     * ルームに参加しているユーザー一覧を取得
     */
    public String getUsersInRoom(Integer roomId) {

        // Returns a JSON array of id, name and profile URL for each member of the room; an empty
        // room yields "[]".
        List<ShopMemberDto> userList = shopMemberDao.getUserInRoom(roomId);
        JSONArray array = new JSONArray();

        for (ShopMemberDto user : userList) {
            Map< String, Object> map = new HashMap<>();
            map.put("shopMemberId", user.shopMemberId);
            map.put("profileUrl", getProfileUrlPath(user.profileUrl));
            map.put("shopMemberName", user.shopMemberName);
            JSONObject shopJson = new JSONObject(map);
            array.put(shopJson);
        }

        return array.toString();
    }

    /**
     * ルームのメッセージ取得
     */
    public String getMessages(Integer roomId) {

        // Each message becomes an object whose loginId key carries the member's shopMemberName
        // field, not a login id.
        List<ChatMessageDto> messageList = chatMessageDao.getChatMessage(roomId);
        JSONArray array = new JSONArray();

        for (ChatMessageDto messagetDto : messageList) {
            Map< String, Object> map = new HashMap<>();
            map.put("chatRoomId", messagetDto.chatRoomId);
            map.put("loginId", messagetDto.shopMemberName);
            map.put("messageId", messagetDto.chatMessageId);
            map.put("shopMemberId", messagetDto.shopMemberId);

            // Photo and video bodies go through getFileUrlPath so embedded remote file URLs point
            // at local copies when they exist.
            if (ABookCommConstants.FLAG.MESSAGE_TYPE.PHOTO.equals(messagetDto.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.VIDEO.equals(messagetDto.messageType)) {
                map.put("message", getFileUrlPath(messagetDto.message));
            } else {
                map.put("message", messagetDto.message);
            }
            map.put("messageType", messagetDto.messageType);
            map.put("insertDate", messagetDto.insertDate);
            map.put("profileUrl", getProfileUrlPath(messagetDto.profileUrl));
            map.put("selfFlg", messagetDto.selfFlg);
            map.put("unreadCount", messagetDto.unreadCount);
            JSONObject messageJson = new JSONObject(map);
            array.put(messageJson);
        }

        return array.toString();
    }


    /**
     * ルームのメッセージ取得
     */
    public String getMessagesFromMessageId(Integer roomId, String messageId) {

        // Builds the same object shape as getMessages; only the DAO query differs, taking the room
        // id and a message id passed as text.
        List<ChatMessageDto> messageList = chatMessageDao.getChatMessageFromMessageId(roomId, messageId);
        JSONArray array = new JSONArray();

        for (ChatMessageDto messagetDto : messageList) {
            Map< String, Object> map = new HashMap<>();
            map.put("chatRoomId", messagetDto.chatRoomId);
            map.put("loginId", messagetDto.shopMemberName);
            map.put("messageId", messagetDto.chatMessageId);
            map.put("shopMemberId", messagetDto.shopMemberId);

            if (ABookCommConstants.FLAG.MESSAGE_TYPE.PHOTO.equals(messagetDto.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.VIDEO.equals(messagetDto.messageType)) {
                map.put("message", getFileUrlPath(messagetDto.message));
            } else {
                map.put("message", messagetDto.message);
            }
            map.put("messageType", messagetDto.messageType);
            map.put("insertDate", messagetDto.insertDate);
            map.put("profileUrl", getProfileUrlPath(messagetDto.profileUrl));
            map.put("selfFlg", messagetDto.selfFlg);
            map.put("unreadCount", messagetDto.unreadCount);
            JSONObject messageJson = new JSONObject(map);
            array.put(messageJson);
        }

        return array.toString();
    }


    /**
     * メッセージ検索 --> スペース区切りでキーワード指定可能.
     */
    public String searMessages(Integer roomId, String keyword, String from) {

        // The keyword is used without a null check, so a null keyword throws NullPointerException
        // here; full-width spaces are normalized before the split, as in the other searches.
        keyword = keyword.replaceAll("　", " ");
        String[] keywords = keyword .split(" ");
        // The from argument is handed to the DAO unchanged.
        List<ChatMessageDto> messageList = chatMessageDao.searchChatMessage(roomId, keywords, from);

        JSONArray array = new JSONArray();

        // Objects built here have no messageId key, unlike those from getMessages and
        // getMessagesFromMessageId.
        for (ChatMessageDto messagetDto : messageList) {
            Map< String, Object> map = new HashMap<>();
            map.put("chatRoomId", messagetDto.chatRoomId);
            map.put("loginId", messagetDto.shopMemberName);
            map.put("shopMemberId", messagetDto.shopMemberId);
            if (ABookCommConstants.FLAG.MESSAGE_TYPE.PHOTO.equals(messagetDto.messageType) || ABookCommConstants.FLAG.MESSAGE_TYPE.VIDEO.equals(messagetDto.messageType)) {
                map.put("message", getFileUrlPath(messagetDto.message));
            } else {
                map.put("message", messagetDto.message);
            }
            map.put("messageType", messagetDto.messageType);
            map.put("insertDate", messagetDto.insertDate);
            map.put("profileUrl", getProfileUrlPath(messagetDto.profileUrl));
            map.put("selfFlg", messagetDto.selfFlg);
            map.put("unreadCount", messagetDto.unreadCount);
            JSONObject messageJson = new JSONObject(map);
            array.put(messageJson);
        }

        return  array.toString();
    }


    /**
     * ユーザー情報と所属しているグループリストを取得
     */
    public String getNameCardInfo(Integer shopMemberId) {

        JSONObject response = new JSONObject();

        // The member is read without a null check, so the fields read further down expect the id
        // to exist.
        ShopMemberDto shopMember = shopMemberDao.getShopMember(shopMemberId);
        List<ChatGroupDto> groups = chatGroupDao.getUserGroups(shopMemberId);
        JSONArray groupPathList = new JSONArray();

        for (ChatGroupDto group : groups) {
            // Each group the member belongs to is expanded into its tree path, and the names are
            // joined in list order; a path of "Head", "Sales", "East" gives "Head / Sales / East".
            List<ChatGroupDto> pathList = chatGroupDao.getGroupTree(group.groupId);
            List<String> path = new ArrayList<>();
            for (ChatGroupDto pathGroup : pathList) {
                path.add(pathGroup.groupName);
            }
            Map< String, Object> groupObject = new HashMap<>();
            groupObject.put("groupId", group.groupId);
            groupObject.put("groupPath", StringUtil.join(" / ", path));
            JSONObject groupPathObject = new JSONObject(groupObject);
            groupPathList.put(groupPathObject);
        }
        response.put("shopMemberId", shopMember.shopMemberId);
        response.put("loginId", shopMember.loginId);
        response.put("shopMemberName", shopMember.shopMemberName);
        response.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
        response.put("groupPathList", groupPathList);
        // A member counts as a favorite when favoriteRegisterDate is non-null and non-empty; the
        // favorite updaters further down clear it to null to undo that.
        response.put("isFavorite", !StringUtil.isNullOrEmpty(shopMember.favoriteRegisterDate));
        return response.toString();

    }

    /**
     * 自分自身の情報を取得
     */
    public String getMyInfo() {
        // The profile URL is rewritten like everywhere else, but the group paths arrive from the
        // DAO as ready-made strings and are stored as the list itself.
        ShopMemberDto shopMemberDto = shopMemberDao.getMyInfo();
        List<String> stringList = chatGroupDao.getMyGroupPathList();
        JSONObject response = new JSONObject();
        response.put("shopMemberId", shopMemberDto.shopMemberId);
        response.put("shopMemberName", shopMemberDto.shopMemberName);
        response.put("profileUrl", getProfileUrlPath(shopMemberDto.profileUrl));
        response.put("groupPathList", stringList);
        return response.toString();
    }


    /**
     * ログインIDからユーザーを抽出
     */
    public String getUserListByLoginId(String loginIds) {

        // A null argument returns null rather than an empty JSON array, so callers must handle
        // both.
        if (loginIds == null) return null;
        // Ids are split on commas without trimming, so "a, b" looks up "a" and " b".
        String[] userArray = loginIds.split(",");
        List<ShopMemberDto> userList = shopMemberDao.getUserListByLoginId(userArray);

        JSONArray array = new JSONArray();

        for (ShopMemberDto user : userList) {
            Map< String, Object> map = new HashMap<>();
            map.put("shopMemberId", user.shopMemberId);
            map.put("shopMemberName", user.shopMemberName);
            map.put("loginId", user.loginId);
            // The profile URL is returned as stored, without the local-file rewrite other methods
            // apply.
            map.put("profileUrl", user.profileUrl);
            JSONObject userObject = new JSONObject(map);
            array.put(userObject);
        }

        return array.toString();
    }

    /**
     * 自分の所属グループに紐づいているユーザーを取得
     */
    public String getMyGroupUsers() {

        // Builds one JSON object per group the user belongs to, each with its own member list, so
        // a member who is in two of those groups appears under both.
        List<ChatGroupDto> groupList = chatGroupDao.getMyGroups();
        JSONArray array = new JSONArray();
        for (ChatGroupDto group : groupList) {
            JSONObject groupObject = new JSONObject();
            groupObject.put("groupId", group.groupId);
            // groupName here holds the full tree path joined with " > " through makeGroupPath,
            // e.g. "Head > Sales", not the group's own name.
            groupObject.put("groupName", makeGroupPath(group.groupId, " > "));
            List<ShopMemberDto> userList = shopMemberDao.getUserListByGroupId(group.groupId);
            JSONArray groupUserList = new JSONArray();
            for (ShopMemberDto user : userList) {
                Map< String, Object> map = new HashMap<>();
                map.put("shopMemberId", user.shopMemberId);
                map.put("shopMemberName", user.shopMemberName);
                // checked is always the empty string in every member object built in this method.
                map.put("checked", "");
                map.put("profileUrl", getProfileUrlPath(user.profileUrl));
                map.put("groupPathList", user);
                map.put("isFavorite", !StringUtil.isNullOrEmpty(user.favoriteRegisterDate));
                JSONObject groupUserObject = new JSONObject(map);
                groupUserList.put(groupUserObject);
            }

            groupObject.put("groupUserList", groupUserList);
            array.put(groupObject);
        }

        return array.toString();
    }


    /**
     * ルームに含まれない自分の所属グループに紐づいているユーザーを取得
     */
    public String getMyGroupUsersNotInRoom(Integer roomId) {

        // Same shape as getMyGroupUsers, but members already in roomId are left out.
        List<ChatGroupDto> groupList = chatGroupDao.getMyGroups();
        JSONArray array = new JSONArray();
        for (ChatGroupDto group : groupList) {
            JSONObject groupObject = new JSONObject();
            groupObject.put("groupId", group.groupId);
            // The group's plain name is used here, whereas getMyGroupUsers uses the full path.
            groupObject.put("groupName", group.groupName);
            List<ShopMemberDto> userList = shopMemberDao.getUserListNotInRoomByGroupId(group.groupId, roomId);
            JSONArray groupUserList = new JSONArray();
            for (ShopMemberDto user : userList) {
                Map< String, Object> map = new HashMap<>();
                map.put("shopMemberId", user.shopMemberId);
                map.put("shopMemberName", user.shopMemberName);
                map.put("checked", "");
                map.put("profileUrl", getProfileUrlPath(user.profileUrl));
                map.put("groupPathList", user);
                map.put("isFavorite", !StringUtil.isNullOrEmpty(user.favoriteRegisterDate));
                JSONObject groupUserObject = new JSONObject(map);
                groupUserList.put(groupUserObject);
            }

            groupObject.put("groupUserList", groupUserList);
            array.put(groupObject);
        }

        return array.toString();
    }


    /**
     * 自分の所属グループ内のユーザーを名前検索　--> スペース区切りでキーワード指定可能.
     */
    public String getMyGroupUserByName(String name) {

        // Full-width spaces become ASCII spaces and the name is split on single spaces into
        // keywords; a null name throws NullPointerException here.
        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");

        List<ShopMemberDto> userList = shopMemberDao.getUserInMyGroupByName(keywords);
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            // One group-path query runs per matched member, and the DAO supplies groupPath already
            // formatted, so nothing is joined here.
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            // isFavorite is derived from favoriteRegisterDate being non-empty, the same rule used
            // across this class.
            map.put("isFavorite", !StringUtil.isNullOrEmpty(shopMember.favoriteRegisterDate));
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * 自分の所属グループ内のユーザーを名前検索　--> スペース区切りでキーワード指定可能.
     */
    public String getMyGroupUserNotInRoomByName(String name, Integer roomId) {

        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");
        // Same search and output as getMyGroupUserByName, except that members already in roomId
        // are excluded by the DAO query.
        List<ShopMemberDto> userList = shopMemberDao.getUserInMyGroupNotInRoomByName(keywords, roomId);
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            map.put("isFavorite", !StringUtil.isNullOrEmpty(shopMember.favoriteRegisterDate));
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }

    /**
     * ルーム追加時ユーザーを名前検索　--> スペース区切りでキーワード指定可能.
     */
    public String getAllGroupShopMemberByName(String name) {

        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");

        // Searches members across all groups rather than only the caller's groups; output matches
        // getMyGroupUserByName.
        List<ShopMemberDto> userList = shopMemberDao.getUserInAllGroupByName(keywords);
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            map.put("isFavorite", !StringUtil.isNullOrEmpty(shopMember.favoriteRegisterDate));
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * ルーム追加時ユーザーを名前検索　--> スペース区切りでキーワード指定可能.
     */
    public String getAllGroupShopMemberNotInRoomByName(String name, Integer roomId) {

        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");

        // Like getAllGroupShopMemberByName, but members already in roomId are excluded.
        List<ShopMemberDto> userList = shopMemberDao.getUserInAllGroupNotInRoomByName(keywords, roomId);
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            map.put("isFavorite", !StringUtil.isNullOrEmpty(shopMember.favoriteRegisterDate));
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * 全グループ名検索　--> スペース区切りでキーワード指定可能.
     */
    public String getGroupByName(String name) {

        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");

        // Returns name, id and favorite state for each matching group, with no path or member
        // data.
        List<ChatGroupDto> groupList = chatGroupDao.getGroupByName(keywords);
        JSONArray response = new JSONArray();
        for (ChatGroupDto group : groupList) {
            Map<String, Object> map = new HashMap<>();
            map.put("groupName", group.groupName);
            map.put("groupId", group.groupId);
            map.put("isFavorite", !StringUtil.isNullOrEmpty(group.favoriteRegisterDate));
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * 自分が所属するグループIDを取得
     */
    public String getMyGroupIds() {

        List<ChatGroupDto> groupList = chatGroupDao.getMyGroups();
        StringBuilder builder = new StringBuilder();
        for (ChatGroupDto group : groupList) {
            // A comma goes before every id except the first, so groups 3, 7 and 12 give "3,7,12",
            // and no groups give the empty string.
            if (!builder.toString().equals("")) {
                builder.append(",");
            }
            builder.append(group.groupId);
        }

        return builder.toString();
    }


    /**
     * 全グループの取得
     */
    public List<ChatGroupDto> getAllGroup() {

        // Returns DTOs directly instead of JSON; updateGroup uses the same DAO call to learn which
        // group ids are already stored.
        return chatGroupDao.getAllGroups();
    }


    /**
     * 単一のチャットのトークを取得
     */
    public ChatRoomDto getChatRoom(Integer roomId) {

        // Returns the DTO as the DAO gives it, without converting it to JSON.
        return chatRoomDao.getChatRoom(roomId);
    }

    /**
     * お気に入りユーザーを取得
     */
    public String getFavoriteUsers() {

        // Group paths are fetched per favorite user through a separate query for each.
        List<ShopMemberDto> userList = shopMemberDao.getfavoriteUserList();
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("checked", "");
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            // isFavorite is fixed to true because every row comes from the favorites query.
            map.put("isFavorite", true);
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * ルームに未加入のお気に入りユーザーを取得
     */
    public String getFavoriteUsersNotInRoom(Integer roomId) {

        // Same as getFavoriteUsers, with favorites already in roomId excluded.
        List<ShopMemberDto> userList = shopMemberDao.getfavoriteUserListNotInRoom(roomId);
        JSONArray response = new JSONArray();
        for (ShopMemberDto shopMember : userList) {
            Map<String, Object> map = new HashMap<>();
            List<ChatGroupDto> groupList = chatGroupDao.getUserGroupPathList(shopMember.shopMemberId);
            JSONArray groupArray = new JSONArray();
            for (ChatGroupDto chatGroup : groupList) {
                Map<String, Object> groupObject = new HashMap<>();
                groupObject.put("groupId", chatGroup.groupId);
                groupObject.put("groupPath", chatGroup.groupPath);
                JSONObject jsonGroup = new JSONObject(groupObject);
                groupArray.put(jsonGroup);
            }
            map.put("shopMemberId", shopMember.shopMemberId);
            map.put("shopMemberName", shopMember.shopMemberName);
            map.put("checked", "");
            map.put("profileUrl", getProfileUrlPath(shopMember.profileUrl));
            map.put("groupPathList", groupArray);
            map.put("isFavorite", true);
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return response.toString();
    }


    /**
     * お気に入りグループを取得
     */
    public String getFavoriteGroups() {

        // Each favorite group is reported with its plain name and isFavorite fixed to true.
        List<ChatGroupDto> groupList = chatGroupDao.getFavoriteGroup();
        JSONArray response = new JSONArray();
        for (ChatGroupDto group : groupList) {
            Map<String, Object> map = new HashMap<>();
            map.put("groupName", group.groupName);
            map.put("groupId", group.groupId);
            map.put("isFavorite", true);
            JSONObject object = new JSONObject(map);
            response.put(object);
        }
        return  response.toString();
    }


    /**
     * お気に入り登録数を取得
     */
    public Integer getFavoriteCount() {

        List<ChatGroupDto> groupList = chatGroupDao.getFavoriteGroup();
        List<ShopMemberDto> userList = shopMemberDao.getfavoriteUserList();
        // Adds the two favorite list sizes; 2 favorite groups and 3 favorite users give 5.
        return groupList.size() + userList.size();
    }


    /**
     * グループ検索の情報を取得
     */
    public String getGroupSearchData(Integer groupId) {

        JSONObject response = new JSONObject();

        ChatGroupDto firstGroup = chatGroupDao.getMyGroups().get(0);
        // The root group is used both as the default target and as rootGroupId in the response.
        ChatGroupDto rootGroup = chatGroupDao.getRootGroup();

        // A groupId of 0 selects the root group; the Integer is unboxed for this comparison, so a
        // null groupId throws NullPointerException.
        if (groupId == 0) {
            groupId = rootGroup.groupId;
        }

        // A group with no parent yields null, and parentGroupId is then left out of the response.
        ChatGroupDto parentGroup = chatGroupDao.getParentGroup(groupId);
        if (parentGroup != null) {
            response.put("parentGroupId", parentGroup.groupId);
        }

        if (rootGroup != null) {
            response.put("rootGroupId", rootGroup.groupId);
        }

        // The tree path of the chosen group becomes groupPathList, a list of name and id pairs.
        List<ChatGroupDto> groupTreeList = chatGroupDao.getGroupTree(groupId);
        JSONArray groupPaths = new JSONArray();
        for (ChatGroupDto group : groupTreeList) {
            Map<String, Object> groupMap = new HashMap<>();
            groupMap.put("groupName", group.groupName);
            groupMap.put("groupId", group.groupId);
            JSONObject groupObject = new JSONObject(groupMap);
            groupPaths.put(groupObject);
        }
        response.put("groupPathList", groupPaths);

        // Direct child groups carry their own favorite flag so they can be shown alongside
        // members.
        List<ChatGroupDto> childGroupList = chatGroupDao.getGroupChildList(groupId);
        JSONArray childGroups = new JSONArray();
        for (ChatGroupDto group : childGroupList) {
            Map<String, Object> groupMap = new HashMap<>();
            groupMap.put("groupName", group.groupName);
            groupMap.put("groupId", group.groupId);
            groupMap.put("isFavorite", !StringUtil.isNullOrEmpty(group.favoriteRegisterDate));
            JSONObject groupObject = new JSONObject(groupMap);
            childGroups.put(groupObject);
        }
        response.put("childGroupList", childGroups);

        // Members are listed for the chosen group, each with its group paths fetched separately.
        List<ShopMemberDto> groupUserList = shopMemberDao.getUserListByGroupId(groupId);
        JSONArray groupUsers = new JSONArray();
        for (ShopMemberDto user : groupUserList) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("shopMemberId", user.shopMemberId);
            userMap.put("shopMemberName", user.shopMemberName);
            userMap.put("profileUrl", getProfileUrlPath(user.profileUrl));
            userMap.put("checked", "");
            userMap.put("groupPathList", chatGroupDao.getUserGroupPathList(user.shopMemberId));
            userMap.put("isFavorite", !StringUtil.isNullOrEmpty(user.favoriteRegisterDate));
            JSONObject userObject = new JSONObject(userMap);
            groupUsers.put(userObject);
        }
        response.put("groupUserList", groupUsers);

        return response.toString();
    }


    /**
     * グループ検索の情報を取得 --> ユーザーのルーム追加時
     */
    public String getGroupSearchDataForAddUser(Integer groupId, Integer roomId) {

        // Same response as getGroupSearchData, but the member list excludes anyone already in
        // roomId.
        JSONObject response = new JSONObject();

        ChatGroupDto firstGroup = chatGroupDao.getMyGroups().get(0);
        ChatGroupDto rootGroup = chatGroupDao.getRootGroup();

        // 0 again means the root group; the Integer is unboxed here, so a null groupId throws
        // NullPointerException.
        if (groupId == 0) {
            groupId = rootGroup.groupId;
        }


        ChatGroupDto parentGroup = chatGroupDao.getParentGroup(groupId);
        if (parentGroup != null) {
            response.put("parentGroupId", parentGroup.groupId);
        }

        if (rootGroup != null) {
            response.put("rootGroupId", rootGroup.groupId);
        }


        List<ChatGroupDto> groupTreeList = chatGroupDao.getGroupTree(groupId);
        JSONArray groupPaths = new JSONArray();
        for (ChatGroupDto group : groupTreeList) {
            Map<String, Object> groupMap = new HashMap<>();
            groupMap.put("groupName", group.groupName);
            groupMap.put("groupId", group.groupId);
            JSONObject groupObject = new JSONObject(groupMap);
            groupPaths.put(groupObject);
        }
        response.put("groupPathList", groupPaths);

        List<ChatGroupDto> childGroupList = chatGroupDao.getGroupChildList(groupId);
        JSONArray childGroups = new JSONArray();
        for (ChatGroupDto group : childGroupList) {
            Map<String, Object> groupMap = new HashMap<>();
            groupMap.put("groupName", group.groupName);
            groupMap.put("groupId", group.groupId);
            groupMap.put("isFavorite", !StringUtil.isNullOrEmpty(group.favoriteRegisterDate));
            JSONObject groupObject = new JSONObject(groupMap);
            childGroups.put(groupObject);
        }
        response.put("childGroupList", childGroups);

        // Only this query differs from getGroupSearchData: it filters out members of roomId.
        List<ShopMemberDto> groupUserList = shopMemberDao.getUserListNotInRoomByGroupId(groupId,roomId);
        JSONArray groupUsers = new JSONArray();
        for (ShopMemberDto user : groupUserList) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("shopMemberId", user.shopMemberId);
            userMap.put("shopMemberName", user.shopMemberName);
            userMap.put("profileUrl", getProfileUrlPath(user.profileUrl));
            userMap.put("checked", "");
            userMap.put("groupPathList", chatGroupDao.getUserGroupPathList(user.shopMemberId));
            userMap.put("isFavorite", !StringUtil.isNullOrEmpty(user.favoriteRegisterDate));
            JSONObject userObject = new JSONObject(userMap);
            groupUsers.put(userObject);
        }
        response.put("groupUserList", groupUsers);

        return response.toString();
    }



    /**
     * チャットトーク情報を追加・更新
     */
    public void insertChatRoomList(List<ChatRoomDto> chatRoomList) {

        // Collects each room's last message, skipping rooms that have none, so the message write
        // gets only real entries and may get an empty list.
        List<ChatMessageDto> messageList = new ArrayList<>();
        for (ChatRoomDto room : chatRoomList) {
            if (room.lastMessageInfo != null) {
                messageList.add(room.lastMessageInfo);
            }
        }

        // Rooms are written first, then the collected last messages in a separate DAO call.
        chatRoomDao.insertChatRoom(chatRoomList);
        chatMessageDao.insertChatMessage(messageList);

    }


    /**
     * メッセージを追加・更新
     */
    public void insertMessageList(List<ChatMessageDto> messageList) {
        // Passes the list straight to the DAO, which handles both insert and update.
        chatMessageDao.insertChatMessage(messageList);
    }


    /**
     * チャットトーク情報を追加・更新
     */
    public void insertChatRoom(ChatRoomDto chatRoom) {
        // Single-room overload of the room write used by insertChatRoomList.
        chatRoomDao.insertChatRoom(chatRoom);
    }


    /**
     * ユーザーをルームに追加
     * @param shopMemberIds カンマ区切りのユーザーID
     * @param roomId ルームID
     */
    public void addUserInRoom(String shopMemberIds, Integer roomId) {

        // Ids are parsed with Integer.parseInt, so "5,8" gives [5, 8], while a space as in "5, 8"
        // or a non-numeric part throws NumberFormatException before anything is written.
        String[] shopMemberIdArray = shopMemberIds.split(",");
        List<Integer> shopMemberIdList = new ArrayList<>();
        for (String text : shopMemberIdArray) {
            int id = Integer.parseInt(text);
            shopMemberIdList.add(id);
        }

        // All parsed ids go to the DAO in one call after parsing has finished.
        chatRoomDao.insertChatRoomUsers(shopMemberIdList, roomId);

    }


    /**
     * ルームの名前を変更
     */
    public void updateChatRoomName(String name, Integer roomId) {
        chatRoomDao.updateChatRoomName(name, roomId);
    }


    /**
     * ユーザーデータの追加・更新
     */
    public void insertShopMember(ShopMemberDto shopMember) {

        // The stored self record is read on every call and its boxed id compared by value with
        // equals; the matching row gets selfFlg 1 and every other row 0.
        if (shopMemberDao.getMyInfo().shopMemberId.equals(shopMember.shopMemberId)) {
            shopMember.selfFlg = 1;
        } else {
            shopMember.selfFlg = 0;
        }
        shopMemberDao.insertShopMember(shopMember);
    }

    /**
     * ユーザーデータの追加・更新
     */
    public void insertShopMember(List<ShopMemberDto> shopMemberList) {

        // The self record is read once for the whole list instead of once per member.
        ShopMemberDto member = shopMemberDao.getMyInfo();
        List<ShopMemberDto> memberList = new ArrayList<ShopMemberDto>();
        // The passed DTOs are changed in place, then copied into a new list for the DAO.
        for (ShopMemberDto shopMember : shopMemberList) {
            if (member.shopMemberId.equals(shopMember.shopMemberId)) {
                shopMember.selfFlg = 1;
            } else {
                shopMember.selfFlg = 0;
            }
            memberList.add(shopMember);
        }
        shopMemberDao.insertShopMember(memberList);
    }


    /**
     * ユーザーデータの追加・更新 --> ユーザーとグループの紐づけも行う
     */
    public void insertShopMemberByMap(HashMap<Integer, List<ShopMemberDto>> shopMemberMap) {

        // Flags each member as self or not, as insertShopMember does, while recording which group
        // each member belongs to.
        ShopMemberDto member = shopMemberDao.getMyInfo();
        List<ShopMemberDto> memberList = new ArrayList<ShopMemberDto>();
        // The transaction wraps only the group-relation writes; the member rows are inserted after
        // commit by a separate call.
        shopMemberDao.beginTransaction();
        for (Integer groupId : shopMemberMap.keySet()) {
            List<ShopMemberDto> shopMemberList = shopMemberMap.get(groupId);
            // A member listed under two groups is added to memberList twice, once per group;
            // member 4 in groups 1 and 2 appears twice.
            for (ShopMemberDto shopMember : shopMemberList) {
                if (member.shopMemberId.equals(shopMember.shopMemberId)) {
                    shopMember.selfFlg = 1;
                } else {
                    shopMember.selfFlg = 0;
                }
                memberList.add(shopMember);
            }
            // Group relations are written per group with that group's full member list.
            shopMemberDao.insertShopMemberGroupRelation(groupId, shopMemberList);
        }
        shopMemberDao.commit();

        // With an empty map the transaction opens and commits with no writes, and an empty list is
        // passed here.
        shopMemberDao.insertShopMember(memberList);
    }


    /**
     * アーカイブデータの追加・更新・削除
     */
    public void updateArchives(List<ArchiveDto> archiveList) {

        List<ArchiveDto> inserts = new ArrayList<>();
        List<ArchiveDto> deletes = new ArrayList<>();
        List<ArchiveDto> updates = new ArrayList<>();

        // Stored ids decide between update and insert; deletion depends only on delFlg.
        List<Integer> archiveIds = archiveDao.getExistArchiveIds();
        for (ArchiveDto archiveDto : archiveList) {
            // delFlg 1 sends the record to deletion whether or not it is stored; with stored ids
            // [1, 2] and incoming 1 (delFlg 1), 2 and 3, archive 1 is deleted, 2 updated and 3
            // inserted.
            if (archiveDto.delFlg == 1) {
                deletes.add(archiveDto);
            } else if (archiveIds.contains(archiveDto.archiveId)){
                updates.add(archiveDto);
            } else {
                inserts.add(archiveDto);
            }
        }
        // The DAO calls run in the order insert, update, delete, each with a list that may be
        // empty.
        archiveDao.insertArchiveList(inserts);
        archiveDao.updateArchiveInfoList(updates);
        archiveDao.deleteArchiveList(deletes);
    }


    /**
     * アーカイブの個別情報を更新
     */
    public void updateArchiveDetial(ArchiveDto archiveDto) {

        // Writes the detail fields of one archive through the DAO.
        archiveDao.updateArchiveDetailInfo(archiveDto);
    }


    /**
     * グループテーブルを更新 --> ユーザーの更新も含む
     */
    public void updateGroup(List<ChatGroupDto> groupList) {

        List<ChatGroupDto> oldGroupList = chatGroupDao.getAllGroups();
        // Keys the stored groups by id so each incoming group is classified with one map lookup.
        Map<Integer, ChatGroupDto> oldGroupMap = convertGroupListToMap(oldGroupList);

        List<ChatGroupDto> inserts = new ArrayList<ChatGroupDto>();
        List<ChatGroupDto> deletes = new ArrayList<ChatGroupDto>();
        List<ChatGroupDto> updates = new ArrayList<ChatGroupDto>();
        HashMap<Integer, List<ShopMemberDto>> shopMemberMap = new HashMap<Integer, List<ShopMemberDto>>();

        for (ChatGroupDto group : groupList) {
            // Deleted groups skip the member mapping through continue, so their members are not
            // re-linked.
            if (group.delFlg == 1) {
                deletes.add(group);
                continue;
            } else if (oldGroupMap.get(group.groupId) == null) {
                inserts.add(group);
            } else {
                updates.add(group);
            }
            // Groups without a member list keep their stored relations, since nothing is added to
            // shopMemberMap for them.
            if (group.groupMembers == null) continue;
            shopMemberMap.put(group.groupId, group.groupMembers);
        }

        // Group rows are written before the members, which go through insertShopMemberByMap last.
        chatGroupDao.insertGroupList(inserts);
        chatGroupDao.updateGroupList(updates);
        chatGroupDao.deleteGroupList(deletes);

        insertShopMemberByMap(shopMemberMap);

    }

    /**
     * 自分自身のデータをDBから取得
     */
    public ShopMemberDto getMyShopMemberDto() {

        // Reads the record that insertMyInfo stores with selfFlg set.
        return shopMemberDao.getMyInfo();
    }

    /**
     * 自分自身のデータをDBに登録
     */
    public void insertMyInfo(ShopMemberDto shopMember) {

        // The DTO is flagged as self, the DAO's stored self flags are reset, and only then is the
        // new row written.
        shopMember.selfFlg = 1;
        shopMemberDao.resetSelfFlg();
        shopMemberDao.insertShopMember(shopMember);
    }

    /**
     * お気に入りユーザーを更新
     */
    public void updateFavoriteUser(List<Integer> shopMember) {

        // Passes the member id list to the DAO unchanged.
        shopMemberDao.updateFavoriteUserList(shopMember);
    }

    /**
     * お気に入りグループを更新
     */
    public void updateFavoriteGroup(List<Integer> groupIds) {

        // Builds one DTO per id carrying only the id and a registration timestamp.
        List<ChatGroupDto> groupList = new ArrayList<>();
        for (Integer groupId : groupIds) {
            ChatGroupDto group = new ChatGroupDto();
            group.groupId = groupId;
            // The time is read again on each pass through the loop, so groups in one call can
            // receive different timestamps.
            long nowDate = System.currentTimeMillis();
            String nowDateText = DateTimeUtil.toString_yyyyMMddHHmmss_none(new Date(nowDate));
            // A non-empty date is what makes isFavorite true in the read methods above.
            group.favoriteRegisterDate = nowDateText;
            groupList.add(group);
        }
        chatGroupDao.updateFavoriteGroupList(groupList);
    }


    /**
     * お気に入りユーザーを削除
     */
    public void deleteavoriteUser(List<Integer> shopMemberIds) {

        // Issues one DAO update per id; a null registration date is what the read methods report
        // as isFavorite false.
        for (Integer id : shopMemberIds) {
            ShopMemberDto member = new ShopMemberDto();
            member.shopMemberId = id;
            member.favoriteRegisterDate = null;
            shopMemberDao.updateFavoriteUser(member);
        }
    }


    /**
     * お気に入りグループを削除
     */
    public void deleteavoriteGroup(List<Integer> groupIds) {

        // Reuses the group favorite update with null dates, sending all ids in one batch.
        List<ChatGroupDto> groupList = new ArrayList<>();
        for (Integer id : groupIds) {
            ChatGroupDto chatGroupDto = new ChatGroupDto();
            chatGroupDto.favoriteRegisterDate = null;
            chatGroupDto.groupId = id;
            groupList.add(chatGroupDto);
        }
        chatGroupDao.updateFavoriteGroupList(groupList);
    }


    /**
     * 全データを削除
     */
    public void clearAllData() {

        // Empties the chat group, message, room, member and archive stores in that order;
        // downloaded content held through contentDao is not touched.
        chatGroupDao.deleteChatGroup();
        chatMessageDao.deleteChatMessage();
        chatRoomDao.deleteChatRoom();
        shopMemberDao.deleteShopMember();
        archiveDao.deleteArchiveAllData();
    }

    /**
     * チャットルームの表示・非表示フラグを変更
     */
    public void roomDisplayOff(Integer roomID, Integer viewFlg) {

        // viewFlg is stored as given, so the same call can hide or show a room.
        chatRoomDao.changeRoomViewFlg(roomID, viewFlg);
    }

    /**
     * キーワードでユーザー一覧を取得
     */
    public String getUserList(String keyword) {

        // The keyword goes to the DAO as a single string, without the space splitting other
        // searches use.
        List<ShopMemberDto> userList = shopMemberDao.getUserList(keyword);

        JSONArray array = new JSONArray();

        for (ShopMemberDto user : userList) {
            Map< String, Object> map = new HashMap<>();
            map.put("shopMemberId", user.shopMemberId);
            map.put("profileUrl", getProfileUrlPath(user.profileUrl));
            map.put("shopMemberName", user.shopMemberName);
            JSONObject shopJson = new JSONObject(map);
            array.put(shopJson);
        }

        return array.toString();
    }

    /**
     * プロフィール画像がローカルにあればそのURIを、なければ元のURLを返す
     */
    public String getProfileUrlPath(String oldUrl) {
        // A null URL returns null; otherwise the last path segment becomes the local file name, so
        // "a/b/user12.png" looks for localFilePath + "user12.png".
        if (oldUrl == null) return null;
        // Java's split drops trailing empty strings, so "a/b/" yields "b" as the name, and any
        // query string stays part of it.
        String[] separatedString = oldUrl.split("/");
        String fileName = separatedString[separatedString.length - 1];
        String path = localFilePath + fileName;
        File file = new File(path);
        // When the file exists its file: URI replaces the remote URL; otherwise the original text
        // is returned.
        if (file.exists()) {
            return file.toURI().toString();
        } else {
            return oldUrl;
        }
    }

    /**
     * メッセージ内のファイルURLをローカルファイルのURIに置き換える
     */
    public String getFileUrlPath(String text) {
        // Text without "fileName=" comes back unchanged; null text throws NullPointerException
        // here.
        if (!text.contains("fileName=")) return text;
        String[] separatedString = text.split("fileName=");
        // Only the first "fileName=" occurrence is used. For "...?fileName=a.jpg&amp;x=1", this
        // yields "a.jpg&amp;x=1" before the split below.
        String fileName = separatedString[1];
        // The text is HTML-escaped, so parameters are separated by "&amp;" rather than "&". A
        // plain "&" stays part of the file name.
        String[] originalNames = fileName.split("&amp;");
        fileName = originalNames[0];
        // The extracted name is joined to localFilePath the same way as in getProfileUrlPath.
        String path = localFilePath + fileName;
        File file = new File(path);
        if (file.exists()) {
            // The URL to replace runs from the first "https" in the text up to the next double
            // quote, so a body with src="https…?fileName=a.jpg" swaps everything between the
            // quotes.
            String[] oldUrls = text.split("https");
            String oldUrl = "https" + oldUrls[1].split("\"")[0];
            String newUrl = file.toURI().toString();
            // String.replace swaps every occurrence in one pass, so each copy of the URL in the
            // body points at the local file.
            while (text.contains(oldUrl)) {
                text = text.replace(oldUrl, newUrl);
            }
        } else {
            return text;
        }

        return text;
    }

    /**
     * Sets the directory prefix that both URL rewriters join to file names.
     */
    public void setPackagePath(String value) {
        this.localFilePath = value;
    }

    /**
     * Lists id, name, date and type for every stored archive.
     */
    public String getAllArchive() {

        List<ArchiveDto> archiveList = archiveDao.getAllArchive();
        JSONArray array = new JSONArray();

        for (ArchiveDto archive : archiveList) {
            Map< String, Object> map = new HashMap<>();
            map.put("archiveId", archive.archiveId);
            map.put("archiveName", archive.archiveName);
            map.put("archiveDate", archive.archiveDate);
            map.put("archiveType", archive.archiveType);
            JSONObject jsonObject = new JSONObject(map);
            array.put(jsonObject);
        }

        return array.toString();
    }

    public String getArchiveListByName(String name) {

        // Splits the name into keywords after full-width space normalization, as the member
        // searches do.
        name = name.replaceAll("　", " ");
        String[] keywords = name.split(" ");
        List<ArchiveDto> archiveList = archiveDao.getArchiveListByName(keywords);
        JSONArray array = new JSONArray();

        for (ArchiveDto archive : archiveList) {
            Map< String, Object> map = new HashMap<>();
            map.put("archiveId", archive.archiveId);
            map.put("archiveName", archive.archiveName);
            map.put("archiveDate", archive.archiveDate);
            map.put("archiveType", archive.archiveType);
            JSONObject jsonObject = new JSONObject(map);
            array.put(jsonObject);
        }

        return array.toString();
    }

    public String getArchiveDetail(Integer archiveId) {

        // The archive is read without a null check, so an unknown id fails on the first field
        // access.
        ArchiveDto archiveDto = archiveDao.getArchive(archiveId);
        Map<String, Object> map = new HashMap<>();
        map.put("archiveId", archiveDto.archiveId);
        map.put("archiveName", archiveDto.archiveName);
        map.put("archiveDate", archiveDto.archiveDate);
        map.put("archiveType", archiveDto.archiveType);
        // Unlike the list methods, the detail adds room, saver, attendee and file path fields.
        map.put("roomId", archiveDto.roomId);
        map.put("roomName", archiveDto.roomName);
        map.put("saveUserId", archiveDto.saveUserId);
        map.put("attendUserIds", archiveDto.attendUserIds);
        map.put("filePath", archiveDto.filePath);
        JSONObject response = new JSONObject(map);
        return response.toString();
    }


    /**
     * Returns the DTO itself for callers that need fields beyond the JSON detail.
     */
    public ArchiveDto getArchive(Integer archiveId) {
        return archiveDao.getArchive(archiveId);
    }


    /**
     * ユーザー情報を取得
     */
    public String getUserInfo(Integer shopMemberId) {

        ShopMemberDto shopMemberDto = shopMemberDao.getShopMember(shopMemberId);
        Map<String, Object> map = new HashMap<>();
        // An unknown member still yields an object, with null id and profile URL and the
        // placeholder name "不明".
        if (shopMemberDto == null) {
            map.put("shopMemberId", null);
            map.put("shopMemberName", "不明");
            map.put("profileUrl", null);
        } else {
            map.put("shopMemberId", shopMemberDto.shopMemberId);
            map.put("shopMemberName", shopMemberDto.shopMemberName);
            // The profile URL is returned as stored, without the local-file rewrite.
            map.put("profileUrl", shopMemberDto.profileUrl);
        }

        return new JSONObject(map).toString();
    }


    /**
     * Joins the names from the group's tree path in list order; ["Head", "Sales"] with " > " gives
     * "Head > Sales", and an empty path gives the empty string.
     */
    public String makeGroupPath(Integer groupId, String delimiter) {
        List<ChatGroupDto> pathList = chatGroupDao.getGroupTree(groupId);
        List<String> nameList = new ArrayList<>();
        for (ChatGroupDto group : pathList) {
            nameList.add(group.groupName);
        }
        return StringUtil.join(delimiter, nameList);
    }

    public String getContentList() {
        // Only contents the DAO reports as downloaded are listed, with their stored thumbnail and
        // resource paths.
        List<ContentDto> contentList = contentDao.getDownloadedContents();
        JSONArray array = new JSONArray();
        for (ContentDto content : contentList) {
            Map<String, Object> map = new HashMap<>();
            map.put("contentId", content.contentId);
            map.put("contentName", content.contentName);
            map.put("thumbnailNormalPath", content.thumbnailNormalPath);
            map.put("thumbnailBigPath", content.thumbnailBigPath);
            map.put("resourcePath", content.resourcePath);
            array.put(new JSONObject(map));
        }
        return array.toString();
    }


    /**
     * A later group with an id already seen replaces the earlier one, so each id maps to exactly
     * one DTO.
     */
    public Map<Integer, ChatGroupDto> convertGroupListToMap(List<ChatGroupDto> groupList) {
        Map<Integer, ChatGroupDto> map = new HashMap<Integer, ChatGroupDto>();
        for (ChatGroupDto group : groupList) {
            map.put(group.groupId, group);
        }
        return map;
    }

    /**
     * Takes the room id as a string and passes both arguments through to the DAO.
     */
    public void updateUnreadCount(List<ChatMessageDto> messages, String roomId) {

        chatMessageDao.updatUnreadCount(messages, roomId);

    }

    /**
     * メッセージ本文から協業の種類を判定
     */
    public String getCollaborationType(String message) {
        // The checks run in a fixed order (audio, image, video, document, board), each matching an
        // English, Japanese or Korean phrase, and the first match wins; a message naming both
        // audio and video collaboration is reported as AUDIO.
        try {
            if (message.contains("audio collaboration") || message.contains("通話協業") || message.contains("통화협업")) {
                // The constant is returned in its String.valueOf form, not as a number.
                return String.valueOf(ABookCommConstants.FLAG.COLLABORATION_TYPE.AUDIO);
            } else if (message.contains("image collaboration") || message.contains("写真協業") || message.contains("사진협업")) {
                return String.valueOf(ABookCommConstants.FLAG.COLLABORATION_TYPE.CAMERA);
            } else if (message.contains("video collaboration") || message.contains("動画協業") || message.contains("영상협업")) {
                return String.valueOf(ABookCommConstants.FLAG.COLLABORATION_TYPE.VIDEO);
            } else if (message.contains("document collaboration") || message.contains("文書協業") || message.contains("문서협업")) {
                return String.valueOf(ABookCommConstants.FLAG.COLLABORATION_TYPE.DOCUMENT);
            } else if (message.contains("board collaboration") || message.contains("ボード協業") || message.contains("보드협업")) {
                return String.valueOf(ABookCommConstants.FLAG.COLLABORATION_TYPE.BOARD);
            } else {
                // A message matching none of the phrases returns null.
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }


}
