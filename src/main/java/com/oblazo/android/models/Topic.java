package com.oblazo.android.models;

import org.json.JSONObject;

/**
 * A topic of the application, as the device API returns it: {"code","name","subscribed"}.
 */
public final class Topic {
    private final String code;
    private final String name;
    private final boolean subscribed;

    public Topic(JSONObject json) {
        JSONObject data = json == null ? new JSONObject() : json;
        this.code = Device.string(data, "code");
        this.name = Device.string(data, "name");
        this.subscribed = data.optBoolean("subscribed");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * @return true when this device is subscribed to the topic
     */
    public boolean isSubscribed() {
        return subscribed;
    }
}
