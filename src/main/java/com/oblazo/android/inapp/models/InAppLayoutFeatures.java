/*
 * Size, text and colour parts of one layout element, each kept as a string. The JSON constructor
 * reads size and text at the top level and the colour parts from a nested "color" object under
 * keys a, b, g and r, leaving absent parts null. toString writes the non-null values as one flat
 * object with the colour keys at the top level.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppLayoutFeatures {

    public static final InAppLayoutFeatures.Companion Companion = new InAppLayoutFeatures.Companion();

    private String size;
    private String text;
    private String alpha;
    private String blue;
    private String green;
    private String red;

    /**
     * Argument order is size, text, alpha, blue, green, red.
     */
    public InAppLayoutFeatures(String size, String text, String alpha, String blue, String green, String red) {
        this.size = size;
        this.text = text;
        this.alpha = alpha;
        this.blue = blue;
        this.green = green;
        this.red = red;
    }

    public final void setA(String alpha) {
        this.alpha = alpha;
    }

    public final void setB(String blue) {
        this.blue = blue;
    }

    public final void setG(String green) {
        this.green = green;
    }

    public final void setR(String red) {
        this.red = red;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public InAppLayoutFeatures(JSONObject json) throws JSONException {
        // A null json leaves all six fields null.
        this(null,null,null,null,null,null);
        if (json != null) {
            if (json.has("size"))
                setSize(json.getString("size"));
            if (json.has("text"))
                setText(json.getString("text"));
            if (json.has("color")) {
                // A color given as any non-object value, such as a string, is ignored and all four
                // colour parts stay null.
                if (json.get("color") instanceof JSONObject) {
                    JSONObject jsonColor = (JSONObject) json.get("color");
                    if (jsonColor.has("a"))
                        setA(jsonColor.getString("a"));
                    if (jsonColor.has("b"))
                        setB(jsonColor.getString("b"));
                    if (jsonColor.has("g"))
                        setG(jsonColor.getString("g"));
                    if (jsonColor.has("r"))
                        setR(jsonColor.getString("r"));
                }
            }
        }
    }

    /**
     * Because the colour keys come out flat, this output fed back into the JSON constructor keeps
     * size and text but loses the colour, e.g. {"size":"14","color":{"r":"255"}} becomes
     * {"size":"14","r":"255"}.
     */
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            if (size != null) json.put("size", size);
            if (text != null) json.put("text", text);
            if (alpha != null) json.put("a", alpha);
            if (blue != null) json.put("b", blue);
            if (green != null) json.put("g", green);
            if (red != null) json.put("r", red);
            return json.toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets toString pass a JSONException on without declaring it.
        throw (T) thrown;
    }

    /**
     * Empty holder with a private constructor; its only instance is the static Companion field.
     */
    public static final class Companion {

        private Companion() {

        }
    }
}
