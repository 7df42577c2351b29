// Stand-in for the Firebase SDK, which is not served: only what the app's fcm/ code uses.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service whose subclasses receive push messages through onMessageReceived(). Nothing
 * delivers messages here; whoever stands in for the push server builds a RemoteMessage and calls
 * it.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
