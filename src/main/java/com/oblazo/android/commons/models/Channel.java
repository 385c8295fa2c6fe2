package com.oblazo.android.commons.models;

/**
 * Channels a customer can be linked to.
 */
public enum Channel {
    PUSH("push"),
    INAPP("inapp"),
    CHAT("chat");

    private final String type;

    Channel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
