package com.oblazo.android.inbox.callbacks;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.models.Error;

/**
 * Base callback interface
 */
public abstract class InboxBaseCallback {
    private final Context context;

    /**
     * A null context is rejected at construction. Unlike the JSON-based callbacks, success here
     * carries no data.
     */
    public InboxBaseCallback(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Callback when the action throw an error.
     * @param error Error data.
     * @see Error
     */
    public abstract void onFail(Error error);

    /**
     * Callback when the action is completed.
     */
    public abstract void onSuccess();
}
