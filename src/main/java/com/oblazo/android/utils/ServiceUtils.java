package com.oblazo.android.utils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.callbacks.PushTokenCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;

/**
 * Utilities for the push service.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Gets this install's push token from the push service and keeps it, so the device is
     * registered with it.
     * @param context context of the app
     * @param callback gets the token, or the error of the push service
     */
    public static void getPushToken(Context context, PushTokenCallback callback) {
        String token;
        try {
            token = FirebaseMessaging.getInstance().getToken(context);
        } catch (RuntimeException e) {
            callback.onError(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getMessage()));
            return;
        }
        PreferenceUtils.setPushToken(context, token);
        callback.onSuccess(token);
    }
}
