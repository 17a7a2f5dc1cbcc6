// Stand-in for the comScore analytics library, written for this app; not the library's own code.
package com.comscore;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the analytics. No analytics server can be reached here, so it only records and
 * logs whether it was started and whether the app is in the foreground.
 */
public class Analytics {

    private static final String TAG = "comScore";

    private static final Configuration configuration = new Configuration();
    private static boolean started;
    private static boolean foreground;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void start(Context context) {
        started = true;
        Log.i(TAG, "start");
    }

    public static synchronized void notifyEnterForeground() {
        foreground = true;
        Log.i(TAG, "enter foreground (started: " + started + ")");
    }

    public static synchronized void notifyExitForeground() {
        foreground = false;
        Log.i(TAG, "exit foreground (started: " + started + ")");
    }
}
