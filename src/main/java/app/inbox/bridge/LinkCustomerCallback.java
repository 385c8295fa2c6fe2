package app.inbox.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.models.Customer;

/**
 * Success ignores the customer and invokes the JS callback with no arguments. On error it sends
 * the message, or null when no Error is given. A null callback is skipped.
 */
public final class LinkCustomerCallback extends CustomerCallback {
    final Callback errorCallback;
    final Callback successCallback;

    /**
     * The first argument is the error callback and the second is the success callback.
     */
    LinkCustomerCallback(Callback callback, Callback callback1, ReactApplicationContext context) {
        super(context);
        errorCallback = callback;
        successCallback = callback1;
    }

    @Override
    public void onSuccess(Customer customer) {
        Callback callback = successCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public void onError(com.oblazo.android.commons.models.Error error) {
        Callback callback = errorCallback;
        if (callback != null) {
            callback.invoke(error == null ? null : error.getErrorMessage());
        }
    }
}
