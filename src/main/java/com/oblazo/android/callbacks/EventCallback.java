package com.oblazo.android.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;

import org.json.JSONObject;

/**
 * Result of {@link com.oblazo.android.Oblazo#sendCustomEvent}.
 */
public abstract class EventCallback extends BaseCallback {
    private final Context context;

    /**
     * Constructor of the class
     *
     * @param context The context of the app
     */
    public EventCallback(@NonNull Context context) {
        this.context = context;
    }

    public abstract void onSuccess();

    public abstract void onError(@NonNull Error error);

    @Override
    public void onSuccess(JSONObject json) {
        // The server's answer carries nothing the caller needs.
        onSuccess();
    }

    @Override
    public void onFail(Error error) {
        onError(error);
    }
}
