package es.sw.quiosko20minutos.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process. MProvider makes it with the application
 * context, so the queue outlives every activity.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first call makes the queue; later calls return the same instance.
     */
    public static VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context);

        return instance;
    }

    public static VolleySingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Cancels every queued request with this tag, so no callback reaches a destroyed fragment.
     */
    public void cancelWs(String tag) {
        mRequestQueue.cancelAll(tag);
    }
}
