/*
 * Carries the body of the inbox authentication request. setJson replaces the stored object, and
 * postInboxAuth copies it into the inherited body and returns this same request.
 */
package com.oblazo.android.inbox.api.request;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.api.requests.BaseRequest;

import org.json.JSONObject;

/**
 * Builds the POST body for the inbox authentication request.
 */
public final class InboxAuthenticationRequest extends BaseRequest {
    /**
     * Starts as an empty object, so calling postInboxAuth without setJson sends {}.
     */
    private JSONObject json = new JSONObject();

    public InboxAuthenticationRequest(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final void setJson(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "<set-?>");
        this.json = json;
    }

    public final BaseRequest postInboxAuth() {
        this.body = this.json;
        return this;
    }
}
