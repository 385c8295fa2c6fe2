/*
 * Parses an in-app message's settings into typed fields. The input may be a JSON object or a JSON
 * string. The display time is converted from seconds to milliseconds, and the layout is accepted
 * either nested or as an embedded JSON string. Absent keys keep their defaults, and only the show
 * count can change after construction. toString writes the current values back out under the same
 * key names.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProperties {

    private InAppAction action;
    private String contentUrl;
    private int showTime;
    private InAppLayout layout;
    private int numberOfShows = 0;
    private int numberOfClicks = 0;
    private boolean dismissForever = false;

    /**
     * InAppProperties Constructor.
     * @param object a JSONObject or JSON string with the InApp properties.
     * @throws JSONException for any JSONException.
     */
    public InAppProperties(Object object) throws JSONException {

        // A null argument yields an instance with every field at its default: null references,
        // zero counts and time, and dismissForever false.
        if (object != null) {

            JSONObject json;
            if (object instanceof String) {
                json = new JSONObject(String.valueOf(object));
            } else {
                // Any argument that is neither a String nor a JSONObject fails here with a
                // ClassCastException.
                json = (JSONObject) object;
            }

            if (json.has("action")) {
                action = new InAppAction(json.get("action"));
            }
            if (json.has("contentUrl")) {
                contentUrl = json.getString("contentUrl");
            }
            // For example, a showTime of 5 is stored as 5000, which is the value getShowTime
            // returns.
            if (json.has("showTime")) {
                // seconds to milliseconds
                showTime = json.getInt("showTime") * 1000;
            }
            if (json.has("layout")) {
                // The layout may arrive as a JSON-encoded string, which is parsed first, or as a
                // nested object; any other type leaves layout null.
                if (json.get("layout") instanceof String) {
                    layout = new InAppLayout(new JSONObject(json.getString("layout")));
                } else if (json.get("layout") instanceof JSONObject) {
                    layout = new InAppLayout(json.getJSONObject("layout"));
                }
            }
            if (json.has("numberOfShows")) {
                numberOfShows = json.getInt("numberOfShows");
            }
            if (json.has("numberOfClicks")) {
                numberOfClicks = json.getInt("numberOfClicks");
            }
            if (json.has("dismissForever")) {
                dismissForever = json.getBoolean("dismissForever");
            }
        }
    }

    public InAppAction getAction() {
        return action;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getShowTime() {
        return showTime;
    }

    public boolean getDismissForever() {
        return dismissForever;
    }

    public InAppLayout getLayout() {
        return layout;
    }

    public int getNumberOfClicks() {
        return numberOfClicks;
    }

    public int getNumberOfShows() {
        return numberOfShows;
    }

    /**
     * Setter for number of shows.
     * @param numberOfShows The number of shows.
     */
    public void setNumberOfShows(int numberOfShows) {
        this.numberOfShows = numberOfShows;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // The action is written as its string form; with Android's JSONObject, putting a null
            // value removes the key rather than storing null.
            json.put("action", action == null ? null : action.toString());
            json.put("contentUrl", contentUrl);
            // Written as stored, in milliseconds, so it is not the seconds value the constructor
            // read.
            json.put("showTime", showTime);
            json.put("layout", layout);
            json.put("numberOfShows", numberOfShows);
            json.put("numberOfClicks", numberOfClicks);
            json.put("dismissForever", dismissForever);
        } catch (JSONException e) {
            // A JSONException is only logged, and the keys put before it are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
