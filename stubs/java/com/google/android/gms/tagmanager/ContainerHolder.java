// Stand-in for Google Tag Manager's ContainerHolder, written for this app; not the library's own code.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

/**
 * Holds a loaded container and the status of its loading.
 */
public class ContainerHolder {

    /**
     * Told when a newer container becomes available.
     */
    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;
    private final Status status;
    private ContainerAvailableListener listener;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Kept for later; the container here is only ever read from the raw resource, so no newer
     * one arrives.
     */
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }
}
