package com.oblazo.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.oblazo.android.api.DeviceClient;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.EventCallback;
import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.PushTokenCallback;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;
import com.oblazo.android.utils.ServiceUtils;

import org.json.JSONObject;

import interfaces.OblazoInterface;

/**
 * Entry point of the SDK: starts it, registers the device and sends its requests to the device
 * API. Every result comes back through the callback of the call.
 */
public final class Oblazo {

    /**
     * The receiver of the pushes that arrive while the app runs, registered by the host.
     */
    private static OblazoInterface oblazoInterface;

    // region constructors
    private Oblazo() {
    }
    // endregion

    // region private methods
    /**
     * Registers the device: POST for a device without a stored id, PUT with the current fields
     * for a known one. A new device gets onNewUserRegistered before onOblazoInitialized.
     */
    private static void registerDevice(final Context context, final Permission[] permissions, final InitCallBack callback) {
        final boolean newDevice = TextUtils.isEmpty(PreferenceUtils.getDeviceId(context));
        DeviceRequest request = new DeviceRequest(context);
        request.setDevice(new Device(context));
        DeviceCallback deviceCallback = new DeviceCallback(context) {
            @Override
            public void onSuccess(JSONObject json) {
                // The answer also carries the application's settings.
                if (json != null) {
                    PreferenceUtils.setInboxAuthMode(context, json.isNull("inboxAuthMode") ? null : json.optString("inboxAuthMode"));
                }
                super.onSuccess(json);
            }

            @Override
            public void onSuccess(Device device) {
                PreferenceUtils.setDeviceId(context, device.getDeviceId());
                if (newDevice) {
                    callback.onNewUserRegistered(device);
                }
                callback.onOblazoInitialized(permissions, device);
            }

            @Override
            public void onFail(Error error) {
                callback.onErrorInitialized(error.getErrorMessage());
            }
        };
        if (newDevice) {
            DeviceClient.postDevice(request, deviceCallback);
        } else {
            DeviceClient.putDevice(request, deviceCallback);
        }
    }

    /**
     * The location permission is reported, granted or not, when the configuration asks for it.
     */
    private static Permission[] getPermissions(final Context context, final Configuration configuration) {
        if (!configuration.isAutoRequestPermissionLocation()) {
            return new Permission[0];
        }
        boolean granted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return new Permission[]{new Permission(Permission.LOCATION, granted)};
    }

    /**
     * Sets the external id of the device; on success it is kept for the customer and inbox calls.
     * A null id logs out on the server, and the stored id stays, so that unlink, which logs out
     * first, still names the customer whose channel it removes.
     */
    private static void putExternalCode(final Context context, final String externalId, final DeviceCallback callback) {
        DeviceRequest request = new DeviceRequest(context);
        request.setExternalCode(externalId);
        DeviceClient.putDevice(request, new DeviceCallback(context) {
            @Override
            public void onSuccess(Device device) {
                if (externalId != null) {
                    PreferenceUtils.setExternalId(context, externalId);
                }
                callback.onSuccess(device);
            }

            @Override
            public void onFail(Error error) {
                callback.onFail(error);
            }
        });
    }

    private static void putEnabled(final Context context, final boolean enabled, final DeviceCallback callback) {
        DeviceRequest request = new DeviceRequest(context);
        request.setEnabled(enabled);
        DeviceClient.putDevice(request, callback);
    }
    // endregion

    // region Public methods
    /**
     * init.
     * Stores the configuration, gets the push token and registers the device.
     * @param context context of the app
     * @param configuration {@link Configuration} of the SDK
     * @param callback {@link InitCallBack}
     */
    public static void init(final Context context, final Configuration configuration, final InitCallBack callback) {
        // A URL left unset is removed, so its client falls back to its default.
        PreferenceUtils.setAppKey(context, configuration.getAppKey());
        PreferenceUtils.setSenderId(context, configuration.getSenderId());
        PreferenceUtils.setApiURL(context, configuration.getUrlDeviceApi());
        PreferenceUtils.setInAppApiURL(context, configuration.getUrlInAppApi());
        PreferenceUtils.setInBoxApiURL(context, configuration.getUrlInboxApi());
        PreferenceUtils.setProductName(context, configuration.getProductName());
        PreferenceUtils.setProductVersion(context, configuration.getProductVersion());
        PreferenceUtils.setDefaultActivity(context, configuration.getDefaultActivity());
        PreferenceUtils.setLocationPermission(context, configuration.isAutoRequestPermissionLocation());
        PreferenceUtils.setWifiFilterEnabled(context, configuration.isWifiFilterEnabled());

        final Permission[] permissions = getPermissions(context, configuration);
        ServiceUtils.getPushToken(context, new PushTokenCallback() {
            @Override
            public void onSuccess(String token) {
                registerDevice(context, permissions, callback);
            }

            @Override
            public void onError(Error error) {
                callback.onErrorInitialized(error.getErrorMessage());
            }
        });
    }

    /**
     * sendCustomEvent.
     * @param event type of the event
     * @param customData data of the event, may be null
     * @param callback {@link EventCallback}
     */
    public static void sendCustomEvent(final Context context, final String event, final JSONObject customData, final EventCallback callback) {
        DeviceRequest request = new DeviceRequest(context);
        request.setEvent(event, customData);
        DeviceClient.postEvent(request, callback);
    }

    /**
     * logIn.
     * Assigns the external id of the user to this device.
     */
    public static void logIn(final Context context, final String externalId, final DeviceCallback callback) {
        putExternalCode(context, externalId, callback);
    }

    /**
     * logOut.
     * Removes the external id from this device.
     */
    public static void logOut(final Context context, final DeviceCallback callback) {
        putExternalCode(context, null, callback);
    }

    public static void deviceEnable(final Context context, final DeviceCallback callback) {
        putEnabled(context, true, callback);
    }

    public static void deviceDisable(final Context context, final DeviceCallback callback) {
        putEnabled(context, false, callback);
    }

    /**
     * showPopUp.
     * Shows the in-app campaign inAppCode, see {@link InAppOblazo#createPopUp}.
     */
    public static void showPopUp(final View view, final Context context, final String inAppCode, final ImageButton closeIcon, final boolean closeIconDisabled, final ShowInAppCallback callback) {
        InAppOblazo.createPopUp(view, context, inAppCode, closeIcon, closeIconDisabled, callback);
    }

    public static void topicsList(final Context context, final TopicsCallback callback) {
        DeviceClient.getTopics(new DeviceRequest(context), callback);
    }

    public static void topicsSubscribe(final Context context, final String[] topics, final TopicsCallback callback) {
        DeviceRequest request = new DeviceRequest(context);
        request.setTopics(topics);
        DeviceClient.postTopics(request, callback);
    }

    public static void topicsUnsubscribe(final Context context, final String[] topics, final TopicsCallback callback) {
        DeviceRequest request = new DeviceRequest(context);
        request.setTopics(topics);
        DeviceClient.deleteTopics(request, callback);
    }

    /**
     * Registers the receiver of the pushes that arrive while the app runs; the last one wins.
     */
    public static void setOblazoInterface(final OblazoInterface receiver) {
        oblazoInterface = receiver;
    }

    /**
     * @return the registered receiver of pushes, or null
     */
    public static OblazoInterface getOblazoInterface() {
        return oblazoInterface;
    }
    // endregion
}
