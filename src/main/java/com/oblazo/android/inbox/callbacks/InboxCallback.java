package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inbox.Inbox;

import org.json.JSONObject;

/**
 * Callback used to know when an inbox page was loaded
 */
public abstract class InboxCallback extends BaseCallback {
    /**
     * Kept to build the Inbox. Not named "context", so that it hides nothing in the subclasses.
     */
    private final Context inboxContext;

    public InboxCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.inboxContext = context;
    }

    public abstract void onError(Error error);

    public abstract void onSuccess(Inbox inbox);

    /**
     * Every failure is forwarded to onError unchanged.
     */
    @Override
    public void onFail(Error error) {
        Intrinsics.checkNotNullParameter(error, "error");
        onError(error);
    }

    /**
     * The json is parsed as an Inbox page. A page that can't be parsed, or null json, reaches
     * onError as an inbox error instead.
     */
    @Override
    public void onSuccess(JSONObject json) {
        Inbox inbox;
        try {
            inbox = new Inbox(this.inboxContext, json);
        } catch (Exception e) {
            onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
            return;
        }
        onSuccess(inbox);
    }
}
