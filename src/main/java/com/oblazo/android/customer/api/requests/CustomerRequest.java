/*
 * Builds the query string and JSON body that CustomerClient sends for each customer call. The
 * constructor reads the external id and device id from preferences, and the setters store fields,
 * field names and a channel. Each public builder then writes the inherited params and body and
 * returns this same object. Setters must therefore run before the builder, and a later builder
 * overwrites what an earlier one wrote.
 */
package com.oblazo.android.customer.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.utils.PreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It represents all the atributes of an Customer interaction that any method of the service
 * needs. This class is used in {@link com.oblazo.android.customer.api.CustomerClient} for its methods needs
 * to specify the request.
 */
public final class CustomerRequest extends BaseRequest {

    private String customerId;
    private String deviceId;
    private JSONObject fields;
    private ArrayList<String> fieldNames;
    private String link;
    private Channel channel;

    // region constructors
    public CustomerRequest(final Context context) {
        super(context);
        // May be null when no external id is stored; the query builders then leave out customerId.
        this.customerId = PreferenceUtils.getExternalId(context);
        this.deviceId = PreferenceUtils.getDeviceId(context);
        this.context = context;
    }
    // endregion

    // region getters and setters
    public final String getCustomerId() {
        return customerId;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final JSONObject getFields() {
        return fields;
    }

    public final void setFields(JSONObject fields) {
        this.fields = fields;
    }

    public final void setFieldNames(ArrayList<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public final void setChannel(Channel channel) {
        this.channel = channel;
    }
    // endregion

    // region private methods
    private String createQueryString() {
        // Example: customerId "42" with fieldNames ["a","b"] gives "customerId=42&fieldNames=a,b".
        // With a null customerId the result starts with "&".
        String params = "";
        String customerBuffer = "", fieldsBuffer = "", fieldsNameBuffer = "";
        customerBuffer += createQueryStringCustomerId();
        params = params + customerBuffer;
        if (fieldNames != null) {
            int size = fieldNames.size();
            for (int x = 0; x < size; x++) {
                // The last name gets no trailing comma, so the list never ends in ",". An empty
                // list yields "&fieldNames=".
                if (fieldNames.size() == x + 1) {
                    fieldsNameBuffer += fieldNames.get(x);
                } else {
                    fieldsNameBuffer += fieldNames.get(x) + ",";
                }
            }
            fieldsBuffer += "&fieldNames=" + fieldsNameBuffer;
            params += fieldsBuffer;
        }
        if (fields != null) {
            // Appends the JSONObject's string form directly, without URL encoding.
            params += "&fields=" + getFields();
        }
        return params;
    }

    private String createQueryStringCustomerId() {
        // Returns an empty string rather than null, so callers can concatenate it safely.
        String customerBuffer = "";
        if (customerId != null) {
            customerBuffer += "customerId=" + customerId;
        }
        return customerBuffer;
    }

    private JSONObject createBodyJson() {
        JSONObject params = new JSONObject();
        try {
            // Channel data is added only for link requests; a field update has no channel set.
            if (channel != null) {
                params.put("customerId", getCustomerId());
                params.put("channel", channel.getType());
                params.put("deviceId", getDeviceId());
            }
            params.put("link", link);
            if (fields != null) {
                // When fields is set, it replaces the whole body, so any channel entries built
                // above are dropped.
                params = fields;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject createDeleteBodyJson() {
        JSONObject params = new JSONObject();
        // Shadows the fields member; this array holds only the names to delete.
        JSONArray fields = new JSONArray();
        try {
            if (fieldNames != null) {
                int size = fieldNames.size();
                for (int x = 0; x < size; x++) {
                    fields.put(fieldNames.get(x));
                }
            }
            // Always sent, even as an empty array when fieldNames is null. Example: ["a"] gives
            // {"fields":["a"]}.
            params.put("fields", fields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    // endregion


    // region Public methods
    public final BaseRequest getCustomerRequest() {
        params = createQueryStringCustomerId();
        return this;
    }

    public final BaseRequest getCustomerFieldRequest() {
        params = createQueryString();
        return this;
    }

    public final BaseRequest deleteCustomerFieldRequest() {
        params = createQueryStringCustomerId();
        body = createDeleteBodyJson();
        return this;
    }

    public final BaseRequest putCustomerFieldRequest() {
        params = createQueryStringCustomerId();
        body = createBodyJson();
        return this;
    }

    public final BaseRequest postAndDeleteCustomerLinkRequest() {
        // Link calls carry the customer id in the body, so no query string is sent.
        params = "";
        body = createBodyJson();
        return this;
    }
    // endregion


}
