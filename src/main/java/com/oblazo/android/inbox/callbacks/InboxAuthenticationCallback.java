/*
 * Adapts the JSON callback into token and error callbacks. onFail forwards the error to onError,
 * and onSuccess pulls the "token" string out of the reply and hands it to the abstract
 * onSuccess(String).
 */
package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the inbox authentication token.
 */
public abstract class InboxAuthenticationCallback extends BaseCallback {
    private final String TOKEN = "token";

    public InboxAuthenticationCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public abstract void onError(Error error);

    public abstract void onSuccess(String token) throws UnsupportedEncodingException, JSONException;

    /**
     * Hands the error on to onError.
     */
    @Override
    public void onFail(Error error) {
        Intrinsics.checkNotNullParameter(error, "error");
        onError(error);
    }

    @Override
    public void onSuccess(JSONObject json) {
        // A null reply calls neither onSuccess nor onError.
        if (json != null) {
            try {
                // A reply without "token" yields an empty string. Exceptions thrown by the
                // subclass handler are printed, not passed to onError.
                onSuccess(json.has(this.TOKEN) ? json.getString(this.TOKEN) : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
