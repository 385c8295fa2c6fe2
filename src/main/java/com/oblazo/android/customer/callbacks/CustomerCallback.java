/*
 * Adapts the generic success and failure callbacks into customer-typed ones: a JSON success
 * payload becomes a Customer, which falls back to the ids stored in preferences when the payload
 * is null, and failures are passed unchanged to onError.
 */
package com.oblazo.android.customer.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.customer.models.Customer;

import org.json.JSONObject;

public abstract class CustomerCallback extends BaseCallback {
	private final Context context;

	/**
	 * Constructor of the class
	 *
	 * @param context The context of the app
	 */
	public CustomerCallback(@NonNull Context context) {

		this.context = context;
	}

	public abstract void onSuccess(@NonNull Customer customer);

	@Override
	public void onSuccess(JSONObject data) {
		// With null data the subclass still receives a Customer, holding only the ids read from
		// preferences.
		Customer customer = new Customer(context);
		if (null != data) {
			customer = new Customer(getContext(), data);
		}
		onSuccess(customer);
	}

	public abstract void onError(@NonNull Error error);

	@Override
	public void onFail(Error error) {
		onError(error);
	}

	public final Context getContext() {
		return context;
	}
}
