/*
 * Handles an inbox reply once the base class has parsed it. A 2xx status saves any externalCode
 * field as the external id in preferences, then passes data to the callback's onSuccess. Other
 * statuses send an API error to onFail. A JSONException while reading externalCode is only printed
 * and does not stop the success callback.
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
 * Reads the `externalCode` from the inbox response
 */
public final class InboxResponse extends BaseResponse {
    private final String JSON_EXTERNAL_CODE;

    public InboxResponse(Context context, BaseCallback baseCallback) {
        super(context, baseCallback);
        Intrinsics.checkNotNullParameter(context, "context");
        this.JSON_EXTERNAL_CODE = "externalCode";
    }

    /**
     * Returns null when externalCode is absent, which processData treats as nothing to save, so
     * the stored external id is left as it is.
     */
    public final String getExternalIdFromJson(JSONObject json) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        if (json.has(this.JSON_EXTERNAL_CODE)) {
            return json.getString(this.JSON_EXTERNAL_CODE);
        }
        return null;
    }

    @Override
    public void processData(int code, String text, JSONObject json) {
        super.processData(code, text, json);
        if (200 <= this.statusCode && this.statusCode < 300) {
            try {
                String externalIdFromJson = getExternalIdFromJson(this.data);
                if (externalIdFromJson != null) {
                    PreferenceUtils.setExternalId(this.context, externalIdFromJson);
                }
            } catch (JSONException e) {
                // Only printed, so a malformed externalCode still reaches onSuccess with the same
                // data.
                e.printStackTrace();
            }
            if (this.callback != null) {
                this.callback.onSuccess(this.data);
            }
        } else {
            if (this.callback != null) {
                this.callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode, this.message));
            }
        }
    }
}
