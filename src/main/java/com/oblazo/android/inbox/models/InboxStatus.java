package com.oblazo.android.inbox.models;

/**
 * Status of an inbox notification.
 */
public enum InboxStatus {
    SENT("sent"),
    CLICK("click"),
    DELETED("deleted");

    private final String status;

    InboxStatus(String status) {
        this.status = status;
    }

    /**
     * Gets the status as the server names it.
     * @return String: status.
     */
    public final String getStatus() {
        return this.status;
    }
}
