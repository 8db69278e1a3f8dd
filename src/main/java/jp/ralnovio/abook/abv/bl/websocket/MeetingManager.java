/*
 * Lets one client take part in a shared meeting over a websocket server. Blocking HTTP calls
 * against the server's REST paths get a session key and create, list and delete meetings. The
 * websocket connection carries JSON commands in both directions. Outgoing commands are built by
 * sendWs, filtered by connection and ownership state, and deduplicated within one second. Incoming
 * text passes through onMessage and validate into a blocking queue, and a MessageHandlingThread
 * hands each entry to observers, while the open, close and error callbacks notify observers
 * directly on the calling thread. join must come before sending, and close tears the connection
 * down and resets joinedMeetingId, status, paused and isCollaboration, which both paths read and
 * write.
 */
package jp.ralnovio.abook.abv.bl.websocket;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.exception.HttpUnauthorizedException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.exception.ServerException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import jp.ralnovio.abook.abv.bl.observer.RemoteObserver;
import jp.ralnovio.adf.net.http.HttpParameterObject;
import jp.ralnovio.adf.net.http.HttpRequestSender;
import jp.ralnovio.adf.net.http.HttpResponse;
import jp.ralnovio.adf.util.StringUtil;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * Extends Observable, whose notifyObservers does nothing unless the changed flag is set, which is
 * why every notification below is wrapped in setChanged and clearChanged.
 */
public class MeetingManager extends Observable {
    private static final String TAG = "MeetingManager";

    /**
     * Same sentinel as the literal -1 that the field initializer, close and deleteMeeting use for
     * joinedMeetingId.
     */
    public static final int NO_MEETING_ID = -1;

    /**
     * join sets PEND, onOpen sets STARTED, onClose sets READY, ENDED or DELETED, and close sets
     * READY; isConnected is true only for STARTED.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_ENDED = 2;
    public static final int STATUS_PEND = 5;
    public static final int STATUS_DELETED = 9;

    public static final String BROWSER = "browser";
    //parent command
    public static final String CMD = "cmd";
    /**
     * Values of the cmd field; validate accepts an incoming message only when its cmd is listed in
     * CMD_ARRAY.
     */
    public static final String CMD_ZOOM = "zoom";
    public static final String CMD_CURSOR = "cursor";
    public static final String CMD_CURSORMODE = "cursorMode";
    public static final String CMD_ACTION = "action";
    public static final String CMD_LINKURLACTION = "linkUrlAction";
    public static final String CMD_IMAGEPREVIEWACTION = "imagePreViewAction";
    public static final String CMD_3DVIEWACTION = "3DViewAction";
    public static final String CMD_AUDIOACTION = "audioAction";
    public static final String CMD_MOVIEACTION = "movieAction";
    public static final String CMD_QUESTIONNAIREACTION = "questionnaireAction";
    public static final String CMD_MOVEPAGE = "movePage";
    public static final String CMD_TOBOOKSHELF = "toBookShelf";
    public static final String CMD_OPEN = "open";
    public static final String CMD_NOTICE = "notice";
    public static final String CMD_MEETINGINFO = "meetinginfo";
    public static final String CMD_PRESENTERREQUEST = "presenterRequest";
    public static final String CMD_APPROVALSTATUS = "approvalStatus";
    public static final String CMD_CLOSEPOPUP = "closePopup";
    public static final String CMD_OPENCALL = "openCall";
    public static final String CMD_CLOSECALL = "closeCall";
    public static final String CMD_MARKING = "marking";
    public static final String MARKING_ACTION = "action";
    public static final String MARKING_ACTION_START = "START";
    public static final String MARKING_ACTION_END = "END";
    public static final String MARKING_ACTION_DRAW = "DRAW";
    public static final String MARKING_ACTION_SAVE = "SAVE";
    public static final String MARKING_ACTION_CLEAR = "CLEAR";
    public static final String MARKING_ACTION_VISIBLE = "VISIBLE";
    public static final String MARKING_ACTION_INVISIBLE = "INVISIBLE";
    public static final String MARKING_SHARE = "share";
    public static final String MARKING_DRAW_ACTION = "drawAction";
    public static final String MARKING_DRAW_MODE = "mode";
    public static final String MARKING_DRAW_WIDTH = "width";
    public static final String MARKING_DRAW_RED = "red";
    public static final String MARKING_DRAW_GREEN = "green";
    public static final String MARKING_DRAW_BLUE = "blue";
    public static final String MARKING_DRAW_ALPHA = "alpha";
    public static final String ALPHA = "alpha";

    // json key for book
    public static final String CONTENTID = "contentId";
    /**
     * Page numbers are 1-based on the wire and 0-based inside the app: sendWs adds one and
     * validate subtracts one.
     */
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String OBJECTID = "objectId";
    // json key for cursorMode
    public static final String IS_CURSOR_MODE = "isCursorMode";
    // json key for cursor,zoom
    public static final String X = "x";
    public static final String Y = "y";
    public static final String SCALE = "scale";
    public static final String TYPE = "type";
    public static final String FILE_NAME = "fileName";
    public static final String IS_BIG_FONT_SIZE = "isBigFontSize";
    public static final String IS_FULL_SCREEN = "isFullScreen";
    public static final String IMAGE_INDEX = "imageIndex";
    public static final String TIME_STAMP = "timeStamp";
    public static final String PLAY_TIME = "playTime";
    // json key for presenterrequest
    public static final String IS_RIGHT = "isRight";
    public static final String LOGIN_ID = "loginId";
    // json key for approvalstatus
    public static final String APPROVED = "approved";

    /**
     * Sent with every createMeeting request inside CreateMeetingParam.
     */
    public static final String MEETING_VERSION = "1.5.2";

    // for json share
    public static final String URL = "url";
    public static final String ID = "id";
    public static final String START = "START";
    public static final String PAUSE = "PAUSE";

    /**
     * Holds -1 while no meeting is joined; getJoinedMeetingDto matches meetings against it.
     */
    private int joinedMeetingId = -1;
    private int status = 0;

    /**
     * Cached session key, reused by getSessionKey until a refresh is asked for, and compared with
     * the presenterskey of meetinginfo messages to detect ownership.
     */
    private String mSkey;
    /**
     * When false, sendWs lets only presenterRequest commands through.
     */
    private boolean isOwner;
    private boolean isCollaboration = false;

    /**
     * Copied into WebSocketImpl.DEBUG each time join runs.
     */
    private boolean debug = ABVEnvironment.getInstance().websocketDebug;

    private DefaultWebSocketClient webSocketClient;
    private Thread webSocketClientThread;

    private ArrayList<MeetingDto> meetingList;

    /**
     * lastSendMessage and lastSendTime together drive the one-second duplicate check in
     * sendWs(String).
     */
    private String lastSendMessage;
    /**
     * Raw text of the last content message that reached the pause check, kept even while paused so
     * applyLastMessage can replay it.
     */
    private String lastReceiveMessage;
    private long lastSendTime;
    /**
     * Time of the last replay; applyLastMessage allows at most one replay per 10 seconds.
     */
    private long lastAppliedTime;
    private boolean paused;
    private String joinedMeetingPassword;

    /**
     * Runs HTTP requests off the caller's thread so httpSend can bound its wait at 5 seconds.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Unbounded queue shared between the websocket callback thread and the handling thread; it
     * outlives close, so entries still queued are delivered by the next handling thread.
     */
    private BlockingQueue<Object> messageQueue = new LinkedBlockingQueue<Object>();
    /**
     * Created here but started only in onOpen; close terminates it and sets it to null, and onOpen
     * builds a replacement on the same queue.
     */
    private MessageHandlingThread messageHandlingThread = new MessageHandlingThread(messageQueue);

    private static MeetingManager meetingManager;

    /**
     * Whitelist checked by validate through StringUtil.contains; it holds every CMD_ constant, so
     * a new command must be added here or incoming messages with it are dropped.
     */
    private static String[] CMD_ARRAY = {
            CMD_NOTICE,
            CMD_MEETINGINFO,
            CMD_OPEN,
            CMD_MOVEPAGE,
            CMD_TOBOOKSHELF,
            CMD_ACTION,
            CMD_LINKURLACTION,
            CMD_IMAGEPREVIEWACTION,
            CMD_3DVIEWACTION,
            CMD_MOVIEACTION,
            CMD_AUDIOACTION,
            CMD_QUESTIONNAIREACTION,
            CMD_CLOSEPOPUP,
            CMD_CURSORMODE,
            CMD_CURSOR,
            CMD_APPROVALSTATUS,
            CMD_PRESENTERREQUEST,
            CMD_ZOOM,
            CMD_MARKING,
            CMD_OPENCALL,
            CMD_CLOSECALL,
    };

    /**
     * Package-private, so code outside the package obtains the instance through getInstance.
     */
    MeetingManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still end up sharing one instance.
     */
    public static synchronized MeetingManager getInstance() {
        if (meetingManager == null) {
            meetingManager = new MeetingManager();
        }

        return meetingManager;

    }

    /**
     * Takes the sid and URL path from the member data cached in ABVDataCache.
     */
    public String getSessionKey(boolean refresh) throws Exception {
        return getSessionKey(ABVDataCache.getInstance().getMemberInfo().sid,
                ABVDataCache.getInstance().getUrlPath(), refresh);
    }

    /**
     * Returns the cached key unless refresh is true or nothing is cached yet; otherwise it sends a
     * GET to /auth/basic and stores the skey field of the reply. Exceptions from httpSend or from
     * JSON parsing propagate, and mSkey is only replaced once a key has been read.
     */
    public String getSessionKey(String sid, String urlpath, boolean refresh) throws Exception {
        if (!refresh && mSkey != null) {
            return mSkey;
        }

        String url = ABVEnvironment.getInstance().websocketServerHttpUrl + "/auth/basic?sid=" + sid + "&urlpath=" + urlpath;

        String response = httpSend(url, null, "GET");

        JSONObject json = new JSONObject(response);

        mSkey = json.getString("skey");
        return mSkey;
    }

    /**
     * Only creates the meeting and returns the meetingid from the reply; joining it is a separate
     * call to join.
     */
    public int createMeeting(String skey, String title, String adminpassword) throws Exception {
        CreateMeetingParam param = new CreateMeetingParam(skey, title, adminpassword, MEETING_VERSION);

        String url = ABVEnvironment.getInstance().websocketServerHttpUrl + "/meetings";

        String response = httpSend(url, param, "POST");

        JSONObject json = new JSONObject(response);

        return json.getInt("meetingid");
    }

    /**
     * Sends a GET for the meeting list and builds a MeetingDto per array entry, decoding the title
     * as UTF-8 URL text. refreshSkeyIfInvalid also uses this call to test whether a key is still
     * accepted.
     */
    public List<MeetingDto> getMeetingList(String skey) throws Exception {
        String url = ABVEnvironment.getInstance().websocketServerHttpUrl + "/meetings?skey=" + skey;

        String response = httpSend(url, null, "GET");

        Logger.v(TAG, "meetings: %s", response);

        JSONObject json = new JSONObject(response);
        JSONArray array = JsonUtil.getJSONArray(json, "meetings");

        // A fresh list is assigned before parsing, so an exception partway through the loop leaves
        // meetingList holding only the entries parsed so far.
        meetingList = new ArrayList<MeetingDto>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject meeting = array.getJSONObject(i);

            MeetingDto dto = new MeetingDto();

            dto.meetingId = meeting.getInt("meetingid");
            dto.type = meeting.getInt("type");
            dto.title = URLDecoder.decode(meeting.getString("title"), "UTF-8");
            dto.ownerLoginId = meeting.getString("owner_logind_id");
            dto.ownerName = meeting.getString("owner_name");
            dto.createdate = meeting.getString("createdate");
            dto.attendees = meeting.getInt("attendees");
            dto.presenterskey = meeting.getString("presenterskey");
            dto.appversion = JsonUtil.getString(meeting, "appversion");

            meetingList.add(dto);
        }

        return meetingList;
    }

    /**
     * Sends a DELETE for the meeting; if it is the joined one, the joined id is cleared and status
     * becomes DELETED, but the websocket is not closed here.
     */
    public void deleteMeeting(int meetingId, String skey) throws Exception {
        String url = ABVEnvironment.getInstance().websocketServerHttpUrl + "/meetings/" + meetingId + "?skey=" + skey;

        String response = httpSend(url, null, "DELETE");

        Logger.v(TAG, "deleteMeeting: %s", response);

        if (meetingId == this.joinedMeetingId) {
            this.joinedMeetingId = -1;
            this.status = STATUS_DELETED;
        }
    }

    /**
     * Uses the joined id and cached key; when nothing is joined, the request targets meeting -1.
     */
    public void deleteMeeting() throws Exception {
        deleteMeeting(joinedMeetingId, mSkey);
    }

    public String refreshSkeyIfInvalid() throws Exception {
        return refreshSkeyIfInvalid(mSkey);
    }

    /**
     * Probes the key by listing meetings. A 401 surfaces as HttpUnauthorizedException and leads to
     * a new key from getSessionKey(true), which reads its sid and path from ABVDataCache; every
     * other exception propagates.
     */
    public String refreshSkeyIfInvalid(String skey) throws Exception {
        try {
            getMeetingList(skey);
            return skey;
        } catch (HttpUnauthorizedException e) {
            Logger.w(TAG, "skey is invalid. Trying to get a new session key.");
        }

        return getSessionKey(true);
    }


    /**
     * Returns early when the same meeting is still pending, so repeated calls during a handshake
     * do not open a second connection; a STARTED connection to the same meeting is not skipped and
     * gets reconnected.
     */
    public synchronized void join(int meetingid, String skey, String password, boolean isOwner) {
        if (joinedMeetingId == meetingid && status == STATUS_PEND) {
            return;
        }
        this.isOwner = isOwner;
        this.joinedMeetingPassword = password;
        Draft_17 draft = new Draft_17();
        // The password parameter is appended only when a password is given, and it is encoded
        // twice over by encodeQueryValue.
        String serverUri = ABVEnvironment.getInstance().websocketServerWsUrl + "/meetings/" + meetingid + "/join?skey="
                + skey
                + (password == null ? "" : "&password=" + encodeQueryValue(password));
        URI uri = URI.create(serverUri);

        WebSocketImpl.DEBUG = debug;

        try {
            // close resets joinedMeetingId and status, so the new values must be assigned after
            // it, never before.
            close();

            status = STATUS_PEND;
            joinedMeetingId = meetingid;
            mSkey = skey;
            // The client gets this manager as its callback target. If construction throws, the
            // security exceptions are wrapped in ABVRuntimeException while status stays PEND for
            // the new meeting id.
            webSocketClient = new DefaultWebSocketClient(uri, draft, this);
            webSocketClientThread = new Thread(webSocketClient);
            webSocketClientThread.start();

            Logger.d(TAG, "webSocketClientThread id=(%s)", webSocketClientThread.getId());

        } catch (KeyManagementException e) {
            throw new ABVRuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ABVRuntimeException(e);
        }
    }

    /**
     * Closes the socket, interrupts its thread, resets the join state and stops the message
     * thread. isOwner, mSkey and the stored password keep their values.
     */
    public void close() {
        if (webSocketClient != null) {
            webSocketClient.close();
        }

        if (webSocketClientThread != null) {
            webSocketClientThread.interrupt();
        }

        this.joinedMeetingId = -1;
        this.status = STATUS_READY;
        this.paused = false;
        this.isCollaboration = false;

        if (messageHandlingThread != null) {
            messageHandlingThread.terminate();
            messageHandlingThread = null;
        }
    }

    //close the connection when collected
    @Override
    protected void finalize() throws Throwable {
        // Closes the connection when the instance is garbage collected.
        super.finalize();
        close();
    }

    //send message through websocket server
    public void sendWs(String cmd, Long contentId, Integer pageNumber, Long objectId, JSONObject params) {
        // Drops the command, with only a log entry, unless the status is STARTED and either this
        // client is the owner or the command is presenterRequest. It then builds the JSON from
        // cmd, the optional ids, a 1-based page and the params entries, and hands it to
        // sendWs(String).
        if (!isConnected()) {
            Logger.e(TAG, "Not started. Ignore message. status=" + status + " cmd=" + cmd);
            return;
        }

        if (!isOwner && !cmd.equals(CMD_PRESENTERREQUEST)) {
            Logger.e(TAG, "Not owner. Ignore message. isOwner= false cmd=" + cmd);
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put(CMD, cmd);

            if (contentId != null) {
                json.put(CONTENTID, contentId);
            }

            if (pageNumber != null) {
                // Example: page index 4 is sent as pageNumber 5, and validate turns 5 back into 4
                // on the receiving side.
                json.put(PAGE_NUMBER, pageNumber + 1);
            }

            if (objectId != null) {
                json.put(OBJECTID, objectId);
            }

            if (params != null) {
                // Entries from params are copied last, so a params key such as contentId or cmd
                // replaces the value set above.
                Iterator<String> iterator = params.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    json.put(key, params.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "sendWs json error.", e);
            return;
        }

        sendWs(json.toString());
    }

    //send message through websocket server
    public synchronized void sendWs(String message) {
        // Skips the connection and owner checks of the other overload. Identical text is dropped
        // when it comes within 1000 ms of the last message actually sent: a cursor message sent at
        // t=0 and again at t=600 is sent once, and again at t=1200 it is sent.
        long now = System.currentTimeMillis();

        // skip the same message sent again within a second
        if (message.equals(lastSendMessage) && (now - this.lastSendTime) < 1000) {
            return;
        }

        lastSendMessage = message;
        lastSendTime = now;

        Logger.v(TAG, "Send message. %s", message);


        webSocketClient.send(message);
    }

    /**
     * Example: "a b%" becomes "a+b%25" from URLEncoder, then "a%20b%25", then "a%2520b%2525". The
     * plus is replaced before the percent signs are doubled, so that its %20 gets doubled too.
     */
    private static String encodeQueryValue(String value) {
        try {
            // The socket library sends the decoded query (URI.getQuery), so each escape is escaped once more.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%", "%25");
        } catch (UnsupportedEncodingException e) {
            throw new ABVRuntimeException(e);
        }
    }

    //process of using api by http
    private String httpSend(final String url, final HttpParameterObject param, final String method) throws NetworkDisconnectedException, InterruptedException, ExecutionException, TimeoutException, HttpUnauthorizedException, ServerException {
        // Fails fast when the network adapter reports no connection, then waits at most 5 seconds
        // for the request running on the executor, throwing TimeoutException past that; Future.get
        // does not cancel the task. A request that throws or uses an unknown method yields null,
        // reported as NetworkDisconnectedException. A 401 becomes HttpUnauthorizedException, other
        // non-200 codes become ServerException, and only a 200 returns the body.
        Logger.d(TAG, "call api : ");

        if (!ABVEnvironment.getInstance().networkAdapter.isNetworkConnected()) {
            Logger.w(TAG, "network is disconnected.");
            throw new NetworkDisconnectedException();
        }

        Callable<HttpResponse> task = new Callable<HttpResponse>() {
            public HttpResponse call() {
                try {
                    if (method.equals("GET")) {
                        return HttpRequestSender.get(url, null);
                    } else if (method.equals("POST")) {
                        return HttpRequestSender.post(url, param);
                    } else if (method.equals("DELETE")) {
                        return HttpRequestSender.delete(url);
                    }

                    return null;
                } catch (Exception e) {
                    Logger.e(TAG, "httpSend error. url=" + url, e);
                }

                return null;
            }
        };

        Future<HttpResponse> future = executor.submit(task);
        HttpResponse response = future.get(5000, TimeUnit.MILLISECONDS);

        if (response == null) {
            throw new NetworkDisconnectedException("httpSend failed. url=" + url);
        }

        if (response.httpResponseCode != 200) {
            Logger.e(TAG, "Nework error. url=" + url + " code=" + response.httpResponseCode
                    + " message=" + response.httpResponseMessage + " body=" + response.httpResponseBody);

            if (response.httpResponseCode == 401) {
                throw new HttpUnauthorizedException();
            }

            throw new ServerException("Nework error. " + response.httpResponseCode);
        }

        if (Logger.isDebugEnabled()) {
            Logger.v(TAG, "Response. url=%s code=%s message=%s body=%s",
                    url, response.httpResponseCode, response.httpResponseMessage, response.httpResponseBody);
        }

        return response.httpResponseBody;
    }

    //-----------------------------------------------------------------------------------------
    // observer pattern
    //-----------------------------------------------------------------------------------------

    public void onOpen(ServerHandshake handshakedata) {
        // Marks the connection as started and makes sure a message thread exists and is running,
        // since close may have set it to null. IllegalThreadStateException is swallowed because a
        // Thread can be started only once. Observers get "onOpen:" plus the HTTP status straight
        // away on this thread, without going through the queue.
        Logger.i(TAG, "onOpen:"+handshakedata.getHttpStatus());

        setStatus(STATUS_STARTED);

        if (messageHandlingThread == null) {
            messageHandlingThread = new MessageHandlingThread(messageQueue);
        }

        if (!messageHandlingThread.isAlive() || messageHandlingThread.getState() == Thread.State.NEW) {
            try {
                messageHandlingThread.start();
            } catch (IllegalThreadStateException e) {
                // Thread is already started.
            }
        }

        setChanged();
        super.notifyObservers("onOpen:"+handshakedata.getHttpStatus());
        clearChanged();
    }

    /**
     * Validated messages are queued rather than delivered here, so observers receive them in order
     * on the message thread; adding to the unbounded queue never blocks. applyLastMessage also
     * replays through this method.
     */
    public void onMessage(String message) {
        JSONObject json = validate(message);
        if(json == null) {
            return;
        }
        messageQueue.add(json);
    }

    /**
     * Narrows registration to RemoteObserver while still using Observable's observer list.
     */
    public void addObserver(RemoteObserver observer) {
        super.addObserver(observer);
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        try {
            super.notifyObservers(data);
        } catch (Exception e) {
            Logger.e(TAG, "[onMessage] notifyObservers error.", e);
        }

        clearChanged();
    }

    /**
     * Returns null to drop a message. openCall and closeCall pass unchanged, notice is only
     * logged, and meetinginfo can grant ownership; neither openCall, closeCall nor meetinginfo is
     * subject to the pause check or the page shift. Every other command is recorded for replay,
     * dropped while paused, checked for required fields, and has its page number made 0-based.
     */
    private JSONObject validate(String message) {
        try {
            JSONObject json = new JSONObject(message);

            String cmd = json.getString(CMD);
            if (cmd == null || !StringUtil.contains(cmd, CMD_ARRAY)) {
                Logger.w(TAG, "[onMessage] Invalid cmd. " + message);
                return null;
            }

            if (cmd.equals(CMD_OPENCALL) || cmd.equals(CMD_CLOSECALL)) {
                Logger.d(TAG, "json:" + json.toString());
                return json;
            } else if (cmd.equals(CMD_NOTICE)) {
                Logger.i(TAG, "[onMessage] Notice: " + message);
                return null;
            } else if (cmd.equals(CMD_MEETINGINFO)) {
                Logger.d(TAG, "[onMessage] Meeting info: %s", message);

                // The info field holds JSON encoded as a string, so it is parsed a second time.
                String info = JsonUtil.getString(json, "info");

                if (info != null) {
                    JSONObject object = new JSONObject(info);

                    String presenterskey = JsonUtil.getString(object, "presenterskey");

                    // Ownership is only ever switched on here, when the presenter key matches the
                    // cached session key; this method never clears it.
                    if (presenterskey != null) {
                        if (presenterskey.equals(mSkey)) {
                            Logger.i(TAG, "You are an owner.");
                            isOwner = true;
                        }
                    }
                }
                return json;
            }
            // Stored raw, before the pause check and before the page shift, so each replay through
            // onMessage applies the shift exactly once.
            this.lastReceiveMessage = message;

            if (isPaused()) {
                Logger.v(TAG, "[onMessage] Status Paused. Message ignored.: %s", message);
                return null;
            }

            // toBookShelf, approvalStatus and presenterRequest need neither a content id nor a
            // page number.
            if (!cmd.equals(CMD_TOBOOKSHELF)
                    && !cmd.equals(CMD_APPROVALSTATUS)
                    && !cmd.equals(CMD_PRESENTERREQUEST)) {
                // A content id of -1 counts as absent.
                if (!json.has(CONTENTID) || JsonUtil.getInt(json, CONTENTID) == -1) {
                    Logger.w(TAG, "[onMessage] valid contentid is required. " + message);
                    return null;
                }

                // open may omit the page number; every other content command must carry one.
                if (!cmd.equals(CMD_OPEN) && !json.has(PAGE_NUMBER)) {
                    Logger.w(TAG, "[onMessage] pageNumber is required. " + message);
                    return null;
                }
            }

            // present page start 0.
            if (json.has(PAGE_NUMBER)) {
                // Example: a received pageNumber of 3 becomes 2; exempt commands that carry a page
                // number are shifted as well.
                json.put(PAGE_NUMBER, json.getInt(PAGE_NUMBER) - 1);
            }
            return json;
        } catch (JSONException e) {
            Logger.e(TAG, "[onMessage] json error. message ignored.", e);
            return null;
        }
    }

    /**
     * Replays the last stored content message at most once per 10 seconds. Because lastAppliedTime
     * starts at 0, the first replay always runs when a message exists. The time is updated before
     * onMessage runs, so a replay that is dropped because of pausing still uses up the window.
     */
    public void applyLastMessage() {
        Logger.v(TAG, "applyLastMessage msg=%s, lastAppliedTime=%s", lastReceiveMessage, new Date(lastAppliedTime));

        if (lastReceiveMessage != null && System.currentTimeMillis() - lastAppliedTime > 10000) {
            lastAppliedTime = System.currentTimeMillis();
            onMessage(lastReceiveMessage);
        }
    }

    /**
     * Code -1 leads to READY, 1000 to DELETED, and any other code to ENDED. Observers receive the
     * code and the previous status, for example "onClose:1000;1" when a started meeting closes
     * normally. joinedMeetingId is left unchanged.
     */
    public void onClose(int code, String reason, boolean remote) {
        Logger.i(TAG, "onClose:"+code);
        int oldStatus = status;

        if (code == -1) {
            // Critical error occured in client.
            setStatus(STATUS_READY);
        } else {
            // Meeting ended.
            if (code == 1000) {
                setStatus(STATUS_DELETED);
            } else {
                setStatus(STATUS_ENDED);
            }
        }

        setChanged();
        super.notifyObservers("onClose:"+code+";"+oldStatus);
        clearChanged();
    }

    /**
     * Passes the exception object itself to observers on the calling thread.
     */
    public void onError(Exception ex) {
        setChanged();
        super.notifyObservers(ex);
        clearChanged();
    }

    /**
     * isSendable and isSubscribed split a started connection by role: owners send, and everyone
     * else receives.
     */
    public boolean isSendable() {
        return isOwner && isConnected();
    }

    public boolean isSubscribed() {
        return !isOwner && isConnected();
    }

    public boolean isConnected() {
        return status == STATUS_STARTED;
    }

    public boolean isEntered(List<MeetingDto> list) {
        return getJoinedMeetingDto(list) != null;
    }

    /**
     * Linear scan for the joined id; with no meeting joined, it matches only an entry whose id is
     * -1.
     */
    public MeetingDto getJoinedMeetingDto(List<MeetingDto> meetings) {
        if (meetings == null || meetings.isEmpty()) {
            return null;
        }

        for (MeetingDto meeting : meetings) {
            if (getJoinedMeetingId() == meeting.meetingId) {
                return meeting;
            }
        }

        return null;
    }

    /**
     * Fetches the list over HTTP with the cached key on every call, replacing meetingList, and
     * returns null on any failure.
     */
    public MeetingDto getJoinedMeetingDto() {
        List<MeetingDto> meetings;

        try {
            meetings = getMeetingList(mSkey);
        } catch (Exception e) {
            Logger.e(TAG, "getJoinedMeetingDto failed.", e);
            return null;
        }

        if (meetings == null || meetings.isEmpty()) {
            return null;
        }

        for (MeetingDto meeting : meetings) {
            if (getJoinedMeetingId() == meeting.meetingId) {
                return meeting;
            }
        }

        return null;
    }

    /**
     * Returns 0 when the fetch fails or the joined meeting is not listed; the call can block for
     * up to the 5-second HTTP timeout.
     */
    public int getParticipantCount() {
        MeetingDto meetingDto = getJoinedMeetingDto();

        if (meetingDto == null) {
            return 0;
        }

        return meetingDto.attendees;
    }

    /**
     * Changes the status without notifying observers.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getJoinedMeetingId() {
        return joinedMeetingId;
    }

    public void setJoinedMeetingId(int joinedMeetingId) {
        this.joinedMeetingId = joinedMeetingId;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public int getStatus() {
        return status;
    }

    public String getSkey() {
        return mSkey;
    }

    public void setSkey(String skey) {
        this.mSkey = skey;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Resuming calls applyLastMessage so the view can catch up on the last command received while
     * paused, within the 10-second throttle.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;

        if (!paused) {
            applyLastMessage();
        }
    }

    public void setCollaboration(boolean collaboration) {
        isCollaboration = collaboration;
    }

    public boolean isCollaboration() {
        return isCollaboration;
    }

    public String getJoinedMeetingPassword() {
        return joinedMeetingPassword;
    }

    /**
     * Single consumer of the message queue: it takes entries in arrival order and passes each to
     * the overridden notifyObservers.
     */
    class MessageHandlingThread extends Thread {
        private BlockingQueue<Object> queue;

        /**
         * Cleared only by terminate and checked before each blocking take.
         */
        private boolean keepRunning = true;

        MessageHandlingThread(BlockingQueue<Object> queue) {
            super("MessageHandlingThread");

            this.queue = queue;
        }

        /**
         * The flag is cleared before interrupting, so the InterruptedException handler in run sees
         * false and leaves the loop instead of logging and waiting again.
         */
        public void terminate() {
            this.keepRunning = false;
            this.interrupt();
        }

        @Override
        public void run() {
            // An interrupt while keepRunning is still true is logged and the loop carries on; only
            // terminate ends it.
            while (keepRunning) {
                try {
                    Object data = queue.take();

                    MeetingManager.this.notifyObservers(data);
                } catch (InterruptedException e) {
                    if (keepRunning) {
                        Logger.e(TAG, "[MessageHandlingThread] run()", e);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "[MessageHandlingThread] run()", e);
                }
            }
        }
    }
}
