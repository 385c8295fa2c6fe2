package com.oblazo.android.inbox.models;

/**
 * Inbox authentication modes of the application, as stored by PreferenceUtils.setInboxAuthMode.
 */
public enum InboxAuthMode {
    /**
     * The inbox calls carry a token got from the webhook authentication endpoint.
     */
    WEBHOOK("webhook");

    private final String mode;

    InboxAuthMode(String mode) {
        this.mode = mode;
    }

    /**
     * Gets the mode as the server names it.
     * @return String: mode.
     */
    public final String getMode() {
        return this.mode;
    }
}
