package com.oblazo.android.commons.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What happens when a push, a button or an in-app is clicked. Parsed from a JSON object or its
 * text, e.g. {"type":"url","url":"https://example.com"}. Without "type", the first of the keys
 * app, url, call, market and share that is present gives it.
 */
public class BaseAction {

    public enum Type {
        APP, URL, CALL, MARKET, SHARE, NO_ACTION
    }

    protected static final String JSON_TYPE = "type";
    protected static final String JSON_APP = "app";
    protected static final String JSON_URL = "url";
    protected static final String JSON_CALL = "call";
    protected static final String JSON_MARKET = "market";
    protected static final String JSON_SHARE = "share";
    protected static final String JSON_TOPICS = "topics";
    protected static final String JSON_DESTROY = "destroy";

    private Type type;
    private String app;
    private String url;
    private String call;
    private String market;
    private String share;
    private JSONArray topics;
    private boolean destroy;

    // region constructors
    public BaseAction(Object json) throws JSONException {
        JSONObject object = toJson(json);
        if (object == null) {
            return;
        }
        app = string(object, JSON_APP);
        url = string(object, JSON_URL);
        call = string(object, JSON_CALL);
        market = string(object, JSON_MARKET);
        share = string(object, JSON_SHARE);
        destroy = object.optBoolean(JSON_DESTROY);
        Object topicsValue = object.opt(JSON_TOPICS);
        if (topicsValue instanceof JSONArray) {
            topics = (JSONArray) topicsValue;
        } else if (topicsValue instanceof String) {
            topics = new JSONArray((String) topicsValue);
        }
        String typeValue = string(object, JSON_TYPE);
        if (typeValue != null) {
            type = Type.valueOf(typeValue.toUpperCase());
        } else if (app != null) {
            type = Type.APP;
        } else if (url != null) {
            type = Type.URL;
        } else if (call != null) {
            type = Type.CALL;
        } else if (market != null) {
            type = Type.MARKET;
        } else if (share != null) {
            type = Type.SHARE;
        }
    }
    // endregion

    // region protected methods
    /**
     * @return the object itself, the object parsed from JSON text, or null for anything else
     */
    protected static JSONObject toJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (json instanceof String && !((String) json).isEmpty()) {
            return new JSONObject((String) json);
        }
        return null;
    }

    /**
     * @return the value as text, or null when the key is absent or JSON null
     */
    protected static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
    // endregion

    // region getters
    public Type getType() {
        return type;
    }

    public String getApp() {
        return app;
    }

    public String getUrl() {
        return url;
    }

    public String getCall() {
        return call;
    }

    public String getMarket() {
        return market;
    }

    public String getShare() {
        return share;
    }

    public JSONArray getTopics() {
        return topics;
    }

    public boolean isDestroy() {
        return destroy;
    }
    // endregion

    /**
     * Builds the intent that carries out this action.
     * @return the intent, or null when the action does nothing
     */
    public Intent getIntent(Context context) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case APP:
                // Opens the app: its default activity when init stored one.
                String activity = PreferenceUtils.getDefaultActivity(context);
                if (activity != null) {
                    return new Intent().setClassName(context, activity);
                }
                return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            case URL:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            case CALL:
                return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
            case MARKET:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + market));
            case SHARE:
                return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
            default:
                return null;
        }
    }
}
