/*
 * Turns a model given as JSON text or as a JSONObject into a JSONObject.
 */
package com.oblazo.android.inapp.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppModelUtils {
    public static final InAppModelUtils INSTANCE = new InAppModelUtils();

    private InAppModelUtils() {}

    /**
     * Converts input model to JSONObject
     */
    public final JSONObject convertToJsonObject(Object model) throws JSONException {
        if (model instanceof String) {
            // Malformed text throws JSONException to the caller.
            return new JSONObject((String) model);
        } else if (model instanceof JSONObject) {
            return (JSONObject) model;
        } else {
            // Any other type, including null, yields null.
            return null;
        }
    }
}
