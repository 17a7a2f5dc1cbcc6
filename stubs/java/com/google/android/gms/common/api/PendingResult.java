// Stand-in for Google Play services' PendingResult, written for this app; not the library's own code.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that is handed to a callback once it is ready.
 */
public interface PendingResult<R> {

    /**
     * Hands the result to the callback, waiting at most the given time for it.
     */
    void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit);
}
