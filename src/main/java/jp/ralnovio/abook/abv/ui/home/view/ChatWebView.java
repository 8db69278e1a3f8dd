/*
 * Hosts the chat page in a WebView and links it both ways with native code. The page calls Java
 * through the object registered as "android", which forwards to the ChatData and
 * ChatWebViewActivity given at setup. Native code calls the page by building javascript: URLs that
 * are posted to the UI thread. Bridge calls that are wrapped log any exception and hand the page a
 * fallback value instead of failing. configue must run before a page is loaded, since it supplies
 * both mChatData and the bridge object.
 */
package jp.ralnovio.abook.abv.ui.home.view;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.data.ChatData;
import jp.ralnovio.abook.abv.ui.home.activity.ChatWebViewActivity;

import org.json.adf.JSONObject;

/**
 * チャット画面（assets/chat/public_new/*.html）を表示する WebView。
 * 画面の JavaScript からは "android" という名前のブリッジ（{@link Bridge}）で ChatData と ChatWebViewActivity を呼び、
 * ネイティブからは画面の Common オブジェクトの関数を呼ぶ（画面に無い関数は何もしない）。
 */
public class ChatWebView extends WebView {
    /**
     * Log tag passed to Logger.e when a wrapped bridge call fails.
     */
    private static final String TAG = "ChatWebView";
    /** JavaScript から見えるブリッジの名前 */
    public static final String BRIDGE_NAME = "android";

    /**
     * Optional listener for the progress-bar requests from the page; null means those requests are
     * dropped.
     */
    public ChatWebViewDelegate delegate;

    private final ChatWebViewActivity mActivity;
    /**
     * Null until configue runs; every ChatData-backed bridge method and updateRoomList dereference
     * it, so none of them may run before configue.
     */
    private ChatData mChatData;

    public ChatWebView(ChatWebViewActivity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * 設定とブリッジの登録
     * @param chatData チャットのセッション情報
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void configue(ChatData chatData) {
        // Stored before the bridge is registered, so no Bridge method can run while this is still
        // unset.
        mChatData = chatData;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // file:// の画面から ACMS（cmsURL）へメッセージを送るため
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The bridge becomes visible to pages loaded after this call, so configue has to come
        // before loadChatViewUrl.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void loadChatViewUrl(final String url) {
        // loadUrl must run on the view's UI thread; posting lets any thread call this.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    public void loadBlank() {
        // Loading about:blank swaps out the chat page, and the script it was running goes with it.
        loadChatViewUrl("about:blank");
    }

    /** ルーム一覧をサーバから取得してローカルに保存する */
    public void updateRoomList() throws NetworkDisconnectedException, AcmsException {
        mChatData.updateRoomList();
    }

    public void showAlert(String message) {
        // JSONObject.quote makes a quoted, escaped JavaScript string literal, so a message such as
        // a"b becomes alert("a\"b") and cannot end the literal early.
        callJs("alert(" + JSONObject.quote(message) + ")");
    }

    public void displayExistRoom(Integer roomId) {
        // The number is inserted as a bare JavaScript literal: 5 gives Common.displayExistRoom(5),
        // and a null Integer gives the text null.
        callCommon("displayExistRoom", String.valueOf(roomId));
    }

    public void finishedVideoEncoding(String filePath) {
        // Quoted for the same reason as showAlert, since file paths may contain quotes or
        // backslashes.
        callCommon("finishedVideoEncoding", JSONObject.quote(filePath));
    }

    /**
     * An empty args string leaves the parentheses empty, so each of these one-line methods calls
     * its Common function with no arguments.
     */
    public void failedVideoEncoding() { callCommon("failedVideoEncoding", ""); }
    public void addPIPButton() { callCommon("addPIPButton", ""); }
    public void addPIPIndicator() { callCommon("addPIPIndicator", ""); }
    public void removePIPIndicator() { callCommon("removePIPIndicator", ""); }
    public void exitCollaboration() { callCommon("exitCollaboration", ""); }
    public void extendHeartBeatIfNeeded() { callCommon("extendHeartBeatIfNeeded", ""); }
    public void hideHostRequestModal() { callCommon("hideHostRequestModal", ""); }
    public void hideLoadingIndicator() { callCommon("hideLoadingIndicator", ""); }
    public void showLoadingIndicator() { callCommon("showLoadingIndicator", ""); }
    public void hideNameCardInCollaboaration() { callCommon("hideNameCardInCollaboaration", ""); }
    public void leaveRoom() { callCommon("leaveRoom", ""); }
    public void penOff() { callCommon("penOff", ""); }
    public void recordFinished() { callCommon("recordFinished", ""); }
    public void refreshForOffline() { callCommon("refreshForOffline", ""); }
    public void refreshForOnline() { callCommon("refreshForOnline", ""); }
    public void socketCheck() { callCommon("socketCheck", ""); }
    public void startAudioCollaboration() { callCommon("startAudioCollaboration", ""); }

    public void windowReload() {
        // Reloads whatever page the view has open, through the same posted javascript: URL as
        // every other call.
        callJs("location.reload()");
    }

    private void callCommon(String function, String args) {
        // The guard makes the call a no-op when the page has no Common object or no function of
        // that name. For example, penOff builds if(window.Common&&Common.penOff)Common.penOff().
        callJs("if(window.Common&&Common." + function + ")Common." + function + "(" + args + ")");
    }

    /**
     * Fire-and-forget: the script's return value is never read, and a script error stays inside
     * the page.
     */
    private void callJs(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                // The javascript: scheme runs the script in the current page without navigating
                // away.
                loadUrl("javascript:" + script);
            }
        });
    }

    /**
     * Like Callable, this allows lambdas that throw checked exceptions such as
     * NetworkDisconnectedException, so call can catch them in one place.
     */
    private interface Call<T> {
        T run() throws Exception;
    }

    /** ブリッジから呼んだ処理の例外はログに出して画面には既定値を返す */
    private <T> T call(String name, T failValue, Call<T> call) {
        try {
            return call.run();
        } catch (Exception e) {
            Logger.e(TAG, "bridge " + name + " failed", e);
            return failValue;
        }
    }

    /** 画面を触る Activity の処理は UI スレッドで動かす */
    private void onUi(final String name, final Call<Object> call) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                call(name, null, call);
            }
        });
    }

    /**
     * 画面の JavaScript から呼ぶメソッド。サーバを呼ぶものは成功したかを boolean で返す。
     */
    public class Bridge {
        // ---- ChatData: 画面に渡す情報（JSON 文字列）
        @JavascriptInterface public String getServerInfo() { return call("getServerInfo", null, () -> mChatData.getServerInfo()); }
        @JavascriptInterface public String getMyUserInfo() { return call("getMyUserInfo", null, () -> mChatData.getMyUserInfo()); }
        /**
         * Not wrapped in call, so an exception here is neither logged nor replaced by a fallback
         * value.
         */
        @JavascriptInterface public String getRoomInfo() { return mChatData.getRoomInfo(); }
        @JavascriptInterface public String getDeviceInfo() { return mChatData.getDeviceInfo(); }
        /**
         * Lists fall back to the JSON text "[]", so the page can still parse an empty array after
         * a failure.
         */
        @JavascriptInterface public String getMessageList(String roomId) { return call("getMessageList", "[]", () -> mChatData.getMessageList(roomId)); }
        @JavascriptInterface public String getMessageListFromMessageId(String messageId) { return call("getMessageListFromMessageId", "[]", () -> mChatData.getMessageListFromMessageId(messageId)); }
        @JavascriptInterface public String getFavoriteUsers() { return call("getFavoriteUsers", "[]", () -> mChatData.getFavoriteUsers()); }
        @JavascriptInterface public String getFavoriteGroups() { return call("getFavoriteGroups", "[]", () -> mChatData.getFavoriteGroups()); }
        @JavascriptInterface public String getMyInfo() { return call("getMyInfo", null, () -> mChatData.getMyInfo()); }
        @JavascriptInterface public String getUsersInRoom(String roomId) { return call("getUsersInRoom", "[]", () -> mChatData.getUsersInRoom(roomId)); }
        @JavascriptInterface public String getMyGroupUsers() { return call("getMyGroupUsers", "[]", () -> mChatData.getMyGroupUsers()); }
        @JavascriptInterface public String getMyGroupShopMemberByName(String name) { return call("getMyGroupShopMemberByName", "[]", () -> mChatData.getMyGroupShopMemberByName(name)); }
        @JavascriptInterface public String getAllGroupShopMemberByName(String name) { return call("getAllGroupShopMemberByName", "[]", () -> mChatData.getAllGroupShopMemberByName(name)); }
        @JavascriptInterface public String getGroupByName(String name) { return call("getGroupByName", "[]", () -> mChatData.getGroupByName(name)); }
        @JavascriptInterface public String getGroupInfo(String groupId) { return call("getGroupInfo", null, () -> mChatData.getGroupInfo(groupId)); }
        @JavascriptInterface public String getNameCardData(String shopMemberId) { return call("getNameCardData", null, () -> mChatData.getNameCardData(shopMemberId)); }
        @JavascriptInterface public String getArchiveList() { return call("getArchiveList", "[]", () -> mChatData.getArchiveList()); }
        @JavascriptInterface public String getArchiveListByName(String name) { return call("getArchiveListByName", "[]", () -> mChatData.getArchiveListByName(name)); }
        @JavascriptInterface public String getArchiveDetail(String archiveId) { return call("getArchiveDetail", null, () -> mChatData.getArchiveDetail(archiveId)); }
        @JavascriptInterface public String getUserInfo(String shopMemberId) { return call("getUserInfo", null, () -> mChatData.getUserInfo(shopMemberId)); }
        @JavascriptInterface public String getUserInfoList(String shopMemberIds) { return call("getUserInfoList", "[]", () -> mChatData.getUserInfoList(shopMemberIds)); }
        @JavascriptInterface public String getUserListByLoginId(String loginIds) { return call("getUserListByLoginId", "[]", () -> mChatData.getUserListByLoginId(loginIds)); }
        @JavascriptInterface public String getContentList() { return call("getContentList", "[]", () -> mChatData.getContentList()); }
        @JavascriptInterface public String getRoomList(String roomType, String keyword) { return call("getRoomList", "[]", () -> mChatData.getRoomList(roomType, keyword)); }
        /**
         * These collaboration getters and setters pass through unwrapped, straight to mChatData.
         */
        @JavascriptInterface public String getCollaborationJoinFlg() { return mChatData.getCollaborationJoinFlg(); }
        @JavascriptInterface public String getStrCollaborationType() { return mChatData.getStrCollaborationType(); }
        @JavascriptInterface public int getJoinCollaborationType() { return mChatData.getJoinCollaborationType(); }
        @JavascriptInterface public String getToMoveGroupId() { return mChatData.getToMoveGroupId(); }
        @JavascriptInterface public void setToMoveGroupId(String groupId) { mChatData.setToMoveGroupId(groupId); }
        @JavascriptInterface public int getHostRequestFlg() { return mChatData.getHostRequestFlg(); }
        @JavascriptInterface public void setHostRequestFlg(int flg) { mChatData.setHostRequestFlg(flg); }

        // ---- ChatData: サーバから取得してローカルに保存
        @JavascriptInterface public boolean updateRoomList() { return call("updateRoomList", false, () -> { mChatData.updateRoomList(); return true; }); }
        @JavascriptInterface public boolean updateArchiveList() { return call("updateArchiveList", false, () -> { mChatData.updateArchiveList(); return true; }); }
        @JavascriptInterface public boolean updateArchiveDetail(String archiveId) { return call("updateArchiveDetail", false, () -> { mChatData.updateArchiveDetail(archiveId); return true; }); }
        @JavascriptInterface public boolean updatePreMessage(String messageId) { return call("updatePreMessage", false, () -> { mChatData.updatePreMessage(messageId); return true; }); }
        @JavascriptInterface public boolean updateUnreadCount() { return call("updateUnreadCount", false, () -> { mChatData.updateUnreadCount(); return true; }); }
        @JavascriptInterface public boolean inviteCollaboration(String userIds, String userNames) { return call("inviteCollaboration", false, () -> { mChatData.inviteCollaboration(userIds, userNames); return true; }); }
        @JavascriptInterface public boolean finishCollaboration() { return call("finishCollaboration", false, () -> { mChatData.finishCollaboration(); return true; }); }
        @JavascriptInterface public boolean finishAllCollaboration() { return call("finishAllCollaboration", false, () -> { mChatData.finishAllCollaboration(); return true; }); }
        @JavascriptInterface public boolean changeCollaboration(int collaborationType, int meetingId) { return call("changeCollaboration", false, () -> { mChatData.changeCollaboration(collaborationType, meetingId); return true; }); }
        @JavascriptInterface public boolean joinChangedCollaboration(String type, String meetingId) { return call("joinChangedCollaboration", false, () -> { mChatData.joinChangedCollaboration(type, meetingId); return true; }); }

        // ---- ChatWebViewActivity
        @JavascriptInterface public void setSelectedUserIdList(String userIds) { mActivity.setSelectedUserIdList(userIds); }
        @JavascriptInterface public String getSelectedUserList() { return call("getSelectedUserList", "[]", () -> mActivity.getSelectedUserList()); }
        @JavascriptInterface public boolean updateMyInfo() { return call("updateMyInfo", false, () -> { mActivity.updateMyInfo(); return true; }); }
        @JavascriptInterface public boolean updateGroupUser() { return call("updateGroupUser", false, () -> { mActivity.updateGroupUser(); return true; }); }
        /**
         * isCollaborationCreate arrives as a JavaScript boolean. The result is true only when the
         * activity call returns normally.
         */
        @JavascriptInterface public boolean createChatRoom(String roomName, String memberIds, String roomType, String screenFlag, boolean isCollaborationCreate) {
            return call("createChatRoom", false, () -> { mActivity.createChatRoom(roomName, memberIds, roomType, screenFlag, isCollaborationCreate); return true; });
        }
        @JavascriptInterface public boolean changeRoomName(String roomName) { return call("changeRoomName", false, () -> { mActivity.changeRoomName(roomName); return true; }); }
        /**
         * Void methods still go through call so that a failure is logged; the null they return is
         * ignored.
         */
        @JavascriptInterface public void joinRoom(String roomId, String roomName) { call("joinRoom", null, () -> { mActivity.joinRoom(roomId, roomName); return null; }); }
        @JavascriptInterface public void roomDisplayOff() { call("roomDisplayOff", null, () -> { mActivity.roomDisplayOff(); return null; }); }
        @JavascriptInterface public boolean inviteUsers(String userIds) { return call("inviteUsers", false, () -> { mActivity.inviteUsers(userIds); return true; }); }
        @JavascriptInterface public String getRoomType() { return mActivity.getRoomType(); }
        @JavascriptInterface public String getBeforeRoomType() { return mActivity.getBeforeRoomType(); }
        @JavascriptInterface public void clearBeforeRoomType() { mActivity.clearBeforeRoomType(); }
        @JavascriptInterface public boolean updateMessages(String roomId) { return call("updateMessages", false, () -> { mActivity.updateMessages(roomId); return true; }); }
        @JavascriptInterface public String searchMessages(String text, String userIds) { return call("searchMessages", "[]", () -> mActivity.searchMessages(text, userIds)); }
        @JavascriptInterface public String getFavoriteUsersNotInRoom() { return call("getFavoriteUsersNotInRoom", "[]", () -> mActivity.getFavoriteUsersNotInRoom()); }
        @JavascriptInterface public String getMyGroupUsersNotInRoom() { return call("getMyGroupUsersNotInRoom", "[]", () -> mActivity.getMyGroupUsersNotInRoom()); }
        @JavascriptInterface public String getMyGroupShopMemberNotInRoomByName(String name) { return call("getMyGroupShopMemberNotInRoomByName", "[]", () -> mActivity.getMyGroupShopMemberNotInRoomByName(name)); }
        @JavascriptInterface public String getAllGroupShopMemberNotInRoomByName(String name) { return call("getAllGroupShopMemberNotInRoomByName", "[]", () -> mActivity.getAllGroupShopMemberNotInRoomByName(name)); }
        @JavascriptInterface public boolean updateUserInfo(String shopMemberId) { return call("updateUserInfo", false, () -> { mActivity.updateUserInfo(shopMemberId); return true; }); }
        @JavascriptInterface public String getGroupInfoForAddUser(String groupId) { return call("getGroupInfoForAddUser", "[]", () -> mActivity.getGroupInfoForAddUser(groupId)); }
        /**
         * Unlike the update methods, these four return the activity's own boolean, and false on
         * exception.
         */
        @JavascriptInterface public boolean addFavoriteUser(String shopMemberId) { return call("addFavoriteUser", false, () -> mActivity.addFavoriteUser(shopMemberId)); }
        @JavascriptInterface public boolean removeFavoriteUser(String shopMemberId) { return call("removeFavoriteUser", false, () -> mActivity.removeFavoriteUser(shopMemberId)); }
        @JavascriptInterface public boolean addFavoriteGroup(String groupId) { return call("addFavoriteGroup", false, () -> mActivity.addFavoriteGroup(groupId)); }
        @JavascriptInterface public boolean removeFavoriteGroup(String groupId) { return call("removeFavoriteGroup", false, () -> mActivity.removeFavoriteGroup(groupId)); }
        @JavascriptInterface public boolean updateFavorite() { return call("updateFavorite", false, () -> { mActivity.updateFavorite(); return true; }); }
        @JavascriptInterface public boolean joinCollaboration(String type, String meetingId) { return call("joinCollaboration", false, () -> { mActivity.joinCollaboration(type, meetingId); return true; }); }
        @JavascriptInterface public void startCollaboration(String type) { call("startCollaboration", null, () -> { mActivity.startCollaboration(type); return null; }); }
        @JavascriptInterface public void moveCollaborationScreen(int type) { call("moveCollaborationScreen", null, () -> { mActivity.moveCollaborationScreen(type); return null; }); }
        @JavascriptInterface public void saveVisitRoomInfo(String roomId, String roomName) { mActivity.saveVisitRoomInfo(roomId, roomName); }
        @JavascriptInterface public boolean isValidVersion() { return mActivity.isValidVersion(); }
        @JavascriptInterface public void setExitHostAlert() { mActivity.setExitHostAlert(); }
        @JavascriptInterface public boolean getExitHostAlert() { return mActivity.getExitHostAlert(); }
        /**
         * 0 is returned when createContentView throws.
         */
        @JavascriptInterface public int createContentView() { return call("createContentView", 0, () -> mActivity.createContentView()); }
        @JavascriptInterface public void startContentView() { call("startContentView", null, () -> { mActivity.startContentView(); return null; }); }
        @JavascriptInterface public void joinMeetingRoom(int meetingId) { call("joinMeetingRoom", null, () -> { mActivity.joinMeetingRoom(meetingId); return null; }); }
        @JavascriptInterface public boolean connectMeetingServer() { return call("connectMeetingServer", false, () -> { mActivity.connectMeetingServer(); return true; }); }
        @JavascriptInterface public void exitAndDeleteMeetingRoom() { call("exitAndDeleteMeetingRoom", null, () -> { mActivity.exitAndDeleteMeetingRoom(); return null; }); }
        @JavascriptInterface public void sendPromoteRequest() { call("sendPromoteRequest", null, () -> { mActivity.sendPromoteRequest(); return null; }); }
        /**
         * Dispatched through onUi because these open dialogs, start activities or change
         * picture-in-picture state. The page cannot learn whether they succeeded.
         */
        @JavascriptInterface public void showCommunicationChatMenuDialog() { onUi("showCommunicationChatMenuDialog", () -> { mActivity.showCommunicationChatMenuDialog(); return null; }); }
        @JavascriptInterface public void showCommonContent() { onUi("showCommonContent", () -> { mActivity.showCommonContent(); return null; }); }
        @JavascriptInterface public void startContentListActivity(boolean isClear) { onUi("startContentListActivity", () -> { mActivity.startContentListActivity(isClear); return null; }); }
        @JavascriptInterface public void finishBeforeContentListActivity() { onUi("finishBeforeContentListActivity", () -> { mActivity.finishBeforeContentListActivity(); return null; }); }
        @JavascriptInterface public void backToHome() { onUi("backToHome", () -> { mActivity.backToHome(); return null; }); }
        @JavascriptInterface public void startPIPMode() { onUi("startPIPMode", () -> { mActivity.startPIPMode(); return null; }); }
        @JavascriptInterface public void exitPIPmode() { onUi("exitPIPmode", () -> { mActivity.exitPIPmode(); return null; }); }
        @JavascriptInterface public void finishPIP() { onUi("finishPIP", () -> { mActivity.finishPIP(); return null; }); }
        @JavascriptInterface public void exitMeetingRoom() { onUi("exitMeetingRoom", () -> { mActivity.exitMeetingRoom(); return null; }); }
        /**
         * Runs on the bridge thread without posting, so delegate implementations must switch to
         * the UI thread themselves before touching views.
         */
        @JavascriptInterface public void showProgressBar() { if (delegate != null) delegate.chatWebViewNeedsShowProgressBar(); }
        @JavascriptInterface public void dismissProgressBar() { if (delegate != null) delegate.chatWebViewNeedsDismissProgressBar(); }
    }
}
