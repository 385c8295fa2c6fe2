/*
 * Serializable model of one in-app campaign, built from a JSON object and rendered back to JSON
 * text. Each key is read only when present, so absent keys keep the field defaults (0, false or
 * null), and a null object yields an instance with every field at its default. The schema and
 * properties values are handed raw to their own classes for parsing. toString writes all fields
 * back, with schema and properties embedded as JSON strings rather than nested objects.
 */
package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp implements Serializable {

    private int inAppId;
    private int lastVersionId;
    private String renewalTime;
    private InAppSchema schema;
    private InAppProperties properties;
    private boolean showOnce;
    private String creationDate;
    private String expiredDate;

    public InApp(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has("inAppId"))
                this.inAppId = json.getInt("inAppId");
            if (json.has("lastVersionId"))
                this.lastVersionId = json.getInt("lastVersionId");
            if (json.has("renewalTime"))
                this.renewalTime = json.getString("renewalTime");
            // json.get passes the raw value, so InAppSchema and InAppProperties decide how
            // non-object values are handled.
            if (json.has("schema"))
                this.schema = new InAppSchema(json.get("schema"));
            if (json.has("properties"))
                this.properties = new InAppProperties(json.get("properties"));
            if (json.has("showOnce"))
                this.showOnce = json.getBoolean("showOnce");
            if (json.has("creationDate"))
                this.creationDate = json.getString("creationDate");
            if (json.has("expiredDate"))
                this.expiredDate = json.getString("expiredDate");
        }
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getLastVersionId() {
        return lastVersionId;
    }

    public String getRenewalTime() {
        return renewalTime;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public InAppSchema getSchema() {
        return schema;
    }

    public InAppProperties getProperties() {
        return properties;
    }

    public int getInAppId() {
        return inAppId;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("inAppId" ,this.inAppId);
            json.put("lastVersionId" ,this.lastVersionId);
            json.put("showOnce" ,this.showOnce);
            json.put("renewalTime" ,this.renewalTime);
            // Putting a null value removes the key in org.json, so missing nested parts,
            // renewalTime or the dates are left out of the output.
            json.put("schema" ,this.schema == null ? null : this.schema.toString());
            json.put("properties" ,this.properties == null ? null : this.properties.toString());
            json.put("creationDate" ,this.creationDate);
            json.put("expiredDate" ,this.expiredDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
