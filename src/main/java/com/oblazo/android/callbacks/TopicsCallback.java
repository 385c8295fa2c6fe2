package com.oblazo.android.callbacks;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of a topics request: the application's topics as the server returns them, or the error
 * through onFail(Error).
 */
public abstract class TopicsCallback extends BaseCallback {

    public abstract void onSuccess(Topic[] topics);

    @Override
    public void onSuccess(JSONObject json) {
        // An answer without "topics" gives an empty array, never null.
        JSONArray array = json == null ? null : json.optJSONArray("topics");
        Topic[] topics = new Topic[array == null ? 0 : array.length()];
        for (int i = 0; i < topics.length; i++) {
            topics[i] = new Topic(array.optJSONObject(i));
        }
        onSuccess(topics);
    }
}
