/*
 * Holds one process-wide chat session: session id, login and shop details, the current room,
 * collaboration flags and server URLs, which the JavaScript-facing getters and setters share with
 * the server and local-store calls. Server methods fetch data through AcmsClient using sid and
 * pass the results to CommunicationLogic. Query methods return CommunicationLogic's JSON strings
 * unchanged, and getServerInfo, getMyUserInfo, getRoomInfo and getDeviceInfo build JSON from the
 * fields. Callers must set sid before any server call, and set roomId through joinRoom or
 * setRoomID before room-scoped calls. setContext must come before updateArchiveList or
 * updateGroupInfoFromServer.
 */
package jp.ralnovio.abook.abv.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.ArchiveListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GetFavoriteGroupJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GetFavoriteUserJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.GroupListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.MessageInfoListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.MyInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.RoomJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.RoomListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.UnreadCountJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.constant.ABookCommConstants;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.ArchiveDto;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ChatRoomDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.CommunicationLogic;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.CollectionUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class ChatData{

    /**
     * Created lazily by getInstance and never cleared, so room and collaboration state carries
     * over from one screen to the next until a setter or joinRoom changes it.
     */
    private static ChatData instance;
    /**
     * Used only to open the "ABookComm" SharedPreferences file. While it is null,
     * updateArchiveList and updateGroupInfoFromServer throw NullPointerException.
     */
    private Context context;
    /**
     * Session id passed as the first argument of every AcmsClient call here. It is public, so
     * callers can assign it directly as well as through setSid.
     */
    public String sid;
    private boolean isOnline;
    private boolean isMobile;
    public String loginId;
    public String shopName;
    public Integer shopMemberId;
    private String chatServerUrl;
    private String cmsServerUrl;
    private String languageCode;
    /**
     * Current room. Room-scoped methods call roomId.intValue(), so a null roomId throws
     * NullPointerException, and a value outside the int range is silently truncated.
     */
    public Long roomId;
    public String groupId;
    public Integer joinMeetingId;
    private String strCollaborationType;
    /**
     * Starts at 0, and joinCollaboration and joinChangedCollaboration set it to JOIN.
     * getCollaborationJoinFlg calls toString on it, so setCollaborationJoinFlg(null) makes that
     * getter throw.
     */
    private Integer collaborationJoinFlg = 0;
    public String roomName;
    public String roomType;
    /**
     * Written together with roomType in joinRoom, so right after a join both hold the same value
     * until a setter changes one of them.
     */
    private String beforeRoomType;
    private int mCollaborationType;
    private int mHostRequestFlg = 0;

    /**
     * Resolved once when the singleton is built. Every local read and write in this class goes
     * through this one logic object.
     */
    private CommunicationLogic communicationLogic = AbstractLogic.getLogic(CommunicationLogic.class);

    private ChatData(){
    }

    /**
     * The method is synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized ChatData getInstance(){
        if(instance == null){
            instance = new ChatData();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Javascriptインターフェース関連
     */

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setRoomID(Long id) {this.roomId = id;}

    public Long getRoomID() {
        return roomId;
    }

    public void setBeforeRoomType(String type) {this.beforeRoomType = type;}

    public String getBeforeRoomType() {
        return beforeRoomType;
    }

    public void setCollaborationJoinFlg(Integer joinFlg) {this.collaborationJoinFlg = joinFlg;}

    public void setStrCollaborationType(String type) {
        this.strCollaborationType = type;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getChatServerUrl() {
        return chatServerUrl;
    }

    public void setChatServerUrl(String chatServerUrl) {
        this.chatServerUrl = chatServerUrl;
    }

    public String getCmsServerUrl() {
        return cmsServerUrl;
    }

    public void setCmsServerUrl(String cmsServerUrl) {
        this.cmsServerUrl = cmsServerUrl;
    }

    public void setIsOnline(boolean isonline) {
        this.isOnline = isonline;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsMobile(boolean ismobile) {
        this.isMobile = ismobile;
    }

    /**
     * 自分の情報をサーバから取得してローカルに保存
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateMyInfoFromServer() throws NetworkDisconnectedException, AcmsException {
        // Stores the result only when shopMemberDto is present. A response without it changes
        // nothing and raises no error.
        final MyInfoJSON myInfoJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getMyInfo(this.sid);
        if (myInfoJSON.shopMemberDto != null) {
            communicationLogic.insertMyInfo(myInfoJSON.shopMemberDto);
        }
    }

    /**
     * ユーザ情報をサーバから取得してローカルに保存
     * @param strShopMemberId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateUserInfoFromServer(String strShopMemberId) throws NetworkDisconnectedException, AcmsException {
        // Unlike updateMyInfoFromServer, this method has no null check, so shopMemberDto goes to
        // insertShopMember exactly as the name-card call returned it.
        final MyInfoJSON userInfoJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getNameCard(this.sid, strShopMemberId);
        communicationLogic.insertShopMember(userInfoJSON.shopMemberDto);
    }

    /**
     * お気に入り登録のためサービス呼び出し、DB更新
     * @param strShopMemberId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public boolean insertFavoriteUser(String strShopMemberId) throws NetworkDisconnectedException, AcmsException {
        // A non-numeric id throws NumberFormatException before any request is sent. The server is
        // asked first, so the local favorite flag changes only after the server accepts.
        boolean result = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).insertFavoriteUser(this.sid, Integer.parseInt(strShopMemberId));
        if(!result){	//insertFavoriteUserAPIからエラーが返った場合は処理しない
            return false;
        }
        // updateFavoriteUser takes a list of ids, so the single id is wrapped in a one-element
        // list, for example "12" becomes [12].
        List<Integer> favoriteUserIds = new ArrayList<Integer>();
        favoriteUserIds.add(Integer.parseInt(strShopMemberId));
        communicationLogic.updateFavoriteUser(favoriteUserIds);
        return result;
    }

    public boolean deleteFavoriteUser(String strShopMemberId) throws NetworkDisconnectedException, AcmsException {
        // Mirrors insertFavoriteUser: the server call comes first, and the local removal is
        // skipped when the server returns false.
        boolean result = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).deleteFavoriteUser(this.sid, Integer.parseInt(strShopMemberId));
        if(!result){	//deleteFavoriteUserAPIからエラーが返った場合は処理しない
            return false;
        }
        List<Integer> favoriteUserIds = new ArrayList<Integer>();
        favoriteUserIds.add(Integer.parseInt(strShopMemberId));
        communicationLogic.deleteavoriteUser(favoriteUserIds);
        return result;
    }

    public boolean insertFavoriteGroup(String strGroupId) throws NetworkDisconnectedException, AcmsException {
        // Only the server is updated here. Local favorite groups change when updateFavoriteGroup
        // or updateFavoriteInfo runs later.
        boolean result = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).insertFavoriteGroup(sid, Integer.parseInt(strGroupId));
        if(!result){
            return false;
        }
        return result;
    }

    /**
     * 未読件数をサーバーから取得してメッセージに反映
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateUnreadCount() throws NetworkDisconnectedException, AcmsException {
        // The room id is converted once per use to its int string, for example 5L becomes "5". The
        // fetch and the local update then use the same key.
        UnreadCountJSON unreadCountJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getMessagesUnreadCount(this.sid, Integer.toString(roomId.intValue()));
        communicationLogic.updateUnreadCount(unreadCountJSON.chatMessageDtoArrayList, Integer.toString(roomId.intValue()));
    }

    /**
     * 指定MessageIDを元にメッセージをサーバから取得してローカルに保存し、未読件数を更新
     * @param lastMessageId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateMessageFromMessageId(String lastMessageId) throws NetworkDisconnectedException, AcmsException {
        // lastMessageId is the anchor for the fetch, and the last argument is passed as null.
        MessageInfoListJSON messageInfoListJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getMessages(this.sid, Integer.toString(roomId.intValue()), lastMessageId, null);
        Iterator<ChatMessageDto> iter = messageInfoListJSON.chatMessageDtoArrayList.iterator();
        // Every returned message is stamped with the current roomId, overwriting whatever
        // chatRoomId the response held, so the stored rows belong to this room.
        while(iter.hasNext()){
            ChatMessageDto chatMessageDto = iter.next();
            chatMessageDto.chatRoomId = roomId.intValue();
        }
        // Messages are stored before their senders, and the unread counts are refreshed last, once
        // the new messages exist locally.
        communicationLogic.insertMessageList(messageInfoListJSON.chatMessageDtoArrayList);
        communicationLogic.insertShopMember(messageInfoListJSON.shopMemberDtoArrayList);
        updateUnreadCount();
    }

    /**
     * ルーム情報をサーバから取得してローカルに保存
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateRoomList() throws NetworkDisconnectedException, AcmsException {
        RoomListJSON roomListJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getRoomList(this.sid);
        // The server's room list is handed to insertChatRoomList as a whole.
        communicationLogic.insertChatRoomList(roomListJSON.roomList);
    }

    /**
     * ルーム名を変更
     * @param newRoomName
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void changeRoomName(String newRoomName) throws NetworkDisconnectedException, AcmsException {

        RoomJSON roomJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).changeRoomName(this.sid, newRoomName, Integer.valueOf(roomId.intValue()));

        // A response status other than 200 returns without touching the local name, and the caller
        // receives no indication of this.
        if(roomJSON.status.intValue() != HttpURLConnection.HTTP_OK) {
            return;
        }

        communicationLogic.updateChatRoomName(newRoomName, roomId.intValue());
    }
    
    /**
     * Web画面でのルーム名クリック時に実行する処理
     * @param tempRoomId
     */
    public void joinRoom(String tempRoomId,String roomType) {
        // Room fields are filled from the local room record. If getChatRoom finds nothing, the
        // dereference on the next line throws NullPointerException and the fields stay unchanged.
        final ChatRoomDto chatRoomDto = communicationLogic.getChatRoom(Integer.parseInt(tempRoomId));
        roomId = chatRoomDto.chatRoomId.longValue();
        roomName = chatRoomDto.chatRoomName;
        this.roomType = chatRoomDto.type.toString();
        beforeRoomType = chatRoomDto.type.toString();
        // Marks the joined room with the VISIBLE flag in local storage.
        communicationLogic.roomDisplayOff(roomId.intValue(), ABookCommConstants.FLAG.ROOM_VIEW_FLAG.VISIBLE);
    }

    /**
     * アーカイブ一覧をサーバーから取得
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateArchiveList() throws NetworkDisconnectedException, AcmsException {

        // This file is shared with updateGroupInfoFromServer, which uses a different key. When
        // nothing has been stored yet, the default string is sent as the last-updated value.
        SharedPreferences sharedPref = context.getSharedPreferences("ABookComm", Context.MODE_PRIVATE);
         String lastUpdatedDate = sharedPref.getString("ArchiveUpdatedDate", "0000000000");

        ArchiveListJSON archiveListJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getArchives(this.sid, lastUpdatedDate);

        // Archives are applied before the date check. If the response carries no date, the list is
        // still stored but the saved date stays the same, so the next call asks from the same
        // point.
        communicationLogic.updateArchives(archiveListJSON.archiveList);

        if (StringUtil.isNullOrEmpty(archiveListJSON.archiveLastUpdateDate)) {
            return;
        }

        /**
         * アーカイブの前回更新日時更新
         */
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ArchiveUpdatedDate", archiveListJSON.archiveLastUpdateDate);
        // commit writes synchronously, so the new date is on disk before this method returns.
        editor.commit();
    }

    /**
     * アーカイブ詳細をサーバーから取得
     * @param strArchiveId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updateArchiveDetail(String strArchiveId) throws NetworkDisconnectedException, AcmsException {
        // The local archive supplies the room id. The room name then comes from the server and is
        // written back onto the same dto.
        final ArchiveDto dto = communicationLogic.getArchive(Integer.parseInt(strArchiveId));
        RoomJSON roomJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getRoom(this.sid, dto.roomId.toString());
        dto.roomName = roomJSON.chatRoomDto.chatRoomName;
        communicationLogic.updateArchiveDetial(dto);
    }

    /**
     * コラボレーションに参加要求を投げる
     * @param strCollaborationType
     * @param strJoinMeetingId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void joinCollaboration(String strCollaborationType, String strJoinMeetingId) throws NetworkDisconnectedException, AcmsException {

        // A non-numeric meeting id throws NumberFormatException here, before the join flag changes
        // or any request is sent.
        this.joinMeetingId = Integer.parseInt(strJoinMeetingId);
        this.collaborationJoinFlg = ABookCommConstants.FLAG.COLLABORATION_JOIN_FLG.JOIN;
        AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).joinCollaboration(this.sid, roomId.intValue());
    }

    public void joinChangedCollaboration(String strCollaborationType, String strJoinMeetingId) throws NetworkDisconnectedException, AcmsException {

        // Same three steps as joinCollaboration: store the meeting id, set the join flag, then
        // send the join request for the current room.
        this.joinMeetingId = Integer.parseInt(strJoinMeetingId);
        this.collaborationJoinFlg = ABookCommConstants.FLAG.COLLABORATION_JOIN_FLG.JOIN;
        AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).joinCollaboration(this.sid, roomId.intValue());
    }

    /**
     * コラボレーションに招待を投げる
     * @param selectedShopMemberIds
     * @param selectedShopMemberNames
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void inviteCollaboration(String selectedShopMemberIds, String selectedShopMemberNames) throws NetworkDisconnectedException, AcmsException {
        // The member ids and names go to the server exactly as given, together with the cached
        // roomName.
        AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).inviteCollaboration(this.sid, roomId.intValue(), this.roomName, selectedShopMemberIds, selectedShopMemberNames);
    }


    /**
     * コラボレーションを終了する
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void finishCollaboration() throws NetworkDisconnectedException, AcmsException {
        AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).finishCollaboration(this.sid, roomId.intValue());
        return;
    }

    /**
     * 全員のコラボレーションを終了する
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void finishAllCollaboration() throws NetworkDisconnectedException, AcmsException {
        try {
            // Only AcmsException is caught and printed. NetworkDisconnectedException still
            // propagates to the caller.
            AcmsClient.getInstance( ABVEnvironment.getInstance().networkAdapter ).finishAllCollaboration( sid, roomId.intValue() );
        } catch ( AcmsException e ) {
            e.printStackTrace();
        }
    }


    /**
     * 共通処理
     */

    /* お気に入りユーザー情報を更新 */
    private void updateFavoriteUser() throws NetworkDisconnectedException, AcmsException {
        // Private, and reached only through updateFavoriteInfo.
        GetFavoriteUserJSON getFavoriteUserJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getFavoriteUser(this.sid);
        communicationLogic.updateFavoriteUser(getFavoriteUserJSON.favoriteUserIds);
    }

    /* お気に入りグループ情報を更新 */
    public void updateFavoriteGroup() throws NetworkDisconnectedException, AcmsException{
        GetFavoriteGroupJSON getFavoriteGroupJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getFavoriteGroup(this.sid);
        communicationLogic.updateFavoriteGroup(getFavoriteGroupJSON.favoriteGroupIds);
    }

    /* 全グループデータ更新 */
    public void updateAllGroupInfo() throws NetworkDisconnectedException, AcmsException {
        // Delegates to updateGroupInfoFromServer, so AcmsException never reaches callers of this
        // method even though it is declared.
        updateGroupInfoFromServer();
    }

    /* お気に入りユーザー、お気に入りグループを更新 */
    public void updateFavoriteInfo() throws NetworkDisconnectedException, AcmsException {
        // Users are refreshed before groups. If the user refresh throws, the group refresh does
        // not run.
        updateFavoriteUser();
        updateFavoriteGroup();
    }

    /* グループ情報を更新 */
    public void updateGroupInfoFromServer() throws NetworkDisconnectedException {

        SharedPreferences sharedPref = context.getSharedPreferences("ABookComm", Context.MODE_PRIVATE);
        // Incremental group sync: the stored date is sent, and the default string is sent when
        // nothing has been saved yet.
        String lastUpdateDate = sharedPref.getString("groupMemberUpdatedDate", "0000000000");
        GroupListJSON groupListJSON = null;
        try {
            groupListJSON = AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).getGroupInfo(this.sid, lastUpdateDate);
            // Groups are updated and the date advanced only when the list is non-empty. An empty
            // list, or an AcmsException caught below, leaves the stored date as it was.
            if(CollectionUtil.isNotEmpty(groupListJSON.groupList)) {
                communicationLogic.updateGroup(groupListJSON.groupList);

                SharedPreferences.Editor editor = sharedPref.edit();
                // Saves the server's lastRequestDate, which the next call sends back as
                // lastUpdateDate.
                editor.putString("groupMemberUpdatedDate", groupListJSON.lastRequestDate);
                editor.commit();
            }
        } catch (AcmsException e) {
            e.printStackTrace();
        }

    }

    /**
     * コラボレーション種別変更
     * @param changedCollaborationType コラボレーション種別
     * @param meetingId ミーティングID
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void changeCollaboration(int changedCollaborationType, int meetingId) throws NetworkDisconnectedException, AcmsException {
        // Sends the new collaboration type and meeting id for the current room. No local field is
        // changed here.
        AcmsClient.getInstance(ABVEnvironment.getInstance().networkAdapter).changeCollaboration(this.sid , roomId.intValue(), changedCollaborationType, meetingId);
    }

    /**
     * 送信された前のMessageIDによるクライアント内でのメッセージ更新処理
     * @param lastMessageId
     * @throws NetworkDisconnectedException
     * @throws AcmsException
     */
    public void updatePreMessage(String lastMessageId) throws NetworkDisconnectedException, AcmsException {
        // "0" means there is no earlier message, so nothing is fetched. A null lastMessageId
        // throws NullPointerException.
        if(lastMessageId.equals("0")){
            return;
        }
        updateMessageFromMessageId(lastMessageId);
    }

    /**
     * 送信された前のMessageIDによる取得したレコードをJSON化して返す。
     * @param lastMessageId
     * @return 本ルームのメッセージ一覧
     */
    public String getMessageListFromMessageId(String lastMessageId) {

        // Uses the same "0" guard as updatePreMessage, but returns an empty string instead of
        // querying.
        if(lastMessageId.equals("0")){
            return "";
        }

        String roomInfo = null;
        // Reads from local storage only, scoped to the current roomId. Call updatePreMessage first
        // to load the messages from the server.
        roomInfo = communicationLogic.getMessagesFromMessageId(roomId.intValue(), lastMessageId);
        return roomInfo;
    }

    /**
     * コラボレーション参加取得
     * @return コラボレーション参加フラグ
     */
    public String getCollaborationJoinFlg() {

        // Returns the flag as text, for example "0" before any join.
        return collaborationJoinFlg.toString();
    }

    /**
     * コラボレーション種別取得
     * @return コラボレーション種別
     */
    public String getStrCollaborationType() { return strCollaborationType; }


    public String getToMoveGroupId(){
        return groupId;
    }

    public void setToMoveGroupId(String strGroupId) {
        this.groupId = strGroupId;
    }

    public void setHostRequestFlg(int hostRequestFlg) {
        this.mHostRequestFlg = hostRequestFlg;
    }

    public int getHostRequestFlg() {
        return mHostRequestFlg;
    }

    /**
     * ABook具象クラス関連
     */

    //サーバー情報
    public String getServerInfo() {
        // Both URL fields are recomputed and overwritten on every call, replacing anything given
        // to setChatServerUrl or setCmsServerUrl.
        chatServerUrl  = ABVEnvironment.getInstance().websocketServerHttpUrl;
        // Drops the last three characters, for example "abcdef" becomes "abc". A URL shorter than
        // three characters throws StringIndexOutOfBoundsException.
        chatServerUrl  = chatServerUrl.substring(0, chatServerUrl.length()-3);
        // The CMS URL is the ACMS address followed by the cached URL path.
        cmsServerUrl = ABVEnvironment.getInstance().acmsAddress + ABVDataCache.getInstance().getUrlPath();
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("chatURL", chatServerUrl);
        jsonObject.put("cmsURL", cmsServerUrl);
        jsonObject.put("isOnline", isOnline);
        return jsonObject.toString();
    }

    //自分の情報
    public String getMyUserInfo() {
        // Refreshed from ActivityHandlingHelper on each call, which overrides any value given to
        // setLanguageCode.
        languageCode = ActivityHandlingHelper.getInstance().getLocaleFileName();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sid", sid);
        jsonObject.put("loginId", loginId);
        jsonObject.put("shopName", shopName);
        jsonObject.put("shopMemberId", shopMemberId);
        jsonObject.put("languageCode", languageCode);
        return jsonObject.toString();
    }

    //ルーム情報
    public String getRoomInfo() {

        JSONObject jsonObject = new JSONObject();
        // The keys are roomID, roomName and roomType, all taken from the fields last set by
        // joinRoom or the setters.
        jsonObject.put("roomID", roomId);
        jsonObject.put("roomName", roomName);
        jsonObject.put("roomType", roomType);
        return jsonObject.toString();
    }

    //端末情報
    public String getDeviceInfo() {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isMobile", isMobile);
        // The platform value is always the literal "android".
        jsonObject.put("platform", "android");
        return jsonObject.toString();
    }

    //Roomごとのメッセージ一覧
    public String getMessageList(String strRoomID) {

        String messageList = null;
        // Uses the room id argument, not the roomId field, so any room can be read without joining
        // it. A non-numeric id throws NumberFormatException.
        messageList = communicationLogic.getMessages(Integer.parseInt(strRoomID));
        return messageList;
    }

    //お気に入りメンバー
    public String getFavoriteUsers() {

        String favoriteUsers = null;
        favoriteUsers = communicationLogic.getFavoriteUsers();
        return favoriteUsers;
    }

    //自分自身の情報
    public String getMyInfo() {

        String myInfo = null;
        myInfo = communicationLogic.getMyInfo();
        return myInfo;
    }

    //ルームに参加しているメンバー
    public String getUsersInRoom(String strRoomID){

        String usersInRoom = null;
        usersInRoom = communicationLogic.getUsersInRoom(Integer.parseInt(strRoomID));
        return usersInRoom;
    }

    //自分自身が所属しているグループのユーザ
    public String getMyGroupUsers(){

        String myGroupUsers = null;
        myGroupUsers = communicationLogic.getMyGroupUsers();
        return myGroupUsers;
    }

    //自分が所属するグループのユーザを検索して返す
    public String getMyGroupShopMemberByName(String searchName){

        String myGroupShopMemberByName = null;
        myGroupShopMemberByName = communicationLogic.getMyGroupUserByName(searchName);

        return myGroupShopMemberByName;
    }

    //全グループのユーザを検索して返す
    public String getAllGroupShopMemberByName(String searchName){

        String allGroupShopMemberByName = null;
        allGroupShopMemberByName = communicationLogic.getAllGroupShopMemberByName(searchName);

        return allGroupShopMemberByName;
    }

    //グループ情報を検索して返す
    public String getGroupByName(String searchName){

        String groupByName = null;
        groupByName = communicationLogic.getGroupByName(searchName);

        return groupByName;
    }

    //お気に入りグループ
    public String getFavoriteGroups() {

        String favoriteGroups = null;
        // getFavoriteGroupsList calls the same getFavoriteGroups, so both methods return the same
        // string.
        favoriteGroups = communicationLogic.getFavoriteGroups();
        return favoriteGroups;
    }

    //グループ情報取得
    public String getGroupInfo(String groupId){

        String groupData = null;
        // The groupId parameter shadows the groupId field, so this looks up the argument and not
        // the group stored by setToMoveGroupId.
        groupData = communicationLogic.getGroupSearchData(Integer.parseInt(groupId));
        return groupData;
    }

    //ユーザ名刺取得
    public String getNameCardData(String strShopMemberId){

        String shopMemberDto = null;
        shopMemberDto = communicationLogic.getNameCardInfo(Integer.parseInt(strShopMemberId));
        return shopMemberDto;
    }

    //お気に入りグループ一覧
    public String getFavoriteGroupsList() {

        String groupDtos = null;
        groupDtos = communicationLogic.getFavoriteGroups();
        return groupDtos;
    }

    //アーカイブ一覧
    public String getArchiveList(){

        String archiveList = null;
        archiveList = communicationLogic.getAllArchive();
        return archiveList;
    }

    //アーカイブを名前で検索して返す
    public String getArchiveListByName(String searchName){

        String searchArchiveListByName = null;
        searchArchiveListByName = communicationLogic.getArchiveListByName(searchName);
        return searchArchiveListByName;
    }

    //ユーザ情報
    public String getUserInfo(String strShopMemberId){

        String shopMemberDto = null;
        shopMemberDto = communicationLogic.getUserInfo(Integer.parseInt(strShopMemberId));
        return shopMemberDto;
    }

    //ユーザ情報一覧
    public String getUserInfoList(String jsonShopMembers){

        String shopMemberDtos = null;
        shopMemberDtos = communicationLogic.getUserList(jsonShopMembers);
        return shopMemberDtos;
    }

    //アーカイブ詳細
    public String getArchiveDetail(String strArchiveId){

        String archiveDto = null;
        archiveDto = communicationLogic.getArchiveDetail(Integer.parseInt(strArchiveId));
        return archiveDto;
    }

    /**
     * コンテンツ一覧
     * @return コンテンツ一覧
     */
    public String getContentList() {
        String strContentPage = communicationLogic.getContentList();
        return strContentPage;
    }

    /**
     * ログインIDを元にユーザ情報を返す
     * @param strLogin
     * @return ユーザ情報
     */
    public String getUserListByLoginId(String strLogin) {

        String shopMemberDto = null;
        shopMemberDto = communicationLogic.getUserListByLoginId(strLogin);
        return shopMemberDto;
    }

    public String getRoomList(String strShopMemberId, String roomName) {

        String chatRoomDtos = null;
        // The roomName parameter shadows the roomName field, so the search filter is the argument
        // and not the current room's name.
        chatRoomDtos = communicationLogic.getChatRoomList(Integer.parseInt(strShopMemberId), roomName);
        return chatRoomDtos;
    }
    /**
     * This int is kept separately from strCollaborationType. Each has its own setter, and neither
     * updates the other.
     */
    public int getJoinCollaborationType() {
        return mCollaborationType;
    }

    public void setJoinCollaborationType(int collaborationType) {
        mCollaborationType = collaborationType;
    }
}
