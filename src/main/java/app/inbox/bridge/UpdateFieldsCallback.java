/*
 * Relays the result of updating a customer field to JS. On success the customer the SDK returns is
 * sent as a map, and on failure the error message is forwarded.
 */
package app.inbox.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.models.Customer;

public final class UpdateFieldsCallback extends CustomerCallback {
    final Callback errorCallback;
    final Callback successCallback;
    final CustomerModule module;

    UpdateFieldsCallback(Callback errorCallback, Callback successCallback, CustomerModule module, ReactApplicationContext context) {
        super(context);
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
        this.module = module;
    }

    /**
     * Does nothing without a success Callback; otherwise JS receives the customer as a map built
     * by CustomerModule.
     */
    @Override
    public void onSuccess(Customer customer) {
        if (successCallback != null) {
            successCallback.invoke(CustomerModule.toCustomerMap(module, customer));
        }
    }

    /**
     * A null error object is forwarded to JS as a null argument.
     */
    @Override
    public void onError(com.oblazo.android.commons.models.Error error) {
        if (errorCallback != null) {
            errorCallback.invoke(error == null ? null : error.getErrorMessage());
        }
    }
}
