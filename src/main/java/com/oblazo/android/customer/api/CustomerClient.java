package com.oblazo.android.customer.api;

import android.content.Context;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.customer.api.requests.CustomerRequest;
import com.oblazo.android.customer.api.responses.CustomerResponse;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;

/**
 * This class represents the service apis customer of the system using the {@link CustomerRequest}.
 * @property INSTANCE instance of [CustomerClient]
 */
public final class CustomerClient extends BaseClient {

    /**
     * Single shared client. It keeps no per-call state, so each request carries everything that
     * call needs.
     */
    public static final CustomerClient INSTANCE = new CustomerClient();

    // region constructors
    private CustomerClient() {
        super();
    }
    // endregion

    // region private methods
    /**
     * getApiURL
     * @param context context of the app
     * @return api url
     */
    private final String getApiURL(final Context context) {
        // The stored API URL wins over the built-in default whenever it is non-null.
        String url;
        if (PreferenceUtils.getApiURL(context) != null) {
            url = PreferenceUtils.getApiURL(context);
        } else {
            url = "https://device-api.oblazo.com/v2";
        }
        // Drops one trailing slash so that appended paths such as "/customer" don't produce "//".
        // Only a single slash is removed.
        if ("/".equals(url.substring(url.length() - 1))) {
            url = url.substring(0, url.length() - 1);
        }
        url = url.replace("v1", "v2");
        return url;
    }
    // endregion

    // region Public methods
    /**
     * getCustomer.
     * Obtain customer information
     * @param request     request of api
     * @param callback of api
     */
    public final void getCustomer(final CustomerRequest request, final CustomerCallback callback) {
        // Field operations need both the external id check and the request format check. On
        // failure no network call is made.
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // For this call the query string carries only customerId.
            String url = getApiURL(request.getContext()) + "/customer";
            get(url, request.getCustomerRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            // A null callback makes a failed check a silent no-op.
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }

    /**
     * getCustomerField.
     * Get Information inserted in the customer
     * @param request     request of api
     * @param callback    of api
     */
    public final void getCustomerField(final CustomerRequest request, final CustomerFieldCallback callback) {
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Get, put and delete share this path; the HTTP verb selects the operation.
            String url = getApiURL(request.getContext()) + "/customer/field";
            get(url, request.getCustomerFieldRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }

    /**
     * deleteCustomerField.
     * Delete fields of data in the customer
     * @param request     request of api
     * @param callback of api
     */
    public final void deleteCustomerField(final CustomerRequest request, final CustomerCallback callback) {
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            String url = getApiURL(request.getContext()) + "/customer/field";
            // Delete sends the field names in the body, and customerId in the query.
            delete(url, request.deleteCustomerFieldRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }

    /**
     * putCustomerField.
     * Update the values of the customer fields
     * @param request     request of api
     * @param callback {@link CustomerCallback}
     */
    public final void putCustomerField(final CustomerRequest request, final CustomerCallback callback) {
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            String url = getApiURL(request.getContext()) + "/customer/field";
            put(url, request.putCustomerFieldRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }

    /**
     * postCustomerLink.
     * Add a new channel to the customer
     * @param request     request of api
     * @param callback {@link CustomerCallback}
     */
    public final void postCustomerLink(final CustomerRequest request, final CustomerCallback callback) {
        // Link and unlink pair the external id check with the app key check, not with the request
        // format check used by field operations.
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.isAppKeyFormat(request.getContext())) {
            String url = getApiURL(request.getContext()) + "/customer/link";
            // Link and unlink share one body builder; only the verb differs, POST to add and
            // DELETE to remove.
            post(url, request.postAndDeleteCustomerLinkRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }

    /**
     * deleteCustomerLink.
     * Remove a channel to the customer
     * @param request     request of api
     * @param callback {@link CustomerCallback}
     */
    public final void deleteCustomerLink(final CustomerRequest request, final CustomerCallback callback) {
        if (Validations.isExternalIdFormat(request.getContext())
                && Validations.isAppKeyFormat(request.getContext())) {
            String url = getApiURL(request.getContext()) + "/customer/link";
            delete(url, request.postAndDeleteCustomerLinkRequest(), new CustomerResponse(request.getContext(), callback));
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        }
    }
    // endregion

}
