// Stand-in for Google Play services' Status, written for this app; not the library's own code.
package com.google.android.gms.common.api;

/**
 * Whether an operation succeeded.
 */
public class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
