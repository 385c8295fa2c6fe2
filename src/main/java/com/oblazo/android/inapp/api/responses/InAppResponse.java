package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.callbacks.InAppCallback;

import org.json.JSONObject;

public final class InAppResponse extends BaseResponse {

	/**
	 * Class constructor
	 *
	 */
	public InAppResponse(Context context, InAppCallback callback) {
		super(context, callback);
	}

	/**
	 * Method that processes the data of the response.
	 *
	 * @param responseCode The http code of the response
	 * @param message      The message with the error
	 * @param data         The data of the response: the campaign JSON
	 */
	@Override
	public void processData(int responseCode, String message, JSONObject data) {
		super.processData(responseCode, message, data);
		// Only 2xx statuses count as success. Every other status becomes an API error.
		if (200 <= statusCode && statusCode < 300) {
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
