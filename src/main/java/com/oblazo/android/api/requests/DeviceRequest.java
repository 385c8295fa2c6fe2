package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the device API: the device itself, its custom events and its topics. This class is
 * used in {@link com.oblazo.android.api.DeviceClient}; a setter fills the body, and the builder of
 * the call sets the query.
 */
public final class DeviceRequest extends BaseRequest {

    private final String deviceId;
    private JSONObject json;

    // region constructors
    public DeviceRequest(final Context context) {
        super(context);
        // Read once here, like the other requests of the SDK.
        this.deviceId = PreferenceUtils.getDeviceId(context);
    }
    // endregion

    // region setters
    /**
     * The device fields to register or update.
     */
    public final void setDevice(Device device) {
        json = device.toJSON();
    }

    /**
     * The external id of the user; null sends JSON null, which clears it.
     */
    public final void setExternalCode(String externalCode) {
        json = createJson("externalCode", externalCode == null ? JSONObject.NULL : externalCode);
    }

    public final void setEnabled(boolean enabled) {
        json = createJson("enabled", enabled);
    }

    /**
     * A custom event. A null customData or eventType is left out of the body.
     */
    public final void setEvent(String eventType, JSONObject customData) {
        json = createJson("deviceId", deviceId);
        try {
            json.put("eventType", eventType);
            json.put("customData", customData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes of the topics to subscribe to or unsubscribe from.
     */
    public final void setTopics(String[] topics) {
        JSONArray codes = new JSONArray();
        for (String topic : topics) {
            codes.put(topic);
        }
        json = createJson("topics", codes);
    }
    // endregion

    // region private methods
    private static JSONObject createJson(String key, Object value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    // endregion

    // region Public methods
    /**
     * For the calls about no registered device yet (POST /device) or with the id in the body
     * (POST /event/custom): no query.
     */
    public final BaseRequest getBodyRequest() {
        params = "";
        body = json;
        return this;
    }

    /**
     * For the calls on this device: query "deviceId=ID". With no setter called the body stays
     * null, as a GET needs.
     */
    public final BaseRequest getDeviceIdRequest() {
        params = "deviceId=" + deviceId;
        body = json;
        return this;
    }
    // endregion
}
