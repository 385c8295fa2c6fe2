/*
 * Receives the push token, or the error when no token is obtained.
 */
package com.oblazo.android.callbacks;

import com.oblazo.android.commons.models.Error;

/**
 * Result of {@link com.oblazo.android.utils.ServiceUtils#getPushToken}.
 */
public interface PushTokenCallback {

    void onSuccess(String token);

    void onError(Error error);
}
