/*
 * Layout description for an in-app popup, parsed from JSON and rendered back as JSON text. The
 * JSON constructor starts from all-null fields and sets each one through its setter only when its
 * key is present. The title, button and backgroundColor values become InAppLayoutFeatures after
 * InAppModelUtils converts the raw value to a JSONObject. toString writes back only the non-null
 * fields and rethrows any failure unchecked. Of the fields, only borderRadius has a getter, which
 * InAppPopUp uses for the card corners.
 */
package com.oblazo.android.inapp.models;

import com.oblazo.android.inapp.Utils.InAppModelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppLayout {
    public static final Companion Companion = new Companion();

    /**
     * These key names are used by both the JSON constructor and toString, so changing one changes
     * both the accepted input and the produced output.
     */
    private static String BODY = "body";
    private static String TYPE = "type";
    private static String IMAGE = "image";
    private static String TITLE = "title";
    private static String WIDTH = "width";
    private static String HEIGHT = "height";
    private static String PADDING= "padding";
    private static String BORDER_RADIUS = "borderRadius";
    private static String BUTTON = "button";
    private static String BACKGROUND_COLOR = "backgroundColor";

    private String body;
    private String type;
    private String image;
    private InAppLayoutFeatures title;
    private String width;
    private String height;
    private String padding;
    private String borderRadius;
    private InAppLayoutFeatures button;
    private InAppLayoutFeatures backgroundColor;

    /**
     * Argument order is body, type, image, title, width, button, height, padding, borderRadius,
     * backgroundColor, which differs from the field order, so positional calls must follow this
     * list.
     */
    public InAppLayout(String body, String type, String image, InAppLayoutFeatures title, String width, InAppLayoutFeatures button, String height, String padding, String borderRadius, InAppLayoutFeatures backgroundColor) {
        this.body = body;
        this.type = type;
        this.image = image;
        this.title = title;
        this.width = width;
        this.button = button;
        this.height = height;
        this.padding = padding;
        this.borderRadius = borderRadius;
        this.backgroundColor = backgroundColor;
    }

    public final String getBorderRadius() {
        return this.borderRadius;
    }

    public final void setBackgroundColor(InAppLayoutFeatures backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setBorderRadius(String borderRadius) {
        this.borderRadius = borderRadius;
    }

    public final void setButton(InAppLayoutFeatures button) {
        this.button = button;
    }

    public final void setHeight(String height) {
        this.height = height;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setPadding(String padding) {
        this.padding = padding;
    }

    public final void setTitle(InAppLayoutFeatures title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setWidth(String width) {
        this.width = width;
    }

    public InAppLayout(JSONObject json) throws JSONException {
        // Starting from ten nulls means a null json or any missing key leaves that field null.
        this(null,null,null,null,null,null,null,null,null,null);
        if (json != null) {
            if (json.has(BODY))
                setBody(json.getString(BODY));
            if (json.has(TYPE))
                setType(json.getString(TYPE));
            if (json.has(IMAGE))
                setImage(json.getString(IMAGE));
            if (json.has(TITLE)) {
                // title and button are taken whatever their length, unlike backgroundColor below.
                InAppLayoutFeatures title = new InAppLayoutFeatures(InAppModelUtils.INSTANCE.convertToJsonObject(json.get(TITLE)));
                setTitle(title);
            }
            if (json.has(WIDTH))
                setWidth(json.getString(WIDTH));
            if (json.has(HEIGHT))
                setHeight(json.getString(HEIGHT));
            if (json.has(PADDING))
                setPadding(json.getString(PADDING));
            if (json.has(BORDER_RADIUS))
                setBorderRadius(json.getString(BORDER_RADIUS));
            if (json.has(BUTTON)) {
                InAppLayoutFeatures button = new InAppLayoutFeatures(InAppModelUtils.INSTANCE.convertToJsonObject(json.get(BUTTON)));
                setButton(button);
            }
            // The raw value's text must exceed 7 characters: a 7-character string such as
            // "#FFFFFF" is skipped and backgroundColor stays null, while an object's longer JSON
            // text passes.
            if (json.has(BACKGROUND_COLOR) && String.valueOf(json.get(BACKGROUND_COLOR)).length() > 7) {
                InAppLayoutFeatures backgroundColor = new InAppLayoutFeatures(InAppModelUtils.INSTANCE.convertToJsonObject(json.get(BACKGROUND_COLOR)));
                setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Nested features are put as their JSON text, so the output holds them as strings, not nested
     * objects.
     */
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            if(body != null)  json.put(BODY, body);
            if(type!= null) json.put(TYPE, type);
            if(image != null) json.put(IMAGE, image);
            if(title != null) json.put(TITLE, title.toString());
            if(width != null) json.put(WIDTH, width);
            if(height != null) json.put(HEIGHT, height);
            if(padding != null) json.put(PADDING, padding);
            if(borderRadius != null) json.put(BORDER_RADIUS, borderRadius);
            if(button != null) json.put(BUTTON, button.toString());
            if(backgroundColor != null) json.put(BACKGROUND_COLOR, backgroundColor.toString());
            return json.toString();
        } catch (Throwable e) {
            // Catching Throwable and rethrowing it unchanged lets a JSONException leave toString,
            // which declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased the cast checks nothing and the original throwable is thrown as is,
        // and the RuntimeException return type lets callers write throw sneakyThrow(e) so the
        // compiler sees the method end.
        throw (T) thrown;
    }

    /**
     * Empty holder that can't be built from outside; its only instance is the static Companion
     * field.
     */
    public static final class Companion {

        private Companion() {

        }
    }
}
