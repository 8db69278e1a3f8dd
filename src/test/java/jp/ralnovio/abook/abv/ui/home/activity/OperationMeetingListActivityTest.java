/*
 * Exercises the meeting room list reached from the home screen's communication menu, against
 * AcmsServer and MeetingServer, with two MeetingManager instances: the app's singleton and a
 * second one made through its constructor by reflection that plays another device. The single test
 * creates a password room and leaves it, joins a room the other device made after a
 * pull-to-refresh, receives a page move through an Observer queue, leaves, rejoins, and sees the
 * list close when the other device deletes the room. login must run first, since openList uses the
 * home field it sets.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import standin.acms.AcmsServer;
import standin.meeting.MeetingServer;

import org.json.adf.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * コミュニケーションメニューの会議室一覧：パスワード付きで作って入り、退室する。別の端末が作った会議室に入り、
 * その端末のページ送りを受け取り、退室する。入室中に会議室が削除されると画面が閉じる。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class OperationMeetingListActivityTest {
    /**
     * The home screen set by login; openList clicks its communication menu each time.
     */
    private OperationListActivity home;

    @BeforeClass
    public static void startServers() {
        AcmsServer.start();
        MeetingServer.start();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 文字の幅を実際に測って画面を並べる
    public void meetingsFromTheCommunicationMenu() throws Exception {
        login();
        MeetingManager app = MeetingManager.getInstance();
        // 別の端末（アプリの外の参加者）
        java.lang.reflect.Constructor<MeetingManager> device = MeetingManager.class.getDeclaredConstructor();
        device.setAccessible(true);
        MeetingManager other = device.newInstance();
        // Session key for the other device, passed to each of its later calls.
        String otherKey = other.getSessionKey("sid-other-device", "test", true);

        // 部屋を作る（パスワード付き）：作った人として入室し、画面を閉じる
        OperationMeetingListActivity list = openList();
        list.findViewById(R.id.meeting_add).performClick();
        ((EditText) list.findViewById(R.id.meeting_room_name)).setText("Morning");
        ((EditText) list.findViewById(R.id.meeting_room_password)).setText("abc");
        list.findViewById(R.id.create).performClick();
        assertTrue(list.isFinishing());
        // waitFor polls up to 100 times at 50 ms for the status.
        waitFor(app, MeetingManager.STATUS_STARTED);
        assertTrue(app.isOwner());
        // The other device's room list confirms from outside that the server holds the room.
        MeetingDto morning = find(other.getMeetingList(otherKey), "Morning");
        assertEquals(0, morning.type); // パスワードあり

        // もう一度開くと入室中の部屋が出る。退室すると部屋は削除される
        list = openList();
        assertEquals("Morning", ((TextView) list.findViewById(R.id.entered_room_name)).getText().toString());
        // 320px幅の画面でも題名（部屋一覧）と退室ボタンは重ならない
        assertTrue(list.findViewById(R.id.meeting_list_title).getRight() <= list.findViewById(R.id.meeting_leave).getLeft());
        list.findViewById(R.id.meeting_leave).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertFalse(app.isConnected());
        // find returns null once the room is gone from the other device's list.
        assertEquals(null, find(other.getMeetingList(otherKey), "Morning"));

        // 一覧の表示中に別の端末が作った部屋は、引っ張って更新すると出る。パスワードを入れて入る
        list = openList();
        int reviewId = other.createMeeting(otherKey, "Review", "xyz");
        other.join(reviewId, otherKey, "xyz", true);
        waitFor(other, MeetingManager.STATUS_STARTED);
        // The current adapter is kept; the loop waits up to 50 rounds of 100 ms for the refresh to
        // set a new adapter instance.
        ListAdapter shown = adapter(list);
        ((PullToRefreshListView) list.findViewById(R.id.meeting_list_listView)).setRefreshing();
        for (int i = 0; i < 50 && adapter(list) == shown; i++) {
            Thread.sleep(100);
            idle();
        }
        enterOrLeave(list, "Review");
        // The password field is found by walking the dialog's view tree for the first EditText.
        EditText password = findEditText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        password.setText("xyz");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(app, MeetingManager.STATUS_STARTED);
        // The app joined as a guest, so it must not be owner.
        assertFalse(app.isOwner());

        // 相手のページ送りが届く
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // The observer queues every object the app's manager reports; the cast selects the
        // java.util.Observer form of addObserver.
        app.addObserver((java.util.Observer) (o, data) -> received.add(data));
        // The other device sends CMD_MOVEPAGE with page 3, which the app must report under
        // PAGE_NUMBER.
        other.sendWs(MeetingManager.CMD_MOVEPAGE, 1L, 3, null, null);
        JSONObject move = null;
        // Each poll waits up to 5 s; the loop ends on the first CMD_MOVEPAGE JSONObject, or when a
        // poll times out and move stays null.
        for (Object data; move == null && (data = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (data instanceof JSONObject && MeetingManager.CMD_MOVEPAGE.equals(((JSONObject) data).getString("cmd"))) {
                move = (JSONObject) data;
            }
        }
        assertNotNull(move);
        assertEquals(3, move.getInt(MeetingManager.PAGE_NUMBER));

        // 退室する（接続が閉じる）
        list = openList();
        // Cleared so nextClose sees only the close caused by this leave.
        received.clear();
        enterOrLeave(list, "Review");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isConnected());
        assertNotNull(nextClose(received));

        // もう一度入り、相手が部屋を削除すると一覧画面が閉じる
        list = openList();
        enterOrLeave(list, "Review");
        findEditText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("xyz");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(app, MeetingManager.STATUS_STARTED);
        received.clear();
        other.deleteMeeting();
        // Deleting the room must produce a close string that starts with "onClose:1000".
        assertTrue(nextClose(received).startsWith("onClose:1000"));
        // The list screen closes asynchronously, so this polls up to 50 rounds of 100 ms.
        for (int i = 0; i < 50 && !list.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(list.isFinishing());
        assertFalse(app.isConnected());
        // Closes the other device's manager at the end.
        other.close();
    }

    private void login() throws Exception {
        ABVEnvironment.getInstance().acmsAddress = AcmsServer.start().baseUrl();
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto dto = logic.serverLogin("test", "user01", "pass01", "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");
        // Logs user01 in like the other tests, then builds the home screen that openList uses.
        home = Robolectric.buildActivity(OperationListActivity.class).setup().get();
    }

    /** ホームのコミュニケーションメニューから会議室一覧を開き、一覧の取得を待つ */
    private OperationMeetingListActivity openList() throws Exception {
        // The meeting item in the communication menu dialog must queue the list screen on the home
        // activity.
        home.findViewById(R.id.btn_communication_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_item_meeting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OperationMeetingListActivity.class.getName(), intent.getComponent().getClassName());
        OperationMeetingListActivity list = Robolectric.buildActivity(OperationMeetingListActivity.class, intent).setup().get();
        // Waits up to 50 rounds of 100 ms until the list has an adapter.
        for (int i = 0; i < 50 && adapter(list) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(adapter(list));
        return list;
    }

    private static ListAdapter adapter(OperationMeetingListActivity list) {
        // The adapter of the ListView inside the pull-to-refresh view, null until the list has
        // loaded.
        return ((PullToRefreshListView) list.findViewById(R.id.meeting_list_listView)).getRefreshableView().getAdapter();
    }

    /** 一覧の行の「入室／退室」ボタンを押す */
    private static void enterOrLeave(OperationMeetingListActivity list, String title) {
        ListAdapter adapter = adapter(list);
        ViewGroup parent = ((PullToRefreshListView) list.findViewById(R.id.meeting_list_listView)).getRefreshableView();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView; the first row
            // whose room name equals title has its enter_leave button clicked.
            View row = adapter.getView(i, null, parent);
            if (title.equals(((TextView) row.findViewById(R.id.meeting_room_name)).getText().toString())) {
                row.findViewById(R.id.enter_leave).performClick();
                idle();
                return;
            }
        }
        // Fails when no row has that title.
        throw new AssertionError("no row " + title);
    }

    private static String nextClose(BlockingQueue<Object> received) throws InterruptedException {
        // Returns the first "onClose:" string, dropping other events, or null once a 5 s poll
        // comes back empty.
        for (Object data; (data = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (data instanceof String && ((String) data).startsWith("onClose:")) return (String) data;
        }
        return null;
    }

    /**
     * Returns the first entry whose title matches, or null.
     */
    private static MeetingDto find(Iterable<MeetingDto> list, String title) {
        for (MeetingDto dto : list) {
            if (title.equals(dto.title)) return dto;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static void clickLatestDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the latest dialog is not showing before its button is clicked.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    private static void waitFor(MeetingManager m, int status) throws InterruptedException {
        for (int i = 0; i < 100 && m.getStatus() != status; i++) {
            Thread.sleep(50);
            idle();
        }
        // After up to 100 rounds of 50 ms, about 5 s, the status must equal the expected one.
        assertEquals(status, m.getStatus());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
