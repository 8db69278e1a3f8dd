/*
 * Connects to a WebSocket server and passes each lifecycle event (open, message, error, close) to
 * one MeetingManager, logging it first. For URIs whose scheme starts with "wss" the constructor
 * installs a TLS socket factory. The manager passed in receives every callback.
 */
package jp.ralnovio.abook.abv.bl.websocket;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class DefaultWebSocketClient extends WebSocketClient {

    private static final String TAG = "DefaultWebSocketClient";

    public static List<String> log = new ArrayList<String>();

    private MeetingManager meetingManager;

    public DefaultWebSocketClient(URI serverUrl, Draft draft, MeetingManager meetingManager) throws NoSuchAlgorithmException, KeyManagementException {
        super(serverUrl, draft);
        this.meetingManager = meetingManager;
        if(serverUrl.getScheme().startsWith("wss")) {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate
            sslcontext.init(null, null, null);
            // Done in the constructor so the TLS factory is in place before any connection is
            // opened.
            setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslcontext));
        }
    }

    //=== START WebSocketClient ===

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Callbacks run on the library's own threads, so the thread id is logged to show which one
        // delivered each event.
        Logger.d(TAG, "[onClose]: (%s) code=%s reason=%s remote:%s", Thread.currentThread().getId(), code, reason, remote);
        meetingManager.onClose( code, reason, remote );
    }

    @Override
    public void onError(Exception ex) {
        // The exception is logged and still passed on, so the manager decides how to recover.
        Logger.e(TAG, "[onError]", ex);
        meetingManager.onError( ex );
    }

    @Override
    public void onMessage(String message) {
        Logger.d(TAG, "[onMessage]: (%s) %s", Thread.currentThread().getId(), message);
        meetingManager.onMessage( message );
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Logger.d(TAG, "[onOpen]: (%s) %s", Thread.currentThread().getId(), handshakedata.getHttpStatusMessage());
        // The handshake is passed on after logging its HTTP status message.
        meetingManager.onOpen( handshakedata );
    }

    //=== END WebSocketClient ===

}
