package com.oblazo.android.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;

/**
 * Result of {@link com.oblazo.android.Oblazo#init}. A device registered for the first time gets
 * onNewUserRegistered and then onOblazoInitialized; a known device only onOblazoInitialized.
 */
public abstract class InitCallBack {
    private final Context context;

    /**
     * Constructor of the class
     *
     * @param context The context of the app
     */
    public InitCallBack(@NonNull Context context) {
        this.context = context;
    }

    public abstract void onOblazoInitialized(Permission[] permissions, Device device);

    public abstract void onNewUserRegistered(Device device);

    /**
     * @param message why the SDK could not start
     */
    public abstract void onErrorInitialized(String message);
}
