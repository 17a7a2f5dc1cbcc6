// Stand-in for Google Play services' ResultCallback, written for this app; not the library's own code.
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
