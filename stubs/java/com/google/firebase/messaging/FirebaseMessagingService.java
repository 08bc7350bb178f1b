// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): the service the host
// hands received push messages (onMessageReceived) and new registration tokens (onNewToken) to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
