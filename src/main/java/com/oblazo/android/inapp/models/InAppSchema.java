package com.oblazo.android.inapp.models;

import com.oblazo.android.inapp.Utils.InAppModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema of an inApp: its code and the pop-up size in dp. Absent keys leave code null and the
 * sizes at 0.
 */
public class InAppSchema {

    private String code;
    private int width;
    private int height;

    /**
     * InAppSchema Constructor.
     * @param json a JSONObject or JSON string with the InApp schema.
     * @throws JSONException for any JSONException.
     */
    public InAppSchema(Object json) throws JSONException {
        JSONObject jsonSchema = InAppModelUtils.INSTANCE.convertToJsonObject(json);
        if (jsonSchema != null) {
            if (jsonSchema.has("code"))
                this.code = jsonSchema.getString("code");
            if (jsonSchema.has("width"))
                this.width = jsonSchema.getInt("width");
            if (jsonSchema.has("height"))
                this.height = jsonSchema.getInt("height");
        }
    }

    public String getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", this.code);
            json.put("width", this.width);
            json.put("height", this.height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
