/*
 * Builds the body of a click event for one inApp. The constructor captures the stored device id
 * and the ids passed in. EventPostInAppRequest must then be called to put them into the inherited
 * body before the request is sent.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the click statistic of an inApp.
 */
public class EventInAppRequest extends BaseRequest {

    private final String deviceId;
    private final int inAppId;
    private final int lastVersionId;
    private final String clickedButton;

    public EventInAppRequest(Context context, int inAppId, int lastVersionId, String clickedButton) {
        super(context);
        // Read once here, so a device id stored later is not picked up; when none is stored it is
        // null, and org.json leaves the deviceId key out of the body.
        this.deviceId = PreferenceUtils.getDeviceId(context);
        this.inAppId = inAppId;
        this.lastVersionId = lastVersionId;
        this.clickedButton = clickedButton;
    }

    /**
     * Fills the body of the event, e.g. {"deviceId":"abc","inAppId":1,"lastVersionId":2,
     * "clickedButton":"content","eventType":"click"}, and returns this same object.
     */
    public BaseRequest EventPostInAppRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("inAppId", inAppId);
            json.put("lastVersionId", lastVersionId);
            json.put("clickedButton", clickedButton);
            json.put("eventType", "click");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assigned even after a failed put, so the body then holds only the keys put before the
        // failure.
        this.body = json;
        return this;
    }
}
