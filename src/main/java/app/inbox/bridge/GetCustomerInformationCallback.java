/*
 * Relays the result of a customer field query to JS. On success the field list becomes an array of
 * key/value maps, and on failure the error message is forwarded.
 */
package app.inbox.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;
import com.oblazo.android.customer.models.CustomerField;

import java.util.ArrayList;

public final class GetCustomerInformationCallback extends CustomerFieldCallback {
    final Callback errorCallback;
    final Callback successCallback;
    final CustomerModule module;

    GetCustomerInformationCallback(Callback errorCallback, Callback successCallback, CustomerModule module, ReactApplicationContext context) {
        super(context);
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
        this.module = module;
    }

    /**
     * Does nothing without a success Callback; otherwise JS receives one map per returned field,
     * in the SDK's order, with key and value present only when non-null.
     */
    @Override
    public void onSuccess(ArrayList<CustomerField> customerFields) {
        if (successCallback != null) {
            successCallback.invoke(CustomerModule.toFieldArray(module, customerFields));
        }
    }

    /**
     * A null error object is forwarded as a null argument rather than being skipped.
     */
    @Override
    public void onError(com.oblazo.android.commons.models.Error error) {
        if (errorCallback != null) {
            errorCallback.invoke(error == null ? null : error.getErrorMessage());
        }
    }
}
