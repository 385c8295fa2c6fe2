package com.oblazo.android.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Device;

import org.json.JSONObject;

/**
 * Result of a device request: the device as the server returns it, or the error through
 * onFail(Error).
 */
public abstract class DeviceCallback extends BaseCallback {
    private final Context context;

    /**
     * Constructor of the class
     *
     * @param context The context of the app
     */
    public DeviceCallback(@NonNull Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Device device);

    @Override
    public void onSuccess(JSONObject json) {
        onSuccess(new Device(json));
    }
}
