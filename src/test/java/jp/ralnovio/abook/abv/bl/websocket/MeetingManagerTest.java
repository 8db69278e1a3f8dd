package jp.ralnovio.abook.abv.bl.websocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.nw.PCNetworkAdapter;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import standin.meeting.MeetingServer;

import org.json.adf.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 会議室の作成・一覧・入室・ページ送りの中継・削除を会議サーバ（スタンドイン）に対して行う。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeetingManagerTest {

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, so meetings from other tests can appear
        // in any list.
        MeetingServer.start();
    }

    /**
     * ABVEnvironment is a singleton, so these settings outlive a single test. Every test calls
     * this first so it never depends on test order.
     */
    private static void useServer() {
        ABVEnvironment env = ABVEnvironment.getInstance();
        env.websocketServerHttpUrl = "http://127.0.0.1:" + MeetingServer.HTTP_PORT + "/v1";
        env.websocketServerWsUrl = "ws://127.0.0.1:" + MeetingServer.WS_PORT;
        env.networkAdapter = new PCNetworkAdapter();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds in total. The final assert then reports the
     * actual status if the expected one was never reached.
     */
    private static void waitFor(MeetingManager m, int status) throws InterruptedException {
        for (int i = 0; i < 100 && m.getStatus() != status; i++) {
            Thread.sleep(50);
        }
        assertEquals(status, m.getStatus());
    }

    @Test
    public void createEnterRelayAndDelete() throws Exception {
        useServer();
        MeetingManager owner = new MeetingManager();
        MeetingManager guest = new MeetingManager();
        String ownerKey = owner.getSessionKey("sid-owner", "test", true);
        String guestKey = guest.getSessionKey("sid-guest", "test", true);

        int meetingId = owner.createMeeting(ownerKey, "Room A", "abc");
        MeetingDto listed = null;
        // The list may hold other tests' meetings, so only the entry whose meetingId matches the
        // one just created is kept.
        for (MeetingDto dto : guest.getMeetingList(guestKey)) {
            if (dto.meetingId == meetingId) {
                listed = dto;
            }
        }
        assertNotNull(listed);
        assertEquals("Room A", listed.title);
        assertEquals(0, listed.type);
        assertEquals(ownerKey, listed.presenterskey);
        assertEquals(MeetingManager.MEETING_VERSION, listed.appversion);

        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // The observer is registered before joining so no relayed message is missed. The cast
        // makes the lambda target java.util.Observer.
        guest.addObserver((java.util.Observer) (o, data) -> received.add(data));
        // The owner joins with the last argument true and the guest with false. Both must reach
        // STATUS_STARTED before anything is sent.
        owner.join(meetingId, ownerKey, "abc", true);
        guest.join(meetingId, guestKey, "abc", false);
        waitFor(owner, MeetingManager.STATUS_STARTED);
        waitFor(guest, MeetingManager.STATUS_STARTED);
        assertTrue(owner.isSendable());
        assertTrue(guest.isSubscribed());
        // Both joined managers are counted, so the owner sees 2.
        assertEquals(2, owner.getParticipantCount());

        // Sends CMD_MOVEPAGE with contentId 10 and page 4. The guest must receive a JSONObject
        // carrying those same values.
        owner.sendWs(MeetingManager.CMD_MOVEPAGE, 10L, 4, null, null);
        JSONObject move = null;
        // Skips any other notification, for example a status change, until a CMD_MOVEPAGE object
        // arrives. Each poll waits up to 5 seconds, and the loop stops once nothing arrives in
        // that time.
        for (Object data; move == null && (data = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (data instanceof JSONObject && MeetingManager.CMD_MOVEPAGE.equals(((JSONObject) data).getString("cmd"))) {
                move = (JSONObject) data;
            }
        }
        assertNotNull(move);
        assertEquals(4, move.getInt(MeetingManager.PAGE_NUMBER));
        assertEquals(10L, move.getLong(MeetingManager.CONTENTID));

        // The no-argument form follows the owner's join. The later tests, where the owner never
        // joins, pass meetingId and key explicitly.
        owner.deleteMeeting();
        waitFor(guest, MeetingManager.STATUS_DELETED);
        List<MeetingDto> after = guest.getMeetingList(guestKey);
        for (MeetingDto dto : after) {
            assertFalse(dto.meetingId == meetingId);
        }
        owner.close();
        guest.close();
    }

    @Test
    public void wrongPasswordDoesNotEnter() throws Exception {
        useServer();
        MeetingManager owner = new MeetingManager();
        MeetingManager guest = new MeetingManager();
        String ownerKey = owner.getSessionKey("sid-owner2", "test", true);
        int meetingId = owner.createMeeting(ownerKey, "Room B", "abc");
        // The guest gives "xyz" while the meeting was created with "abc", so entry must be
        // refused.
        guest.join(meetingId, guest.getSessionKey("sid-guest2", "test", true), "xyz", false);
        waitFor(guest, MeetingManager.STATUS_ENDED);
        owner.deleteMeeting(meetingId, ownerKey);
    }

    @Test
    public void passwordWithAmpersandAndSpaceEnters() throws Exception {
        useServer();
        MeetingManager owner = new MeetingManager();
        MeetingManager guest = new MeetingManager();
        String ownerKey = owner.getSessionKey("sid-owner3", "test", true);
        // The password contains "&" and a space. The guest enters only if the exact same string
        // reaches the server on both create and join.
        int meetingId = owner.createMeeting(ownerKey, "Room C", "a&b c");
        guest.join(meetingId, guest.getSessionKey("sid-guest3", "test", true), "a&b c", false);
        waitFor(guest, MeetingManager.STATUS_STARTED);
        guest.close();
        owner.deleteMeeting(meetingId, ownerKey);
    }
}
