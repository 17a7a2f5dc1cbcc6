// Stand-in for Firebase Cloud Messaging's FirebaseInstanceId, written for this app; not the library's own code.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out the push token of this app instance. The token is made on the device once per
 * process and stays the same while the app runs.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Blocking call, meant to run off the main thread. Returns the same token for every sender
     * and scope.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
