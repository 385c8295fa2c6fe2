/*
 * In-app action type whose parsing of the raw JSON value is done by BaseAction.
 */
package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.BaseAction;

import org.json.JSONException;

public class InAppAction extends BaseAction {

    public InAppAction(Object json) throws JSONException {
        super(json);
    }
}
