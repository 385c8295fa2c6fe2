/*
 * Turns a success payload into a list of CustomerField keys and hands it to the subclass, while
 * failures go straight to onError. A malformed payload leaves onSuccess as an unchecked rethrow of
 * the JSONException.
 */
package com.oblazo.android.customer.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.customer.models.CustomerField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerFieldCallback extends BaseCallback {
	private final Context context;

	/**
	 * Constructor of the class
	 *
	 * @param context The context of the app
	 */
	public CustomerFieldCallback(@NonNull Context context) {
		this.context = context;
	}

	public abstract void onSuccess(@NonNull ArrayList<CustomerField> customerFields);

	@Override
	public void onSuccess(JSONObject data) {
		try {
			ArrayList<CustomerField> customerFields = new ArrayList<>();
			if (null != data) {
				// The payload must hold a "customerField" array; without it getJSONArray throws
				// and the subclass onSuccess is never reached.
				JSONArray jsonArray = data.getJSONArray("customerField");
				int len = jsonArray.length();
				for (int i = 0; i < len; ++i) {
					String value = jsonArray.getString(i);
					// Each array string becomes a key with no value, so
					// {"customerField":["age","city"]} yields two fields whose values are null.
					customerFields.add(new CustomerField(value, null));
				}
			}
			// Null data still reaches the subclass, as an empty list.
			onSuccess(customerFields);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public abstract void onError(@NonNull Error error);

	@Override
	public void onFail(Error error) {
		onError(error);
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
