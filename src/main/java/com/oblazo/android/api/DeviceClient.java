package com.oblazo.android.api;

import android.content.Context;

import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.EventCallback;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.customer.api.responses.CustomerResponse;

/**
 * This class represents the device API of the system using the {@link DeviceRequest}: the device,
 * its custom events and its topics. The customer API answers on the same server and in the same
 * way, so the answer goes to the callback through {@link CustomerResponse}.
 */
public final class DeviceClient extends BaseClient {

    // region constructors
    private DeviceClient() {
        super();
    }
    // endregion

    // region private methods
    /**
     * getApiURL
     * @param context context of the app
     * @return api url, the same one the customer calls use
     */
    private static String getApiURL(final Context context) {
        String url = PreferenceUtils.getApiURL(context) != null ? PreferenceUtils.getApiURL(context) : "https://device-api.oblazo.com/v2";
        // Drops one trailing slash so that appended paths such as "/device" don't produce "//".
        if ("/".equals(url.substring(url.length() - 1))) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Calls on a registered device need the app key and the device id stored. Otherwise the
     * callback fails and nothing is sent.
     */
    private static boolean isValid(final Context context, final BaseCallback callback) {
        if (Validations.INSTANCE.isValidFormatRequest(context)) {
            return true;
        }
        callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        return false;
    }
    // endregion

    // region Public methods
    /**
     * postDevice.
     * Registers this device; it has no id yet, so only the app key is needed.
     */
    public static void postDevice(final DeviceRequest request, final DeviceCallback callback) {
        Context context = request.getContext();
        if (Validations.isAppKeyFormat(context)) {
            post(getApiURL(context) + "/device", request.getBodyRequest(), new CustomerResponse(context, callback));
        } else {
            callback.onFail(ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey is null or empty"));
        }
    }

    /**
     * putDevice.
     * Updates the fields of this device that the request carries.
     */
    public static void putDevice(final DeviceRequest request, final DeviceCallback callback) {
        Context context = request.getContext();
        if (isValid(context, callback)) {
            put(getApiURL(context) + "/device", request.getDeviceIdRequest(), new CustomerResponse(context, callback));
        }
    }

    /**
     * postEvent.
     * Sends a custom event of this device.
     */
    public static void postEvent(final DeviceRequest request, final EventCallback callback) {
        Context context = request.getContext();
        if (isValid(context, callback)) {
            post(getApiURL(context) + "/event/custom", request.getBodyRequest(), new CustomerResponse(context, callback));
        }
    }

    /**
     * getTopics.
     * The application's topics with this device's subscriptions.
     */
    public static void getTopics(final DeviceRequest request, final TopicsCallback callback) {
        Context context = request.getContext();
        if (isValid(context, callback)) {
            get(getApiURL(context) + "/device/topics", request.getDeviceIdRequest(), new CustomerResponse(context, callback));
        }
    }

    /**
     * postTopics.
     * Subscribes this device to the topics of the request.
     */
    public static void postTopics(final DeviceRequest request, final TopicsCallback callback) {
        Context context = request.getContext();
        if (isValid(context, callback)) {
            post(getApiURL(context) + "/device/topics", request.getDeviceIdRequest(), new CustomerResponse(context, callback));
        }
    }

    /**
     * deleteTopics.
     * Unsubscribes this device from the topics of the request.
     */
    public static void deleteTopics(final DeviceRequest request, final TopicsCallback callback) {
        Context context = request.getContext();
        if (isValid(context, callback)) {
            delete(getApiURL(context) + "/device/topics", request.getDeviceIdRequest(), new CustomerResponse(context, callback));
        }
    }
    // endregion
}
