// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, written for this app; not the library's own code.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service that receives push messages and new tokens; subclasses override what they need.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called for each message delivered to the app. Does nothing here.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the push token changes. Does nothing here.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
