/*
 * Holds a customer record whose customer and application ids start from values kept in preferences
 * and are overridden by any matching keys in a server JSON object, which can also write the
 * application id back to preferences. toString serialises the five fields back to JSON.
 */
package com.oblazo.android.customer.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Customer {
	/**
	 * The key names are per-instance finals set in the base constructor, so they can only be read
	 * after this(context) has run.
	 */
	private final String ID;
	private final String CUSTOMER_ID;
	private final String APPLICATION_ID;
	private final String CREATED_AT;
	private final String UPDATED_AT;
	private String id;
	private String customerId;
	private String applicationId;
	private String createdAt;
	private String updatedAt;


	public Customer(Context context) {
		ID = "id";
		CUSTOMER_ID = "customerId";
		APPLICATION_ID = "applicationId";
		CREATED_AT = "createdAt";
		UPDATED_AT = "updatedAt";

		this.customerId = PreferenceUtils.getExternalId(context);
		this.applicationId = PreferenceUtils.getApplicationId(context);
	}

	public Customer(@NonNull Context context, JSONObject data) {
		// Defaults load first; each key present in the JSON then replaces its field, and absent
		// keys leave the default or null.
		this(context);
		try {
			if (null != data) {
				if (data.has(CUSTOMER_ID)) {
					setCustomerId(data.getString(CUSTOMER_ID));
				}
				if (data.has(APPLICATION_ID)) {
					setApplicationId(data.getString(APPLICATION_ID));
					// Only an application id that was received is persisted, so later customers
					// built from preferences start from it.
					PreferenceUtils.setApplicationId(context, this.getApplicationId());
				}
				if (data.has(ID)) {
					setId(data.getString(ID));
				}
				if (data.has(CREATED_AT)) {
					setCreatedAt(data.getString(CREATED_AT));
				}
				if (data.has(UPDATED_AT)) {
					setUpdatedAt(data.getString(UPDATED_AT));
				}
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			// A null field makes put drop the key, so unset fields are missing from the output
			// instead of written as null.
			json.put(ID, id);
			json.put(CREATED_AT, createdAt);
			json.put(UPDATED_AT, updatedAt);
			json.put(CUSTOMER_ID, customerId);
			json.put(APPLICATION_ID, applicationId);
			return json.toString();
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast is unchecked and T is inferred as RuntimeException at call sites, so the
		// checked JSONException propagates without a throws clause; the method never returns
		// normally.
		throw (T) throwable;
	}
}
