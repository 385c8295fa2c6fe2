package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inbox.models.InboxCounters;

import org.json.JSONObject;

/**
 * Callback used to know when the counters were loaded
 */
public abstract class InboxCountersCallback extends BaseCallback {
    public InboxCountersCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public abstract void onError(Error error);

    public abstract void onSuccess(InboxCounters inboxCounters);

    /**
     * Every failure is forwarded to onError unchanged.
     */
    @Override
    public void onFail(Error error) {
        Intrinsics.checkNotNullParameter(error, "error");
        onError(error);
    }

    /**
     * Null json reaches neither onSuccess nor onError. Parse errors from InboxCounters reach onError
     * as an inbox error.
     */
    @Override
    public void onSuccess(JSONObject json) {
        if (json != null) {
            try {
                onSuccess(new InboxCounters(json));
            } catch (Exception e) {
                onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }
}
