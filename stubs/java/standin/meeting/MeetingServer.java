// Stand-in for the meeting server (remote support / collaboration): HTTP on 127.0.0.1:18081 for the session key and the
// meeting list (auth, list, create, delete, as MeetingManager calls them) and a WebSocket on 127.0.0.1:18082 that
// relays meeting frames between the participants of one meeting. Meetings live in memory only. The user a session key
// belongs to (login id and name, shown as a meeting's owner) is asked of the content server stand-in for the sid.
package standin.meeting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import standin.acms.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class MeetingServer {
    public static final int HTTP_PORT = 18081;
    public static final int WS_PORT = 18082;
    public static final String APP_VERSION = "1.5.2";

    private static MeetingServer instance;

    /** skey -> sid it was issued for */
    private final Map<String, String> sessions = new HashMap<>();
    /** skey -> {login id, name} of the user whose sid it was issued for (empty when the content server does not know the sid) */
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer http;
    private Relay relay;

    static final class Meeting {
        int id;
        String title;
        String password;
        String ownerSkey;
        String appversion;
        String createdate;
        final List<WebSocket> participants = new ArrayList<>();
    }

    /** Starts both servers once; later calls return the running instance. */
    public static synchronized MeetingServer start() {
        if (instance == null) {
            MeetingServer s = new MeetingServer();
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
                s.http.createContext("/", s::handle);
                s.http.start();
                s.relay = s.new Relay(new InetSocketAddress("127.0.0.1", WS_PORT));
                s.relay.start();
            } catch (IOException e) {
                throw new IllegalStateException("meeting server cannot start", e);
            }
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("meeting server: http://127.0.0.1:" + HTTP_PORT + " ws://127.0.0.1:" + WS_PORT);
        Thread.currentThread().join();
    }

    /** Number of meetings now open (for tests). */
    public synchronized int meetingCount() {
        return meetings.size();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        int at = Math.max(path.indexOf("/auth/"), path.indexOf("/meetings"));
        path = at < 0 ? path : path.substring(at);
        int code = 200;
        String body;
        String[] user = path.equals("/auth/basic") && q.get("sid") != null ? user(q.get("sid"), q.get("urlpath")) : null;
        synchronized (this) {
            if (path.equals("/auth/basic") && q.get("sid") != null && !q.get("sid").isEmpty()) {
                String skey = "skey" + (sessions.size() + 1) + "-" + Long.toHexString(System.nanoTime());
                sessions.put(skey, q.get("sid"));
                users.put(skey, user);
                body = "{\"skey\":\"" + skey + "\"}";
            } else if (path.startsWith("/meetings") && !sessions.containsKey(q.get("skey"))) {
                code = 401;
                body = "{\"error\":\"invalid skey\"}";
            } else if (path.equals("/meetings") && "POST".equals(ex.getRequestMethod())) {
                Meeting m = new Meeting();
                m.id = nextId++;
                m.title = q.get("title") == null ? "" : q.get("title");
                m.password = q.get("password") == null || q.get("password").isEmpty() ? null : q.get("password");
                m.ownerSkey = q.get("skey");
                m.appversion = q.get("appversion");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                m.createdate = f.format(new Date());
                meetings.put(m.id, m);
                body = "{\"meetingid\":" + m.id + "}";
            } else if (path.equals("/meetings")) {
                StringBuilder sb = new StringBuilder("{\"meetings\":[");
                for (Meeting m : meetings.values()) {
                    if (sb.charAt(sb.length() - 1) != '[') {
                        sb.append(',');
                    }
                    String[] owner = users.get(m.ownerSkey);
                    sb.append("{\"meetingid\":").append(m.id)
                            .append(",\"type\":").append(m.password == null ? 2 : 0)
                            .append(",\"title\":\"").append(enc(m.title))
                            .append("\",\"owner_logind_id\":\"").append(esc(owner[0]))
                            .append("\",\"owner_name\":\"").append(esc(owner[1]))
                            .append("\",\"createdate\":\"").append(m.createdate)
                            .append("\",\"attendees\":").append(m.participants.size())
                            .append(",\"presenterskey\":\"").append(m.ownerSkey).append('"');
                    if (m.appversion != null) {
                        sb.append(",\"appversion\":\"").append(esc(m.appversion)).append('"');
                    }
                    sb.append('}');
                }
                body = sb.append("]}").toString();
            } else if (path.matches("/meetings/\\d+") && "DELETE".equals(ex.getRequestMethod())) {
                Meeting m = meetings.remove(Integer.parseInt(path.substring("/meetings/".length())));
                if (m == null) {
                    code = 404;
                    body = "{\"error\":\"no meeting\"}";
                } else {
                    for (WebSocket ws : new ArrayList<>(m.participants)) {
                        ws.close(1000, "deleted");
                    }
                    body = "{\"result\":true}";
                }
            } else {
                code = 404;
                body = "{\"error\":\"not found\"}";
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------------------------------ WebSocket

    final class Relay extends WebSocketServer {
        private final Map<WebSocket, Meeting> joined = new HashMap<>();

        Relay(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String d = handshake.getResourceDescriptor();
            int qi = d.indexOf('?');
            Map<String, String> q = params(qi < 0 ? null : d.substring(qi + 1));
            String path = qi < 0 ? d : d.substring(0, qi);
            int at = path.indexOf("/meetings/");
            String info;
            synchronized (MeetingServer.this) {
                Meeting m = null;
                if (at >= 0 && path.endsWith("/join")) {
                    String id = path.substring(at + "/meetings/".length(), path.length() - "/join".length());
                    m = id.matches("\\d+") ? meetings.get(Integer.parseInt(id)) : null;
                }
                if (m == null || !sessions.containsKey(q.get("skey"))) {
                    conn.close(4004, "no meeting");
                    return;
                }
                if (m.password != null && !m.password.equals(q.get("password"))) {
                    conn.close(4003, "wrong password");
                    return;
                }
                m.participants.add(conn);
                joined.put(conn, m);
                info = "{\"presenterskey\":\"" + m.ownerSkey + "\",\"meetingid\":" + m.id + ",\"attendees\":" + m.participants.size() + "}";
            }
            conn.send("{\"cmd\":\"meetinginfo\",\"info\":\"" + esc(info) + "\"}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            List<WebSocket> to;
            synchronized (MeetingServer.this) {
                Meeting m = joined.get(conn);
                if (m == null) {
                    return;
                }
                to = new ArrayList<>(m.participants);
            }
            for (WebSocket ws : to) {
                if (ws != conn && ws.isOpen()) {
                    ws.send(message);
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (MeetingServer.this) {
                Meeting m = joined.remove(conn);
                if (m != null) {
                    m.participants.remove(conn);
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                onClose(conn, -1, String.valueOf(ex), false);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The login id and name of the user of a sid, from the content server stand-in's user method (cmd 9); empty if it does not answer. */
    static String[] user(String sid, String urlPath) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                    + Integer.getInteger(standin.acms.AcmsServer.PORT_PROPERTY, standin.acms.AcmsServer.DEFAULT_PORT) + "/"
                    + enc(urlPath == null ? "" : urlPath) + "/api/user?cmd=9&sid=" + enc(sid)).openConnection();
            if (c.getResponseCode() == 200) {
                Map<?, ?> member = (Map<?, ?>) ((Map<?, ?>) Json.parse(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8))).get("body");
                return new String[] { String.valueOf(member.get("loginId")), String.valueOf(member.get("memberName")) };
            }
        } catch (IOException e) {
            // no content server: the user stays unknown
        }
        return new String[] { "", "" };
    }

    /** Form or query text; separators '&' and a stray second '?' both split pairs. */
    static Map<String, String> params(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null) {
            return m;
        }
        for (String pair : text.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
