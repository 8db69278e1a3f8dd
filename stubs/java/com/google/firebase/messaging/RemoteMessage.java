// Stand-in for Firebase Cloud Messaging's RemoteMessage: the key/value data of one push message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /** The message's data payload (the service may add keys to it). */
    public Map<String, String> getData() {
        return data;
    }
}
