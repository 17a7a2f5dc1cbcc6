// Stand-in for Google Tag Manager's TagManager, written for this app; not the library's own code.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Loads containers from the app's raw resources and owns the data layer. One per process.
 */
public class TagManager {

    private static final String TAG = "TagManager";

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLogging;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLogging = enabled;
    }

    /**
     * Reads the default container from the given raw resource. The holder's status is success
     * when the resource could be read. No network container is fetched.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int rawResId) {
        boolean read = readRawResource(rawResId);
        if (verboseLogging) {
            Log.v(TAG, "Container " + containerId + (read ? " loaded" : " not loaded")
                    + " from raw resource " + rawResId);
        }
        final ContainerHolder holder = new ContainerHolder(new Container(),
                new Status(read));
        return new PendingResult<ContainerHolder>() {
            /** The result is ready at once, so it is handed over directly on the calling thread. */
            @Override
            public void setResultCallback(ResultCallback<? super ContainerHolder> callback,
                    long time, TimeUnit unit) {
                callback.onResult(holder);
            }
        };
    }

    private boolean readRawResource(int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // read to the end
            }
            return true;
        } catch (IOException | Resources.NotFoundException e) {
            Log.w(TAG, "Could not read container resource " + rawResId, e);
            return false;
        }
    }
}
