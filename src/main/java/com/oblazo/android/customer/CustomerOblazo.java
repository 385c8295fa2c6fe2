package com.oblazo.android.customer;

import android.content.Context;

import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.customer.api.CustomerClient;
import com.oblazo.android.customer.api.requests.CustomerRequest;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bussines layer for Customer,
 * Provides the communication with the backed to link, unlink,
 * insert information and get the information inserted.
 */
public final class CustomerOblazo {

    /**
     * Single shared instance. The class holds no state, so every call builds its own request from
     * the values stored at that moment.
     */
    public static final CustomerOblazo INSTANCE = new CustomerOblazo();

    // region Constructors
    private CustomerOblazo() {
    }
    // endregion

    // region Public methods
    /**
     * getCustomer.
     * Obtain customer information
     * @param context context of the app
     * @param callback {@link CustomerCallback}
     */
    public final void getCustomer(final Context context, final CustomerCallback callback) {
        // A fresh request per call reads the external id and device id now, so a change to them
        // takes effect on the next call.
        CustomerRequest request = new CustomerRequest(context);
        CustomerClient.INSTANCE.getCustomer(request, callback);
    }

    /**
     * getCustomerInformation.
     * Get Information inserted in the customer
     * @param context context of the app
     * @param fieldNames array with the customer field names
     * @param callback {@link CustomerFieldCallback}
     */
    public final void getCustomerInformation(final Context context,
                                       final ArrayList<String> fieldNames,
                                       final CustomerFieldCallback callback) {
        CustomerRequest request = new CustomerRequest(context);
        // A null list leaves fieldNames unset, so the query carries only the customer id and no
        // fieldNames parameter.
        if (fieldNames != null) {
            request.setFieldNames(fieldNames);
        }
        CustomerClient.INSTANCE.getCustomerField(request, callback);
    }

    /**
     * deleteValuesFromCustomerFields.
     * Delete fields of data in the customer
     * @param context context of the app
     * @param fieldNames array with the names of the fields used in the customer
     * @param callback {@link CustomerCallback}
     */
    public final void deleteValuesFromCustomerFields(final Context context,
                                               final ArrayList<String> fieldNames,
                                               final CustomerCallback callback) {
        CustomerRequest request = new CustomerRequest(context);
        // Null is passed straight through. The delete body then holds an empty "fields" array.
        request.setFieldNames(fieldNames);
        CustomerClient.INSTANCE.deleteCustomerField(request, callback);
    }

    /**
     * updateValueToCustomerFields.
     * Update the values of the customer fields
     * @param context context of the app
     * @param fields list of fields to upload to the customer
     * @param callback {@link CustomerCallback}
     */
    public final void updateValueToCustomerFields(final Context context,
                                            final JSONObject fields,
                                            final CustomerCallback callback) {
        CustomerRequest request = new CustomerRequest(context);
        // A non-null fields object becomes the whole request body, with no channel or device keys
        // added.
        request.setFields(fields);
        CustomerClient.INSTANCE.putCustomerField(request, callback);
    }

    /**
     * linkCustomer.
     * Add a new channel to the customer
     * @param context context of the app
     * @param channel {@link Channel} associated with the customer
     * @param callback {@link CustomerCallback}
     */
    public final void linkCustomer(final Context context, final Channel channel, final CustomerCallback callback) {
        CustomerRequest request = new CustomerRequest(context);
        // A null channel sends a body without customerId, channel and deviceId. Linking is
        // validated with the app key check, not the field request check.
        request.setChannel(channel);
        CustomerClient.INSTANCE.postCustomerLink(request, callback);
    }

    /**
     * unlinkCustomer.
     * Remove a channel to the customer
     * @param context context of the app
     * @param channel {@link Channel} associated with the customer
     * @param callback {@link CustomerCallback}
     */
    public final void unlinkCustomer(final Context context, final Channel channel, final CustomerCallback callback) {
        CustomerRequest request = new CustomerRequest(context);
        request.setChannel(channel);
        CustomerClient.INSTANCE.deleteCustomerLink(request, callback);
    }
    // endregion
}
