package com.oblazo.android.models;

/**
 * A permission the SDK uses and whether the app holds it, reported by
 * {@link com.oblazo.android.callbacks.InitCallBack#onOblazoInitialized}.
 */
public final class Permission {
    public static final String LOCATION = "location";

    private final String type;
    private final boolean granted;

    public Permission(String type, boolean granted) {
        this.type = type;
        this.granted = granted;
    }

    public String getType() {
        return type;
    }

    public boolean isGranted() {
        return granted;
    }
}
