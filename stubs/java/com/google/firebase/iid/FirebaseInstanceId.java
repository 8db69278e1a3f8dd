// Stand-in for Firebase Instance ID (firebase-iid): the push registration token the app sends at login.
// There is no push service here; one token is made per process and handed out like the real getToken().
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "standin-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token of this app instance. */
    public String getToken() {
        return token;
    }
}
