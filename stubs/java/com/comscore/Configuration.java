// Stand-in for the comScore analytics library's Configuration, written for this app; not the library's own code.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the publisher clients added before analytics starts.
 */
public class Configuration {

    private final List<PublisherConfiguration> clients = new ArrayList<>();

    Configuration() {
    }

    public synchronized void addClient(PublisherConfiguration client) {
        clients.add(client);
    }
}
