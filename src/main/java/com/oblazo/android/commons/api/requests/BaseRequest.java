package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Common part of every request sent by {@link com.oblazo.android.commons.api.BaseClient}. Subclasses
 * fill the query string, the JSON body, the path placeholders and the headers.
 */
public class BaseRequest {

    protected Context context;
    /**
     * Query string without the leading "?", e.g. "deviceId=abc". Empty means no query.
     */
    protected String params = "";
    /**
     * JSON body. Sent by every verb but GET.
     */
    protected JSONObject body;
    /**
     * Placeholders of the url, e.g. "{tag}", and the values that replace them.
     */
    protected Map<String, String> path = new HashMap<>();
    protected Map<String, String> headers = new HashMap<>();

    // region constructors
    public BaseRequest(Context context) {
        this.context = context;
        // The app key travels with every request, so the server knows the application.
        String appKey = PreferenceUtils.getAppKey(context);
        if (appKey != null) {
            headers.put("AppKey", appKey);
        }
    }
    // endregion

    // region getters
    public Context getContext() {
        return context;
    }

    public String getParams() {
        return params;
    }

    public JSONObject getBody() {
        return body;
    }

    public Map<String, String> getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    // endregion
}
