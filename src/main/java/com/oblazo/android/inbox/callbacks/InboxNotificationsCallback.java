package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inbox.models.InboxNotification;

import org.json.JSONObject;

/**
 * Callback used to know when a notification was loaded or changed
 */
public abstract class InboxNotificationsCallback extends BaseCallback {
    /**
     * Kept to build the InboxNotification. Not named "context", so that it hides nothing in the
     * subclasses.
     */
    private final Context inboxContext;

    public InboxNotificationsCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.inboxContext = context;
    }

    public abstract void onError(Error error);

    public abstract void onSuccess(InboxNotification inboxNotification);

    /**
     * Every failure is forwarded to onError unchanged.
     */
    @Override
    public void onFail(Error error) {
        Intrinsics.checkNotNullParameter(error, "error");
        onError(error);
    }

    /**
     * The json is parsed as one notification, without a last access: the caller marks it read. A
     * notification that can't be parsed reaches onError as an inbox error instead.
     */
    @Override
    public void onSuccess(JSONObject json) {
        InboxNotification notification;
        try {
            notification = new InboxNotification(this.inboxContext, json, null);
        } catch (Exception e) {
            onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
            return;
        }
        onSuccess(notification);
    }
}
