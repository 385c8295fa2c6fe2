package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.models.Error;
import com.oblazo.android.inbox.Inbox;
import com.oblazo.android.inbox.models.InboxNotification;

import java.util.ArrayList;

/**
 * Callback to load a new page
 */
public abstract class InboxNextPageCallback {
    private final Context context;

    /**
     * A null context is rejected at construction. Subclasses get the loaded page and its
     * notifications through onSuccess, or the error through onFail.
     */
    public InboxNextPageCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Callback when the new page is loaded.
     * @param inbox New inbox page.
     * @see Inbox
     */
    public abstract void onSuccess(Inbox inbox, ArrayList<InboxNotification> notifications);

    /**
     * Callback when an error occurs.
     * @param error Error data.
     * @see Error
     */
    public abstract void onFail(Error error);
}
