package com.oblazo.android.inbox.api.request;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inbox.models.InboxAuthMode;

/**
 * Builds the GET params and headers for the inbox counters request.
 */
public final class InboxCountersRequest extends BaseRequest {
    private String externalId;

    public InboxCountersRequest(Context context) {
        super(context);
        this.externalId = PreferenceUtils.getExternalId(context);
        this.context = context;
        String externalId = PreferenceUtils.getExternalId(this.context);
        if (externalId != null) {
            this.externalId = externalId;
        }
    }

    /**
     * For example, an external id of "42" gives "externalId=42".
     */
    private final String createQueryStringExternalId() {
        return Intrinsics.stringPlus("externalId=", this.externalId);
    }

    /**
     * Uses the external id read in the constructor; an id stored after construction is not picked
     * up.
     */
    public final BaseRequest getInboxCounters() {
        this.params = createQueryStringExternalId();
        // The Authorization header is added only in webhook auth mode and only once a token is
        // stored, e.g. token "abc" gives "Bearer abc". It is read here, not in the constructor, so
        // the retry after a token refresh carries the new token.
        if (Intrinsics.areEqual(PreferenceUtils.getInboxAuthMode(this.context), InboxAuthMode.WEBHOOK.getMode())) {
            String authToken = PreferenceUtils.getAuthToken(this.context);
            if (authToken != null) {
                this.headers.put("Authorization", Intrinsics.stringPlus("Bearer ", authToken));
            }
        }
        return this;
    }
}
