// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service. There is no push service here;
// a data message is delivered by calling onMessageReceived(new RemoteMessage(data)) on the running service.
// send(token, data) and receive(token) stand for the push service: a server hands a data message to send for the
// device with that registration token, and that device's system takes its messages with receive and delivers each
// to the app's MESSAGING_EVENT service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    private static final Map<String, List<Map<String, String>>> WAITING = new HashMap<>();

    /** The push service: keeps a data message for the device with this registration token. */
    public static synchronized void send(String token, Map<String, String> data) {
        WAITING.computeIfAbsent(token, t -> new ArrayList<>()).add(new HashMap<>(data));
    }

    /** The push service: the messages waiting for this registration token, each handed out once. */
    public static synchronized List<Map<String, String>> receive(String token) {
        List<Map<String, String>> messages = WAITING.remove(token);
        return messages == null ? new ArrayList<>() : messages;
    }

    /** Called for each data message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
