/*
 * Every constructor ends in the JSONObject one; the text ones parse first and throw JSONException
 * on text that is not a JSON object, and the Context ones ignore the context. Text fields read
 * through BaseAction.string are null when absent or JSON null, while id defaults to 0 and silent
 * to false.
 */
package com.oblazo.android.commons.models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push notification, parsed from its JSON or its JSON text. Only a push of this service carries
 * "appKey". The action and the buttons may come as JSON or as JSON text, as push data does.
 */
public class Push {

    private String appKey;
    private int id;
    private String title;
    private String body;
    private String icon;
    private String image;
    private String gif = "";
    private String layout = "";
    private String data;
    private String securedData;
    private boolean silent;
    private PushAction action;
    private PushButton[] buttons;
    private String sendingId;
    private String campaignId;

    // region constructors
    public Push(Context context, JSONObject json) throws JSONException {
        this(json);
    }

    public Push(Context context, String json) throws JSONException {
        this(new JSONObject(json));
    }

    public Push(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public Push(JSONObject json) throws JSONException {
        appKey = BaseAction.string(json, "appKey");
        // optInt also turns numeric text such as "12" into 12.
        id = json.optInt("id");
        title = BaseAction.string(json, "title");
        body = BaseAction.string(json, "body");
        icon = BaseAction.string(json, "icon");
        image = BaseAction.string(json, "image");
        // Absent gif and layout stay "" rather than null.
        if (json.has("gif")) gif = json.optString("gif");
        if (json.has("layout")) layout = json.optString("layout");
        data = BaseAction.string(json, "data");
        securedData = BaseAction.string(json, "securedData");
        silent = json.optBoolean("silent");
        // Built even without "action"; its type is then null and getIntent returns null.
        action = new PushAction(json.opt("action"));
        Object buttonsValue = json.opt("buttons");
        // Buttons sent as JSON text are parsed, e.g. [{"label":"Open"}] gives one button;
        // malformed text throws and fails the whole push.
        JSONArray buttonsJson = buttonsValue instanceof String ? new JSONArray((String) buttonsValue) : json.optJSONArray("buttons");
        // Without a buttons array the field stays null, not an empty array.
        if (buttonsJson != null) {
            buttons = new PushButton[buttonsJson.length()];
            for (int i = 0; i < buttonsJson.length(); i++) {
                // getJSONObject throws when an element is not an object.
                buttons[i] = new PushButton(buttonsJson.getJSONObject(i));
            }
        }
        sendingId = BaseAction.string(json, "sendingId");
        campaignId = BaseAction.string(json, "campaignId");
    }
    // endregion

    // region getters
    public String getAppKey() {
        return appKey;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getGif() {
        return gif;
    }

    public String getLayout() {
        return layout;
    }

    public String getData() {
        return data;
    }

    public String getSecuredData() {
        return securedData;
    }

    public boolean isSilent() {
        return silent;
    }

    public PushAction getAction() {
        return action;
    }

    public PushButton[] getButtons() {
        return buttons;
    }

    public String getSendingId() {
        return sendingId;
    }

    public String getCampaignId() {
        return campaignId;
    }
    // endregion
}
