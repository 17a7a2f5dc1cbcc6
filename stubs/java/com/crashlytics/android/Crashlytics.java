// Stand-in for the Fabric/Crashlytics crash reporting library's Crashlytics, written for this app; not the library's own code.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit. Does nothing: no crash server can be reached here.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
