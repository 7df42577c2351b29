// Stand-in for the Firebase SDK, which is not served: only what the app's fcm/ code uses.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service whose subclasses are told through onTokenRefresh() that the device token
 * changed. Nothing calls onTokenRefresh() here; whoever stands in for the push server does.
 */
public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token from FirebaseInstanceId.getInstance().getToken() is new or changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
