/*
 * Records how often one in-app message has been shown and clicked, along with its scheme, creation
 * and expiry dates and a version number, and converts that record to and from JSON. Every field is
 * nullable. The JSON constructor sets only the keys present, and toJson writes only the fields
 * that are not null, so absent values stay absent across a round trip. The show and click counters
 * use the JSON keys numberOfShowed and numberOfClicked rather than their field names. Dates and
 * counters can be updated through setters, while the id, scheme and version keep their constructed
 * values.
 */
package com.oblazo.android.inapp.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppShowOnce {
    public static final Companion Companion = new Companion(null);
    private String inAppId;
    private String scheme;
    private String createdDate;
    private String expiredDate;
    /**
     * Boxed so that a count missing from the JSON stays null instead of reading as zero.
     */
    private Integer timesShowed;
    private Integer timesClicked;
    private Integer lastVersionId;

    /**
     * Constructor of model InAppShowOnce.
     * @param jsonString the JSON string representation of model.
     * @throws JSONException for any JSONException.
     */
    public InAppShowOnce(String jsonString) throws JSONException {
        // A null string is rejected here before any parsing; malformed JSON throws JSONException
        // on the next line.
        Intrinsics.checkNotNullParameter(jsonString, "jsonString");
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("inAppId")) {
            inAppId = jsonObject.getString("inAppId");
        }
        if (jsonObject.has("scheme")) {
            scheme = jsonObject.getString("scheme");
        }
        if (jsonObject.has("createdDate")) {
            createdDate = jsonObject.getString("createdDate");
        }
        if (jsonObject.has("expiredDate")) {
            expiredDate = jsonObject.getString("expiredDate");
        }
        // The key numberOfShowed fills timesShowed and numberOfClicked fills timesClicked; toJson
        // writes them back under the same keys.
        if (jsonObject.has("numberOfShowed")) {
            timesShowed = jsonObject.getInt("numberOfShowed");
        }
        if (jsonObject.has("numberOfClicked")) {
            timesClicked = jsonObject.getInt("numberOfClicked");
        }
        if (jsonObject.has("lastVersionId")) {
            lastVersionId = jsonObject.getInt("lastVersionId");
        }
    }

    /**
     * Constructor with all parameters of this model.
     */
    public InAppShowOnce(String inAppId, String scheme, String createdDate,
                         String expiredDate, Integer timesShowed, Integer timesClicked,
                         Integer lastVersionId) {
        // Any argument may be null; toJson then omits the matching key.
        this.inAppId = inAppId;
        this.scheme = scheme;
        this.createdDate = createdDate;
        this.expiredDate = expiredDate;
        this.timesShowed = timesShowed;
        this.timesClicked = timesClicked;
        this.lastVersionId = lastVersionId;
    }

    public final String getExpiredDate() {
        return this.expiredDate;
    }

    public final String getInAppId() {
        return this.inAppId;
    }

    public final Integer getLastVersionId() {
        return this.lastVersionId;
    }

    public final Integer getTimesClicked() {
        return this.timesClicked;
    }

    public final Integer getTimesShowed() {
        return this.timesShowed;
    }

    public final void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public final void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public final void setTimesClicked(Integer timesClicked) {
        this.timesClicked = timesClicked;
    }

    public final void setTimesShowed(Integer timesShowed) {
        this.timesShowed = timesShowed;
    }

    public final JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (this.inAppId != null) {
                jsonObject.put("inAppId", this.inAppId);
            }
            if (this.scheme != null) {
                jsonObject.put("scheme", this.scheme);
            }
            if (this.createdDate != null) {
                jsonObject.put("createdDate", this.createdDate);
            }
            if (this.expiredDate != null) {
                jsonObject.put("expiredDate", this.expiredDate);
            }
            if (this.timesShowed != null) {
                jsonObject.put("numberOfShowed", this.timesShowed.intValue());
            }
            if (this.timesClicked != null) {
                jsonObject.put("numberOfClicked", this.timesClicked.intValue());
            }
            if (this.lastVersionId != null) {
                jsonObject.put("lastVersionId", this.lastVersionId.intValue());
            }
            return jsonObject;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        // toJson either returns an object or rethrows, so the string checked on the next line is
        // the full serialized record.
        String json = toJson().toString();
        Intrinsics.checkNotNullExpressionValue(json, "toJson().toString()");
        return json;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter performs no check, so the original throwable is
        // thrown as it is. The RuntimeException return type only lets callers write throw
        // rethrow(...) so that branch counts as ending.
        throw (T) thrown;
    }

    /**
     * Holds no state or members beyond its constructors; the public one taking a
     * DefaultConstructorMarker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
