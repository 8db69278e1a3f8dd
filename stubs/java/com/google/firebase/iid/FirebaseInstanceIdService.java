// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: a plain Service told when the registration token
// changes. FirebaseInstanceId.refreshToken() makes a new token and calls onTokenRefresh() on the running services.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Refreshes reach only created services; Firebase starts one.
        FirebaseInstanceId.getInstance().listeners.add(this);
    }

    @Override
    public void onDestroy() {
        FirebaseInstanceId.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    /** Called after the token has changed; FirebaseInstanceId.getInstance().getToken() gives the new one. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
