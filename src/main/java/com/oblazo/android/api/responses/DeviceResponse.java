package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public final class DeviceResponse extends BaseResponse {

	/**
	 * Class constructor
	 *
	 */
	public DeviceResponse(Context context, BaseCallback callback) {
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
		// 2xx hands the answer on; any other status, or 0 for no connection, is an API error.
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
