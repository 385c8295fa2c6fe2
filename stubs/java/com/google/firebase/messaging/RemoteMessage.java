/*
 * Stand-in for the push service's incoming message (the service's own library can't be had here):
 * a received push is just its data, a map of string keys to string values.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * @return the data of the push
     */
    public Map<String, String> getData() {
        return data;
    }
}
