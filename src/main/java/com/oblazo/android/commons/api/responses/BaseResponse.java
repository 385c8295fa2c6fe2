package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;

import org.json.JSONObject;

/**
 * Receives the result of a request on the main thread. Subclasses call
 * {@link #processData(int, String, JSONObject)} first and then read the stored values.
 */
public class BaseResponse {

    protected Context context;
    protected BaseCallback callback;
    protected int statusCode;
    protected String message;
    protected JSONObject data;

    // region constructors
    public BaseResponse(Context context, BaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    // endregion

    /**
     * Stores the result of the request.
     * @param code HTTP status, or 0 when the server could not be reached
     * @param message message of the server, or of the failure
     * @param data JSON body of the answer, null when there is none
     */
    public void processData(int code, String message, JSONObject data) {
        this.statusCode = code;
        this.message = message;
        this.data = data;
    }
}
