// Stand-in for Google Tag Manager's DataLayer, written for this app; not the library's own code.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events pushed by the app. Nothing is sent anywhere; each push is logged.
 */
public class DataLayer {

    private static final String TAG = "DataLayer";

    private final List<Map<String, Object>> pushed = new ArrayList<>();

    DataLayer() {
    }

    public void push(Map<String, Object> update) {
        synchronized (pushed) {
            pushed.add(update);
        }
        Log.i(TAG, "push " + update);
    }

    /**
     * Builds a map from alternating keys and values, e.g. mapOf("event", "openScreen").
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
