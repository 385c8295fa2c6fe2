package com.oblazo.android.commons.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action of a push or of one of its buttons.
 */
public class PushAction extends BaseAction {

    private static final String JSON_NO_ACTION = "no_action";

    private String no_action;

    public PushAction(Object json) throws JSONException {
        super(json);
        JSONObject object = toJson(json);
        if (object != null) {
            no_action = string(object, JSON_NO_ACTION);
        }
    }

    public String getNo_action() {
        return no_action;
    }
}
