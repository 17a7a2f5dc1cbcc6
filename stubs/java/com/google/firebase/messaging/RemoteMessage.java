// Stand-in for Firebase Cloud Messaging's RemoteMessage, written for this app; not the library's own code.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message and its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Built by the delivering side from the message's data; the map is copied.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
