/*
 * Handles the reply to the inbox authentication request once the base class has parsed it. A 2xx
 * status stores the token through PreferenceUtils.setAuthToken and passes the data to the
 * callback's onSuccess. Other statuses pass an API error to onFail. InboxCountersRequest reads the
 * stored token back through getAuthToken.
 */
package com.oblazo.android.inbox.api.response;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the `token` returned by the inbox authentication request.
 */
public final class InboxAuthenticationResponse extends BaseResponse {
    private final String TOKEN;

    public InboxAuthenticationResponse(Context context, BaseCallback baseCallback) {
        super(context, baseCallback);
        Intrinsics.checkNotNullParameter(context, "context");
        this.TOKEN = "token";
    }

    @Override
    public void processData(int code, String text, JSONObject json) {
        try {
            // Must run first, because it fills the statusCode, message and data that the branches
            // below read.
            super.processData(code, text, json);
            if (200 <= this.statusCode && this.statusCode < 300) {
                // A null data stores a null token. If data lacks "token", getString throws
                // JSONException, which escapes below before any callback runs.
                PreferenceUtils.setAuthToken(this.context, this.data == null ? null : this.data.getString(this.TOKEN));
                if (this.callback != null) {
                    this.callback.onSuccess(this.data);
                }
            } else {
                if (this.callback != null) {
                    this.callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode, this.message));
                }
            }
        } catch (JSONException e) {
            // processData can't declare JSONException, so it is rethrown unchecked
            throw InboxAuthenticationResponse.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast erases to Throwable, so the checked exception is thrown as it is. The
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
