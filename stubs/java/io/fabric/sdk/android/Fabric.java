// Stand-in for the Fabric/Crashlytics crash reporting library's Fabric, written for this app; not the library's own code.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits. No crash server can be reached here, so it only logs them.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getSimpleName());
        }
    }
}
