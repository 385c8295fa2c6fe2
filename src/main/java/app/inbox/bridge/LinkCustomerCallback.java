/*
 * Relays the outcome of linking the customer to a push channel. On success JS is told only that
 * the call succeeded, and on failure it receives the error message.
 */
package app.inbox.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.models.Customer;

public final class LinkCustomerCallback extends CustomerCallback {
    final Callback errorCallback;
    final Callback successCallback;

    LinkCustomerCallback(Callback errorCallback, Callback successCallback, ReactApplicationContext context) {
        super(context);
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }

    /**
     * The customer from the SDK is ignored, and the success Callback is invoked with no arguments.
     */
    @Override
    public void onSuccess(Customer customer) {
        if (successCallback != null) {
            successCallback.invoke();
        }
    }

    /**
     * A null error object reaches JS as a null argument.
     */
    @Override
    public void onError(com.oblazo.android.commons.models.Error error) {
        if (errorCallback != null) {
            errorCallback.invoke(error == null ? null : error.getErrorMessage());
        }
    }
}
