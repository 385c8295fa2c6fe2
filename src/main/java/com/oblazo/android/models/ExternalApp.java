package com.oblazo.android.models;

import org.json.JSONObject;

/**
 * An external app of the device, as the device API returns it: {"id","name","androidCode"}.
 */
public final class ExternalApp {
    private final int id;
    private final String name;
    private final String androidCode;

    public ExternalApp(JSONObject json) {
        JSONObject data = json == null ? new JSONObject() : json;
        this.id = data.optInt("id");
        this.name = Device.string(data, "name");
        this.androidCode = Device.string(data, "androidCode");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the package name of the app on Android
     */
    public String getAndroidCode() {
        return androidCode;
    }
}
