package com.oblazo.android.inbox.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implemented by the context that the inbox calls receive, to hand out the auth config that is
 * posted to the webhook authentication endpoint when a new inbox token is needed.
 */
public interface InboxAuthListener {

    /**
     * Gets the auth config sent as the body of the token request.
     * @return JSONObject: auth config.
     * @throws JSONException JSON exception
     */
    JSONObject getAuthConfig() throws JSONException;
}
