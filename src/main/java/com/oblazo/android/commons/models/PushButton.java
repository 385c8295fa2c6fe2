/*
 * Reads one button from its JSON object; the label may be null, while action and topics are always
 * set.
 */
package com.oblazo.android.commons.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of a push: its label, its action and the topics it subscribes to.
 */
public class PushButton {

    private final String label;
    private final PushAction action;
    private final JSONArray topics;

    public PushButton(JSONObject json) throws JSONException {
        label = json.isNull("label") ? null : json.optString("label");
        action = new PushAction(json.opt("action"));
        JSONArray topicsValue = json.optJSONArray("topics");
        // Missing or non-array topics become an empty array, and topics given as JSON text are not
        // parsed here, unlike in BaseAction.
        topics = topicsValue != null ? topicsValue : new JSONArray();
    }

    public String getLabel() {
        return label;
    }

    public PushAction getAction() {
        return action;
    }

    public JSONArray getTopics() {
        return topics;
    }
}
