package com.oblazo.android.commons.callbacks;

import com.oblazo.android.commons.models.Error;

import org.json.JSONObject;

/**
 * Result of a request: the JSON body of a successful answer, or the error.
 */
public abstract class BaseCallback {

    public abstract void onSuccess(JSONObject json);

    public abstract void onFail(Error error);
}
