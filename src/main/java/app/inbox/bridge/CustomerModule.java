/*
 * Exposes the customer operations of the CustomerOblazo singleton to React Native. Each public
 * method converts its JS arguments into a plain Java list or a JSONObject. It then starts the SDK
 * call with the shared context and passes a callback object that wraps the caller's success and
 * error Callbacks. Those callback objects turn SDK results back into WritableMap or WritableArray
 * values through the static toCustomerMap and toFieldArray helpers, which reach this instance's
 * private builders.
 */
package app.inbox.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.customer.CustomerOblazo;
import com.oblazo.android.customer.models.Customer;
import com.oblazo.android.customer.models.CustomerField;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges React Native calls to CustomerOblazo. Results reach JS only through the success or
 * error Callback passed to each call.
 */
public final class CustomerModule {

    /**
     * Context given to every CustomerOblazo call and to the superclass constructor of each
     * callback object.
     */
    private final ReactApplicationContext context;

    public CustomerModule(ReactApplicationContext reactContext) {
        context = reactContext;
    }

    /**
     * Static entry points that let the callback classes convert SDK results with this module's
     * private builders; the raw ArrayList is handed on unchecked as a list of CustomerField.
     */
    public static final WritableArray toFieldArray(CustomerModule module, ArrayList list) {
        return module.buildFieldArray(list);
    }

    public static final WritableMap toCustomerMap(CustomerModule module, Customer customer) {
        return module.buildCustomerMap(customer);
    }

    /**
     * Builds one map per field, in input order, so the JS array has as many entries as the list. A
     * null key or value only omits that property: fields (plan, gold) and (tier, null) give [{key:
     * plan, value: gold}, {key: tier}].
     */
    private final WritableArray buildFieldArray(ArrayList<CustomerField> customerFields) {
        WritableArray mapFields = Arguments.createArray();
        int i = 0;
        while (i < customerFields.size()) {
            WritableMap field = Arguments.createMap();
            String key = customerFields.get(i).getCustomerFieldKey();
            if (key != null) {
                field.putString("key", key);
            }
            String value = customerFields.get(i).getCustomerFieldValue();
            if (value != null) {
                field.putString("value", value);
            }
            mapFields.pushMap(field);
            ++i;
        }
        return mapFields;
    }

    /**
     * Copies five string properties of the customer; a null customer throws NullPointerException
     * at the first getter.
     */
    private final WritableMap buildCustomerMap(Customer customer) {
        WritableMap mapCustomer = Arguments.createMap();
        mapCustomer.putString("id", customer.getId());
        mapCustomer.putString("customerId", customer.getCustomerId());
        mapCustomer.putString("applicationId", customer.getApplicationId());
        mapCustomer.putString("createdAt", customer.getCreatedAt());
        mapCustomer.putString("updatedAt", customer.getUpdatedAt());
        return mapCustomer;
    }

    // Reads the "key" entry of each map in the array.
    private final ArrayList<String> parseFieldNames(ReadableArray fieldNames) throws JSONException {
        // Stays null for a null array, so getCustomerInformation passes null on to the SDK rather
        // than an empty list.
        ArrayList<String> names = null;
        if (fieldNames != null) {
            names = new ArrayList<>();
            int i = 0;
            int size = fieldNames.size();
            while (i < size) {
                // Each map is turned into text with toString and parsed again as JSON. getString
                // throws JSONException when an entry has no key, which aborts
                // getCustomerInformation before any SDK call.
                JSONObject field = new JSONObject(fieldNames.getMap(i++).toString());
                names.add(field.getString("key"));
            }
        }
        return names;
    }

    /**
     * Turns {key: plan, value: gold} into the one-entry object {plan: gold}. A null key leaves the
     * object empty, and org.json's put stores nothing for a null value, so that case also yields
     * an empty object.
     */
    private final JSONObject buildFieldObject(ReadableMap params) throws JSONException {
        JSONObject objectField = new JSONObject();
        String key = params.getString("key");
        String value = params.getString("value");
        if (key != null) {
            objectField.put(key, value);
        }
        return objectField;
    }

    public final void deleteFields(ReadableMap params, Callback successCallback, Callback errorCallback) {
        // Unlike getCustomerInformation, this expects an array of plain strings rather than maps
        // with a key entry.
        ReadableArray fieldNames = params.getArray("fieldNames");
        if (fieldNames != null) {
            ArrayList<String> names = new ArrayList<>();
            int size = fieldNames.size();
            // The index is increased before the read, so reading i - 1 visits 0 through size - 1;
            // for size 3 it reads 0, 1 and 2. Null entries are skipped, and an empty array still
            // sends an empty list to the SDK.
            if (size > 0) {
                int i = 0;
                do {
                    ++i;
                    String name = fieldNames.getString(i - 1);
                    if (name != null) {
                        names.add(name);
                    }
                } while (i < size);
            }
            CustomerOblazo.INSTANCE.deleteValuesFromCustomerFields(context, names, new DeleteFieldsCallback(errorCallback, successCallback, this, context));
        } else if (errorCallback != null) {
            errorCallback.invoke("delete values with field names null");
        }
    }

    public final void getCustomer(Callback successCallback, Callback errorCallback) {
        CustomerOblazo.INSTANCE.getCustomer(context, new GetCustomerCallback(errorCallback, successCallback, this, context));
    }

    /**
     * A JSONException from parsing propagates to the caller, and in that case neither JS Callback
     * is invoked.
     */
    public final void getCustomerInformation(ReadableArray fieldNames, Callback successCallback, Callback errorCallback) throws JSONException {
        ArrayList<String> names = parseFieldNames(fieldNames);
        CustomerOblazo.INSTANCE.getCustomerInformation(context, names, new GetCustomerInformationCallback(errorCallback, successCallback, this, context));
    }

    public final void linkCustomer(Channel pushChannel, Callback successCallback, Callback errorCallback) {
        // The link and unlink callbacks take no module because their success path sends no
        // customer data.
        CustomerOblazo.INSTANCE.linkCustomer(context, pushChannel, new LinkCustomerCallback(errorCallback, successCallback, context));
    }

    public final void unlinkCustomer(Channel pushChannel, Callback successCallback, Callback errorCallback) {
        CustomerOblazo.INSTANCE.unlinkCustomer(context, pushChannel, new UnlinkCustomerCallback(errorCallback, successCallback, context));
    }

    public final void updateFields(ReadableMap params, Callback successCallback, Callback errorCallback) throws JSONException {
        // The SDK receives whatever buildFieldObject produced, including an empty object.
        JSONObject fieldParams = buildFieldObject(params);
        CustomerOblazo.INSTANCE.updateValueToCustomerFields(context, fieldParams, new UpdateFieldsCallback(errorCallback, successCallback, this, context));
    }
}
