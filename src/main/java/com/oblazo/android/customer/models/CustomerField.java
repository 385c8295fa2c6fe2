/*
 * Immutable pair of a required field key and an optional value, for example a key read from a
 * payload with a null value.
 */
package com.oblazo.android.customer.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CustomerField {

	/**
	 * Single shared Companion instance; the nested class holds no state or methods, and its public
	 * constructor only forwards to the private one, ignoring the marker.
	 */
	public static final Companion Companion = new Companion(null);

	@NonNull
	private String customerFieldKey;
	@Nullable
	private String customerFieldValue;

	public CustomerField(@NonNull String customerFieldKey, @Nullable String customerFieldValue) {
		this.customerFieldKey = customerFieldKey;
		this.customerFieldValue = customerFieldValue;
	}

	@NonNull
	public String getCustomerFieldKey() {
		return customerFieldKey;
	}

	@Nullable
	public String getCustomerFieldValue() {
		return customerFieldValue;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
