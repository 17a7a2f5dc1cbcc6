// Stand-in for the Fabric/Crashlytics crash reporting library's Kit, written for this app; not the library's own code.
package io.fabric.sdk.android;

/**
 * Base type of the kits handed to Fabric.with.
 */
public abstract class Kit {
}
