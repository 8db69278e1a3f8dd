// Stand-in for Firebase Instance ID (firebase-iid): the push registration token the app sends at login.
// There is no push service here; one token is made per process and handed out like the real getToken().
// refreshToken() stands for the push service issuing a new token: it tells the running FirebaseInstanceIdServices.
package com.google.firebase.iid;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token = "standin-" + UUID.randomUUID();

    final List<FirebaseInstanceIdService> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token of this app instance. */
    public String getToken() {
        // Never null here; Firebase's gives null before a token exists.
        return token;
    }

    /** Issues a new token and calls onTokenRefresh() on the running services. */
    public void refreshToken() {
        token = "standin-" + UUID.randomUUID();
        for (FirebaseInstanceIdService s : listeners) {
            s.onTokenRefresh();
        }
    }
}
