/*
 * Drives ABVFcmListenerService through Robolectric against the AcmsServer. Each test logs user01
 * in with login, hands push data maps to a new service instance through receive, and then checks
 * what the app shows. With a screen open, the test expects the service to queue a start of
 * ShowPushMessageDailogActivity; startDialog picks that intent out of the started-activity queue
 * and builds it so its AlertDialog can be clicked. When the only process is reported as cached,
 * the test reads the posted notification instead. Work posted to the main looper runs only when
 * idle is called, so each step that touches the UI is followed by idle.
 */
package jp.ralnovio.abook.abv.cl.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.ralnovio.abook.abv.bl.download.ContentRefresher;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.OperationLogic;
import jp.ralnovio.abook.abv.bl.logic.PushMessageLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.ABVApplication;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.activity.ShowPushMessageDailogActivity;
import jp.ralnovio.abook.abv.ui.home.activity.ChatWebViewActivity;
import jp.ralnovio.abook.abv.ui.home.activity.OperationListActivity;
import jp.ralnovio.abook.abv.ui.home.activity.SplashScreenActivity;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * プッシュメッセージ：アプリ表示中はダイアログから作業やチャットルームを開き、バックグラウンドでは通知からアプリを起動する。
 * 新しいトークンはサーバへ送る。作業へ送ったメッセージは宛先のユーザの端末に届く。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABVApplication.class)
public class ABVFcmListenerServiceTest {
    /**
     * Chat payload passed as the "message" value. The tests expect its message text in the dialog
     * and the notification, and roomId 1 with roomName "Field team" as the room that is opened or
     * put into the launch intent.
     */
    private static final String CHAT = "{\"message\":\"Pump 2 is noisy today.\",\"roomName\":\"Field team\",\"roomId\":1,"
            + "\"pushSendLoginId\":\"user03\",\"pushSendDate\":1735689600000}";
    /**
     * Source of strings, system services and the shadow's queue of started activities for every
     * test in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Started once for the class; login also calls AcmsServer.start() to read the base URL it
        // points ABVEnvironment at.
        AcmsServer.start();
    }

    @Test
    public void inTheForegroundTheDialogOpensTheOperationOrTheChatRoom() throws Exception {
        // The returned MemberInfoDto is kept for its sid, which the chat screen intent below
        // needs.
        MemberInfoDto me = login();
        // The home screen is built so an activity of the app is open when the push arrives.
        Robolectric.buildActivity(OperationListActivity.class).setup();

        // 作業のプッシュ：ダイアログの「作業報告」で作業を開く。同期前の作業なので、先に同期するよう案内する
        OperationLogic operations = AbstractLogic.getLogic(OperationLogic.class);
        // Polls up to 100 times at 100 ms, about 10 s, until operation 101 exists and
        // ContentRefresher has stopped refreshing. The idle between sleeps lets the refresh's
        // main-looper callbacks run.
        for (int i = 0; i < 100 && (operations.getOperation(101L) == null || ContentRefresher.getInstance().isRefreshing()); i++) {
            Thread.sleep(100);
            idle();
        }
        // Operation 101 must still need a sync, because the report button is expected to give the
        // not-updated toast below rather than open the report.
        assertTrue(operations.getOperation(101L).needSyncFlg);
        receive(Map.of("message", "Please report pump 1", "operationId", "101"));
        ShowPushMessageDailogActivity dialogActivity = startDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please report pump 1", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogActivity.isFinishing());
        // The expected toast is msg_routineTask_report_disable_not_updated formatted by
        // PatternStringUtil with 0; the dialog activity must also be finishing.
        assertEquals(PatternStringUtil.patternToString(app, R.string.msg_routineTask_report_disable_not_updated, 0),
                ShadowToast.getTextOfLatestToast());

        // チャット画面の表示中に別ルームのプッシュ：「移動」でそのルームを開く
        Intent chatIntent = new Intent(app, ChatWebViewActivity.class).putExtra("sid", me.sid)
                .putExtra("loginId", "user01").putExtra("shopName", "test").putExtra("roomId", 0L).putExtra("roomName", "");
        // The chat screen is open on room 0, so the push for room 1 is for a different room.
        Robolectric.buildActivity(ChatWebViewActivity.class, chatIntent).setup();
        receive(Map.of("message", CHAT));
        startDialog();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pump 2 is noisy today.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button, the ChatData singleton must hold the pushed room: id 1 and
        // name "Field team".
        assertEquals(Long.valueOf(1), jp.ralnovio.abook.abv.data.ChatData.getInstance().roomId);
        assertEquals("Field team", jp.ralnovio.abook.abv.data.ChatData.getInstance().roomName);
    }

    @Test
    public void duringAMeetingTheChatPushExplainsWhyTheRoomDoesNotOpen() throws Exception {
        login();
        Robolectric.buildActivity(OperationListActivity.class).setup();
        // MeetingManager is a singleton shared with later tests, so its status is saved here and
        // restored in finally even if an assertion fails.
        int status = MeetingManager.getInstance().getStatus();
        // Forcing STATUS_STARTED makes the app see a connected meeting without any meeting server.
        MeetingManager.getInstance().setStatus(MeetingManager.STATUS_STARTED);
        try {
            receive(Map.of("message", CHAT));
            ShowPushMessageDailogActivity dialogActivity = startDialog();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The notice is a second dialog. The dialog activity stays open until the notice's
            // positive button is clicked.
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.chat_open_fail_meeting_connected), shadowOf(notice).getMessage().toString());
            assertFalse(dialogActivity.isFinishing());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(dialogActivity.isFinishing());
        } finally {
            MeetingManager.getInstance().setStatus(status);
        }
    }

    @Test
    public void aMessageSentToAnOperationReachesTheOtherUsersDevice() throws Exception {
        // この端末を user03 も使っている（トークン）。user01 が作業101のグループ内へ送る
        AbstractLogic.getLogic(UserAuthenticateLogic.class).serverLogin("test", "user03", "pass03", FirebaseInstanceId.getInstance().getToken());
        login();
        // user01 sends to operation 101 with 0 as the first argument; true means the request
        // succeeded.
        assertTrue(AbstractLogic.getLogic(PushMessageLogic.class).sendPushMessageRequest(0, "Valve 2 is leaking", 101L));

        // システムがこの端末宛のメッセージをアプリのサービスへ届け、ダイアログに出る
        for (Map<String, String> data : FirebaseMessagingService.receive(FirebaseInstanceId.getInstance().getToken())) {
            receive(data);
        }
        startDialog();
        assertEquals("Valve 2 is leaking", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void inTheBackgroundANotificationStartsTheApp() throws Exception {
        login();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A single process entry for this package with IMPORTANCE_CACHED makes the app look
        // backgrounded, so a notification is expected instead of a dialog start.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));

        receive(Map.of("message", CHAT));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted for the one message.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Pump 2 is noisy today.", shadowOf(notification).getContentText().toString());
        // The saved intent of the notification's PendingIntent is what a tap would start.
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), start.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing roomId extra fails the check.
        assertEquals(1L, start.getLongExtra("roomId", 0));
        assertEquals("Field team", start.getStringExtra("roomName"));
    }

    @Test
    public void aNewTokenIsSentToTheServer() throws Exception {
        login();
        // The instance ID listener service is created before the token refresh; the next assertion
        // expects the refresh to have stored needSendToken.
        Robolectric.buildService(ABVInstanceIDListenerService.class).create();
        FirebaseInstanceId.getInstance().refreshToken();
        // Default false, so only a stored true passes; the check after the home screen uses
        // default true, so only a stored false passes.
        assertTrue(PreferenceUtil.getUserPref(app, "needSendToken", false));

        // 次に開いた画面がサーバ（updateDeviceToken）へ送り、成功したのでフラグを下ろす
        Robolectric.buildActivity(OperationListActivity.class).setup();
        assertFalse(PreferenceUtil.getUserPref(app, "needSendToken", true));
    }

    /**
     * Points ABVEnvironment at the AcmsServer, logs user01 in with the token "token", marks the
     * result LoggedIn and saves it under "test", so screens built afterwards find a logged-in
     * member.
     */
    private static MemberInfoDto login() throws Exception {
        ABVEnvironment.getInstance().acmsAddress = AcmsServer.start().baseUrl();
        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto dto = logic.serverLogin("test", "user01", "pass01", "token");
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        logic.saveMemberInfo(dto, "test");
        return dto;
    }

    /** FCM がメッセージを届ける */
    private static void receive(Map<String, String> data) {
        // A new service is built and created for each message.
        ABVFcmListenerService service = Robolectric.buildService(ABVFcmListenerService.class).create().get();
        // Map.of gives an immutable map, so the data is copied into a HashMap before it is wrapped
        // in a RemoteMessage.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(data)));
        idle();
    }

    /** サービスまたは画面が開いたプッシュメッセージのダイアログ画面を起動する */
    private ShowPushMessageDailogActivity startDialog() {
        // Drains the started-activity queue, discarding other activities, until the dialog
        // activity's intent or the end of the queue. At the end intent is null and the assertion
        // fails with "no push dialog".
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && !ShowPushMessageDailogActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // 他の画面の起動は読み捨てる
        }
        assertNotNull("no push dialog", intent);
        // Built from the queued intent so its extras reach the dialog activity; the idle that
        // follows lets the AlertDialog appear.
        ShowPushMessageDailogActivity activity = Robolectric.buildActivity(ShowPushMessageDailogActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
