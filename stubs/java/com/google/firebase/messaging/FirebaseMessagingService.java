// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service. There is no push service here;
// a data message is delivered by calling onMessageReceived(new RemoteMessage(data)) on the running service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each data message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
