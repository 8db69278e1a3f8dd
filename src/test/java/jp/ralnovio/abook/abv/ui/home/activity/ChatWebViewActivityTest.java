/*
 * Drives the chat screen as a user would. openChat logs in against a locally started AcmsServer,
 * taps the chat item in the home communication menu, builds ChatWebViewActivity from the resulting
 * intent and takes the JavaScript bridge from its ChatWebView. The tests then call bridge methods
 * in page order and check the returned JSON strings and the last URL the web view loaded, with
 * MeetingServer answering on its HTTP port. A second test feeds WebChromeClient permission
 * requests from several origins and records whether each is granted. The web field is set by
 * openChat and read by assertPage and the permission test, so openChat must run first.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.home.view.ChatWebView;
import standin.acms.AcmsServer;
import standin.meeting.MeetingServer;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ホームのコミュニケーションメニューからチャットを開き、画面（JavaScript）と同じ順でブリッジを呼ぶ：
 * ルーム一覧、ルームを開く、メッセージの取得と送信、ルーム名変更、連絡先とお気に入り、ルーム作成、アーカイブ。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class ChatWebViewActivityTest {
    /**
     * Base of the asset URLs the web view loads; assertPage appends a page name to it.
     */
    private static final String PAGES = "file:///android_asset/chat/public_new/";
    private ChatWebView web;

    @BeforeClass
    public static void startServers() {
        // Later calls to start() in this class are used to get the running servers back, for
        // example to read meetingCount.
        AcmsServer.start();
        MeetingServer.start();
    }

    @Test
    public void chatFromTheCommunicationMenu() throws Exception {
        ChatWebView.Bridge android = openChat();

        // chat.html：ルーム一覧をサーバから取得して表示
        JSONObject server = new JSONObject(android.getServerInfo());
        // chatURL must point at MeetingServer's local HTTP port.
        assertEquals("http://127.0.0.1:" + MeetingServer.HTTP_PORT, server.getString("chatURL"));
        assertTrue(android.updateRoomList());
        String rooms = android.getRoomList("2", "");
        assertTrue(rooms, rooms.contains("\"Field team\"") && rooms.contains("\"Hanako Suzuki\""));

        // ルームを開く（chat_room.html）：メッセージとメンバー
        android.saveVisitRoomInfo("1", "Field team");
        android.joinRoom("1", "Field team");
        assertPage("chat_room.html");
        assertEquals(1, new JSONObject(android.getRoomInfo()).getInt("roomID"));
        assertTrue(android.updateMessages("1"));
        assertTrue(android.getMessageList("1").contains("Pump 2 is noisy today."));
        assertEquals(2, new JSONArray(android.getUsersInRoom("1")).length()); // 自分以外

        // 送信：画面はサーバの message(cmd 1) を呼び、一覧を取り直す
        JSONObject me = new JSONObject(android.getMyUserInfo());
        // Sends "Fixed it" straight to the message API at cmsURL with cmd 1, room 1 and the user's
        // sid; spaces become %20 rather than the + that URLEncoder produces.
        assertEquals(200, get(server.getString("cmsURL") + "/api/message?sid=" + me.getString("sid")
                + "&cmd=1&roomId=1&messageType=0&message=" + URLEncoder.encode("Fixed it", "UTF-8").replace("+", "%20"))); // encodeURIComponent
        assertTrue(android.updateMessages("1"));
        assertTrue(android.getMessageList("1").contains("Fixed it"));

        // ルーム名の変更
        assertTrue(android.changeRoomName("Pump team"));
        assertEquals("Pump team", new JSONObject(android.getRoomInfo()).getString("roomName"));
        assertTrue(android.updateRoomList());
        // The search string "Pump" narrows the list by name, and the renamed room must be in the
        // result.
        assertTrue(android.getRoomList("2", "Pump").contains("\"Pump team\""));

        // contact.html：グループのユーザ、お気に入りの追加と削除
        assertTrue(android.updateGroupUser());
        assertTrue(android.updateFavorite());
        assertTrue(android.getMyGroupUsers().contains("\"Jiro Sato\""));
        assertTrue(android.addFavoriteUser("3"));
        assertTrue(android.getFavoriteUsers().contains("\"Jiro Sato\""));
        assertTrue(android.addFavoriteGroup("2"));
        // Favorite groups are read after another updateFavorite, unlike the favorite user checked
        // just above.
        assertTrue(android.updateFavorite());
        assertTrue(android.getFavoriteGroups().contains("\"groupId\":2"));
        assertTrue(android.removeFavoriteUser("3"));
        // After removal, the favorite user list is an empty JSON array.
        assertEquals(0, new JSONArray(android.getFavoriteUsers()).length());

        // メンバーを選んでルームを作る：作ったルームに入る
        assertTrue(android.createChatRoom("Valve crew", "3", "1", "1", false));
        assertPage("chat_room.html");
        JSONObject created = new JSONObject(android.getRoomInfo());
        assertEquals("Valve crew", created.getString("roomName"));
        assertTrue(android.getUsersInRoom(created.get("roomID").toString()).contains("\"Jiro Sato\""));
        assertTrue(android.getRoomList("2", "").contains("\"Valve crew\""));

        // 資料共有のコラボレーションを始めて終えると、アーカイブになる（collaboration.html）
        android.startCollaboration("4");
        assertPage("collaboration.html");
        int meetingId = android.createContentView();
        assertTrue(meetingId > 0);
        // 始め直すと、前に作ったコラボレーションの部屋は削除してから作る
        int open = MeetingServer.start().meetingCount();
        meetingId = android.createContentView();
        assertEquals(open, MeetingServer.start().meetingCount());
        assertTrue(android.changeCollaboration(4, meetingId));
        android.exitAndDeleteMeetingRoom();
        assertTrue(android.finishCollaboration());

        // archive.html / archive_detail.html
        assertTrue(android.updateArchiveList());
        JSONArray archives = new JSONArray(android.getArchiveList());
        // Exactly one archive is expected: the collaboration that was just finished in the room
        // Valve crew.
        assertEquals(1, archives.length());
        String archiveId = archives.getJSONObject(0).get("archiveId").toString();
        assertTrue(android.updateArchiveDetail(archiveId));
        assertEquals("Valve crew", new JSONObject(android.getArchiveDetail(archiveId)).getString("roomName"));
    }

    @Test
    public void cameraAndMicrophoneOnlyForTheChatPagesAndServer() throws Exception {
        openChat();
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        assertTrue(capture(client, "file:///")); // assets/chat/public_new の画面
        assertTrue(capture(client, "http://127.0.0.1:" + MeetingServer.HTTP_PORT + "/"));
        assertFalse(capture(client, "https://www.example.com/")); // メッセージのリンクから開いたページ
    }

    /** 画面がカメラとマイクを求めたとき、許可されたかを返す */
    private static boolean capture(WebChromeClient client, final String origin) {
        // A one-element array lets the anonymous request record a call to grant(); it stays false
        // if the client calls deny() or nothing.
        final boolean[] granted = new boolean[1];
        client.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE }; }
            public void grant(String[] resources) { granted[0] = true; }
            public void deny() { }
        });
        return granted[0];
    }

    /** ログインしてホームのコミュニケーションメニューからチャットを開き、画面のブリッジを返す */
    private ChatWebView.Bridge openChat() throws Exception {
        ABVEnvironment.getInstance().acmsAddress = AcmsServer.start().baseUrl();
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        // Logs in to the server, marks the returned member as logged in and saves it, so the home
        // activity starts with a logged-in user.
        MemberInfoDto dto = logic.serverLogin("test", "user01", "pass01", "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");

        OperationListActivity home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
        home.findViewById(R.id.btn_communication_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_item_chat).performClick();
        // Robolectric does not launch the next activity by itself, so the started intent is taken
        // and used to build the chat activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatWebViewActivity.class.getName(), intent.getComponent().getClassName());

        ChatWebViewActivity chat = Robolectric.buildActivity(ChatWebViewActivity.class, intent).setup().get();
        // The ChatWebView is taken as the first child of the content root.
        web = (ChatWebView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ChatWebView.Bridge android = (ChatWebView.Bridge) shadowOf(web).getJavascriptInterface(ChatWebView.BRIDGE_NAME);
        assertNotNull(android);
        // 自分の情報・グループ・お気に入りの取得（バックグラウンド）を待つ
        for (int i = 0; i < 100 && new JSONObject(android.getMyUserInfo()).isNull("shopMemberId"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, new JSONObject(android.getMyUserInfo()).getInt("shopMemberId"));
        return android;
    }

    private void assertPage(String page) {
        idle();
        // The last loaded URL reflects a new load only after idle has run the queued main-thread
        // work.
        assertEquals(PAGES + page, shadowOf(web).getLastLoadedUrl());
    }

    private static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The body is read fully before the status is returned; HttpURLConnection's getInputStream
        // throws for an error status, so a failed send fails the test with an exception.
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
        return c.getResponseCode();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
