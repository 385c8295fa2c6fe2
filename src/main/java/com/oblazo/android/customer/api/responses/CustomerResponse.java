package com.oblazo.android.customer.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public final class CustomerResponse extends BaseResponse {

	/**
	 * Class constructor
	 *
	 */
	public CustomerResponse(Context context, BaseCallback callback) {
		super(context, callback);
	}

	/**
	 * Method that processes the data of the response.
	 *
	 * @param responseCode The http code of the response
	 * @param message      The message with the error
	 * @param data         The data of the response
	 */
	@Override
	public void processData(int responseCode, String message, JSONObject data) {
		super.processData(responseCode, message, data);
		// Only 2xx statuses count as success. Every other status, 3xx included, becomes an API
		// error built from the status code and message.
		if (200 <= statusCode && statusCode < 300) {
			// With no callback, the response is dropped without any notice.
			if (null != callback) {
				callback.onSuccess(this.data);
			}
		} else {
			if (null != callback) {
				Error error = ErrorUtils.INSTANCE.apiError(statusCode, this.message);
				callback.onFail(error);
			}
		}
	}
}
