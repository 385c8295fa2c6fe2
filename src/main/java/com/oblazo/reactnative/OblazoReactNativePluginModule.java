/*
 * Bridges a React Native JavaScript app to the Oblazo Android SDK. Each @ReactMethod reads its
 * arguments from bridge maps, arrays or strings and calls the matching Oblazo, InAppOblazo,
 * InAppUtils, ServiceUtils, CustomerModule or InboxModule entry point. It then relays the outcome
 * to JS through the success or error Callback it was given. SDK models such as Device, Push, Topic
 * and InApp are turned into WritableMaps by the converters at the end of the class, and getInApp
 * rebuilds an InApp from that map shape so JS can hand an in-app back for taps and dismissals. The
 * constructor registers the module with Oblazo as its OblazoInterface, so SDK messages reach
 * onMessageReceived and are emitted to JS as device events.
 */
package com.oblazo.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.oblazo.android.Configuration;
import com.oblazo.android.Oblazo;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.EventCallback;
import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.PushTokenCallback;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.models.BaseAction;
import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.models.PushAction;
import com.oblazo.android.commons.models.PushButton;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.Utils.InAppSendStatistics;
import com.oblazo.android.inapp.Utils.InAppTimesClickedUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.models.InAppProperties;
import com.oblazo.android.inapp.models.InAppSchema;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.ExternalApp;
import com.oblazo.android.models.Permission;
import com.oblazo.android.models.Topic;
import com.oblazo.android.utils.ServiceUtils;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import app.inbox.bridge.CustomerModule;
import app.inbox.bridge.InboxModule;

import interfaces.OblazoInterface;

/**
 * React Native native module exposed under the name returned by getName. Its only instance state
 * is the React context. Customer and inbox calls are delegated to helper modules built fresh on
 * each call.
 */
@SuppressWarnings("unused")
public final class OblazoReactNativePluginModule extends ReactContextBaseJavaModule implements OblazoInterface {

    /**
     * Keys read from the map JS passes to init. JS must use exactly these names, or the value is
     * treated as absent and the builder default stays.
     */
    private static final String JSON_APP_KEY = "appKey";
    private static final String JSON_SENDER_ID = "senderId";
    private static final String JSON_PRODUCT_NAME = "productName";
    private static final String JSON_PRODUCT_VERSION = "productVersion";
    private static final String JSON_REQUEST_LOCATION = "requestLocation";
    private static final String JSON_WIFI_FILTER = "wifiFilterEnabled";
    private static final String JSON_URL_DEVICE_API = "urlDeviceApi";
    private static final String JSON_URL_INAPP_API = "urlInAppApi";
    private static final String JSON_URL_INBOX_API = "urlInboxApi";
    private static OblazoInterface oblazoInterface;
    public static final Companion Companion = new Companion();

    /**
     * Bridge context given at construction. It serves as the Android Context for SDK calls,
     * resource lookup and starting activities, and as the source of the current Activity.
     */
    private final ReactApplicationContext reactContext;


    public OblazoReactNativePluginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registering here, while React Native creates the module, puts the message hook in place
        // before any JS call. Incoming SDK messages then flow to onMessageReceived on this
        // instance.
        Oblazo.setOblazoInterface(this);
    }


    /*Methods @ReactMethods*/

    @SuppressWarnings("unused")
    @ReactMethod
    public final void init(ReadableMap params, Callback successCallback, Callback errorCallback) {
        // appKey and senderId are required and are read first. If either is missing, null or
        // blank, the method returns at once and invokes neither callback, so JS gets no answer.
        ReactApplicationContext context = reactContext;

        String appKey = null;
        if (params.hasKey(JSON_APP_KEY)) {
            appKey = params.getString(JSON_APP_KEY);
        }
        String senderId = null;
        if (params.hasKey(JSON_SENDER_ID)) {
            senderId = params.getString(JSON_SENDER_ID);
        }

        // StringsKt.isBlank also rejects whitespace-only text, so an appKey of "   " is refused
        // just like a missing key.
        if (appKey == null || StringsKt.isBlank(appKey) || senderId == null || StringsKt.isBlank(senderId)) return;

        Configuration.Builder builder = new Configuration.Builder(appKey, senderId);

        // The defaults name the React Native bridge. A JS value replaces a default only when its
        // key exists and its value is not null. An explicit null therefore keeps "reactnative" and
        // the default version.
        String productName = "reactnative";
        if (params.hasKey(JSON_PRODUCT_NAME)) {
            String name = params.getString(JSON_PRODUCT_NAME);
            if (name != null)
                productName = name;
        }
        String productVersion = "1.3.3";
        if (params.hasKey(JSON_PRODUCT_VERSION)) {
            String version = params.getString(JSON_PRODUCT_VERSION);
            if (version != null)
                productVersion = version;
        }
        builder.setProductName(productName);
        builder.setProductVersion(productVersion);

        // The class name of the activity in front when init runs becomes the SDK's default
        // activity. If no activity is current at that moment, no default is set on the builder.
        Activity currentActivity = getReactContext().getCurrentActivity();
        if (currentActivity != null) {
            builder.setDefaultActivity(currentActivity.getClass().getName());
        }

        // The optional flags and endpoint URLs are forwarded only when their keys are present, so
        // the builder keeps its own defaults for any key JS leaves out.
        if (params.hasKey(JSON_REQUEST_LOCATION)) {
            builder.setAutoRequestPermissionLocation(params.getBoolean(JSON_REQUEST_LOCATION));
        }
        if (params.hasKey(JSON_WIFI_FILTER)) {
            builder.wifiFilterEnabled(params.getBoolean(JSON_WIFI_FILTER));
        }
        if (params.hasKey(JSON_URL_DEVICE_API)) {
            builder.setUrlDeviceApi(params.getString(JSON_URL_DEVICE_API));
        }
        if (params.hasKey(JSON_URL_INAPP_API)) {
            builder.setUrlInAppApi(params.getString(JSON_URL_INAPP_API));
        }
        if (params.hasKey(JSON_URL_INBOX_API)) {
            builder.setUrlInboxApi(params.getString(JSON_URL_INBOX_API));
        }
        // One successCallback serves two events. The string in its first argument,
        // "onOblazoInitialized" or "onNewUserRegistered", tells JS which one fired. Both pass
        // the device map as the second argument.
        Oblazo.init(context, builder.build(), new InitCallBack(context) {
            @Override
            public void onOblazoInitialized(Permission[] permissions, Device device) {
                // deviceToMap returns an empty map for a null device, so JS receives an object in
                // either case.
                WritableMap params = deviceToMap(device);
                if (successCallback != null)
                    successCallback.invoke("onOblazoInitialized", params);
            }

            @Override
            public void onErrorInitialized(String errorMessage) {
                // Only the SDK's error text reaches JS, as the single argument.
                if (errorCallback != null)
                    errorCallback.invoke(errorMessage);
            }

            @Override
            public void onNewUserRegistered(Device device) {
                WritableMap params = deviceToMap(device);
                if (successCallback != null)
                    successCallback.invoke("onNewUserRegistered", params);
            }
        });

    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void sendCustomEvent(ReadableMap params, Callback successCallback, Callback errorCallback) throws JSONException {
        // A missing "event" key leaves the name null, and it is passed to the SDK unchanged.
        String event = null;
        if (params.hasKey("event")) {
            event = params.getString("event");
        }
        JSONObject customData = null;
        if (params.hasKey("customData")) {
            // The customData map is converted to its string form and parsed into a JSONObject. If
            // that text does not parse, the JSONException leaves this bridge method and no
            // callback runs.
            customData = new JSONObject(String.valueOf(params.getMap("customData")));
        }

        Oblazo.sendCustomEvent(reactContext, event, customData, new EventCallback(reactContext) {
            @Override
            public void onSuccess() {
                if (successCallback != null)
                    successCallback.invoke();
            }

            @Override
            public void onError(com.oblazo.android.commons.models.Error error) {
                // JS receives only the message string, not an error object.
                if (errorCallback != null)
                    errorCallback.invoke(error.getErrorMessage());
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void getPackageName(Callback callback) {
        // When the package name or the callback is null, nothing is invoked and JS waits without
        // an answer.
        String packName = reactContext.getPackageName();
        if (packName != null && callback != null) {
            callback.invoke(reactContext.getPackageName());
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void isOblazoPushNotification(ReadableMap params, Callback successCallback, Callback errorCallback) throws JSONException {
        // With no "notification" key, or a null value, an empty JSON object is parsed. That yields
        // a Push with no app key, which is reported as not oblazo.
        JSONObject json = new JSONObject();
        if (params.hasKey("notification")) {
            // The notification must arrive as a JSON string, not as a map. Malformed text throws
            // JSONException before either callback runs.
            String stringJson = params.getString("notification");
            if (stringJson != null) {
                json = new JSONObject(stringJson);
            }
        }

        Push push = new Push(reactContext, json);
        // A payload counts as an oblazo push only when its parsed app key is non-null. The
        // error callback gets a fixed text, not an error object.
        if (push.getAppKey() != null) {
            if (successCallback != null) successCallback.invoke(true);
        } else {
            if (errorCallback != null) errorCallback.invoke("Not a Oblazo Push");
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void getPush(Callback callback) throws JSONException {
        // Looks for a push payload in the extras of the Intent that launched the current activity,
        // under the SDK's EXTRA_PUSH key. If the activity, its intent, the extras or that key is
        // absent, the callback is not invoked.
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("com.oblazo.android.EXTRA_PUSH")) {
                    Push push;
                    // getReactContext returns the field the constructor set. The context-aware
                    // Push constructor is therefore used unless that field is null.
                    if (getReactContext() != null) {
                        push = new Push(getReactContext(), bundle.getString("com.oblazo.android.EXTRA_PUSH"));
                    } else {
                        push = new Push(bundle.getString("com.oblazo.android.EXTRA_PUSH"));
                    }
                    if (callback != null)
                        callback.invoke(pushToMap(push));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void getToken(Callback successCallback, Callback errorCallback) {

        // Token lookup is handed to ServiceUtils. The token string or the error message goes to
        // the matching callback.
        ServiceUtils.getPushToken(reactContext, new PushTokenCallback() {

            @Override
            public void onError(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null)
                    errorCallback.invoke(error.getErrorMessage());
            }

            @Override
            public void onSuccess(String token) {
                if (successCallback != null)
                    successCallback.invoke(token);
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void logIn(String params, Callback successCallback, Callback errorCallback) {
        // The string argument is passed straight to Oblazo.logIn as the login value; link passes
        // its externalId through the same call. On success JS receives the device map.
        Oblazo.logIn(reactContext, params, new DeviceCallback(reactContext) {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null)
                    errorCallback.invoke(error.getErrorMessage());
            }

            @Override
            public void onSuccess(Device device) {
                if (successCallback != null) successCallback.invoke(deviceToMap(device));
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void logOut(Callback successCallback, Callback errorCallback) {
        // Ends the SDK login through Oblazo.logOut and returns the resulting device map on
        // success.
        Oblazo.logOut(reactContext, new DeviceCallback(reactContext) {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Device device) {
                if (successCallback != null) successCallback.invoke(deviceToMap(device));
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void deviceEnable(Callback successCallback, Callback errorCallback) {
        // A null error reaches JS as a null argument rather than a message. Success returns the
        // updated device map.
        Oblazo.deviceEnable(reactContext, new DeviceCallback(reactContext) {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Device device) {
                if (successCallback != null) successCallback.invoke(deviceToMap(device));
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void deviceDisable(Callback successCallback, Callback errorCallback) {
        // Same shape as deviceEnable, but calls Oblazo.deviceDisable.
        Oblazo.deviceDisable(reactContext, new DeviceCallback(reactContext) {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Device device) {
                if (successCallback != null) successCallback.invoke(deviceToMap(device));
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void link(ReadableMap params, Callback successCallback, Callback errorCallback) {
        // Two steps run in order. First the device logs in with externalId; only when that
        // succeeds is the customer linked to the chosen channel. If login fails, linking is not
        // tried and JS gets the login error.
        String externalId = params.getString("externalId");
        // getChannel maps unknown or missing channel names to PUSH.
        Channel channel = getChannel(params.getString("channel"));
        Oblazo.logIn(reactContext, externalId, new DeviceCallback(reactContext){

            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Device device) {
                // A new CustomerModule is built for this step and given both JS callbacks. The
                // final result or error therefore comes from it, not from this DeviceCallback.
                CustomerModule customerModule = new CustomerModule(getReactContext());
                customerModule.linkCustomer(channel, successCallback, errorCallback);
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void unlink(ReadableMap params, Callback successCallback, Callback errorCallback) {
        // Mirrors link. It logs out first and unlinks the customer from the channel only after
        // logout succeeds.
        Channel channel = getChannel(params.getString("channel"));
        Oblazo.logOut(reactContext, new DeviceCallback(reactContext) {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Device device) {
                CustomerModule customerModule = new CustomerModule(getReactContext());
                customerModule.unlinkCustomer(channel, successCallback, errorCallback);
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void showPopUp(ReadableMap params, final Callback loadCallback, final Callback showTimeFinishedCallback, final Callback didClickedCallback, final Callback didClosedCallback, final Callback didDismissedCallback, final Callback didExpiredCallback, final Callback didClickOutCallback, final Callback didShowMoreThanOnceCallback, final Callback didDismissForeverCallback, final Callback successCallback, final Callback failCallback) {
        // Each of the many Callbacks is tied to one ShowInAppCallback event, and a null one is
        // skipped. The "inAppCode" value is the id passed to the SDK; if the key is absent, null
        // is passed.
        String inAppId = null;
        if (params.hasKey("inAppCode"))
            inAppId = params.getString("inAppCode");

        ImageButton closeButton = null;
        // The close image is looked up by drawable name in this app's own resources. getIdentifier
        // returns 0 for an unknown name. Without the key, a null button is passed and the SDK
        // chooses.
        if (params.hasKey("imageCloseButtonName")) {
            String closeButtonName = params.getString("imageCloseButtonName");
            closeButton = new ImageButton(reactContext);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageResource(reactContext.getResources().getIdentifier(closeButtonName, "drawable", reactContext.getPackageName()));
        }

        // closeIconDisabled defaults to false when JS does not send it.
        boolean closeIconDisabled = false;
        if (params.hasKey("closeIconDisabled")) {
            closeIconDisabled = params.getBoolean("closeIconDisabled");
        }

        // The root view of the current activity's content is passed to the SDK as the host view.
        // With no current activity, or no content view, the SDK receives null.
        View view = null;
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                view = content.getRootView();
            }
        }

        Oblazo.showPopUp(view, reactContext, inAppId, closeButton, closeIconDisabled, new ShowInAppCallback() {
            @Override
            public void onLoad(String inAppCode, WebView webView) {
                // Only the in-app code is reported on load; the WebView stays on the native side.
                WritableMap params = Arguments.createMap();
                params.putString("inAppCode", inAppCode);
                if (loadCallback != null)
                    loadCallback.invoke(params);
            }

            @Override
            public void onShowTimeFinished(String inAppCode, WebView webView, int showTime) {
                // showTime is the int the SDK reports when the display time ends.
                WritableMap params = Arguments.createMap();
                params.putString("inAppCode", inAppCode);
                params.putInt("showTime", showTime);
                if (showTimeFinishedCallback != null)
                    showTimeFinishedCallback.invoke(params);
            }


            @Override
            public void onFail(String inAppCode, WebView webView, String message) {
                WritableMap params = Arguments.createMap();
                params.putString("inAppCode", inAppCode);
                // Failures send the code and the SDK message in one map to failCallback.
                params.putString("message", message);

                if (failCallback != null)
                    failCallback.invoke(params);
            }

            @Override
            public void didClicked() {
                // Each override calls its super implementation first, so whatever the base
                // callback does still runs before JS is told.
                super.didClicked();
                if (didClickedCallback != null)
                    didClickedCallback.invoke();
            }

            @Override
            public void didClosed() {
                super.didClosed();
                if (didClosedCallback != null)
                    didClosedCallback.invoke();
            }

            @Override
            public void didDismissed() {
                super.didDismissed();
                if (didDismissedCallback != null)
                    didDismissedCallback.invoke();
            }

            @Override
            public void onSuccess(InApp inApp) {
                // The model is wrapped under an "inApp" key here. getInAppModel instead passes the
                // bare inAppToMap map.
                super.onSuccess(inApp);
                WritableMap params = Arguments.createMap();
                params.putMap("inApp", inAppToMap(inApp));
                if (successCallback != null)
                    successCallback.invoke(params);
            }

            @Override
            public void didExpired(InApp inApp, com.oblazo.android.commons.models.Error error) {
                super.didExpired(inApp, error);
                if (didExpiredCallback != null)
                    didExpiredCallback.invoke(getInAppError(inApp, 2101, "inApp was expired"));
            }

            @Override
            public void didClickOut(InApp inApp, com.oblazo.android.commons.models.Error error) {
                super.didClickOut(inApp, error);
                if (didClickOutCallback != null) {
                    // The click limit for the message comes from the in-app's properties. If the
                    // inApp or its properties are null, the count prints as "null". Example:
                    // numberOfClicks 3 gives "InApp was clicked more than 3 times".
                    Integer clicks = null;
                    if (inApp != null && inApp.getProperties() != null)
                        clicks = inApp.getProperties().getNumberOfClicks();
                    didClickOutCallback.invoke(getInAppError(inApp, 2103, "InApp was clicked more than " + clicks + " times"));
                }
            }

            @Override
            public void didShowMoreThanOnce(InApp inApp, com.oblazo.android.commons.models.Error error) {
                super.didShowMoreThanOnce(inApp, error);
                if (didShowMoreThanOnceCallback != null) {
                    // The show count is read the same way as the click count in didClickOut, and
                    // is null when the inApp or its properties are missing.
                    Integer shows = null;
                    if (inApp != null && inApp.getProperties() != null)
                        shows = inApp.getProperties().getNumberOfShows();
                    didShowMoreThanOnceCallback.invoke(getInAppError(inApp, 2102, "InApp was shown more than" + shows + " times"));
                }
            }

            @Override
            public void didDismissForever(InApp inApp, com.oblazo.android.commons.models.Error error) {
                super.didDismissForever(inApp, error);
                if (didDismissForeverCallback != null)
                    didDismissForeverCallback.invoke(getInAppError(inApp, 2104, "inApp was dismissForever"));
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void getInAppModel(String inAppCode, Callback successCallback, Callback errorCallback) {

        // Fetches the in-app by code, then asks InAppUtils whether it may be shown. Only that
        // second step's onSuccess returns the model to JS. The expired, shown-too-often and
        // clicked-too-often outcomes go to errorCallback as getInAppError maps.
        InAppOblazo.inAppGet(reactContext, inAppCode, new InAppCallback(reactContext) {
            @Override
            public void onSuccess(final InApp inApp) {
                // A null inApp from a successful fetch produces no callback at all.
                if (inApp != null) {
                    InAppUtils.INSTANCE.inAppWasShown(getReactContext(), inApp, new InAppWasShownCallback() {
                        @Override
                        public void onSuccess() {
                            if (successCallback != null) {
                                successCallback.invoke(inAppToMap(inApp));
                            }
                        }

                        @Override
                        public void didExpired() {
                            if (errorCallback != null)
                                errorCallback.invoke(getInAppError(inApp, 2101, "inApp was expired"));
                        }

                        @Override
                        public void didShowMoreThanOnce() {
                            if (errorCallback != null)
                                errorCallback.invoke(getInAppError(inApp, 2102, "InApp was shown more than" + inApp.getProperties().getNumberOfShows() + " times"));
                        }

                        @Override
                        public void didClickOut() {
                            if (errorCallback != null)
                                errorCallback.invoke(getInAppError(inApp, 2103, "InApp was clicked more than " + inApp.getProperties().getNumberOfClicks() + " times"));
                        }
                    });
                }
            }

            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                // A fetch failure sends a map with inAppCode and message. Unlike the getInAppError
                // maps, it has no errorCode key.
                super.onFail(error);
                WritableMap params = Arguments.createMap();
                params.putString("inAppCode", inAppCode);
                params.putString("message", error == null ? null : error.getErrorMessage());
                if (errorCallback != null) {
                    errorCallback.invoke(params);
                }
            }
        });
    }

    @ReactMethod
    public final void tapInApp(ReadableMap params) {
        // JS passes back a map in inAppToMap's shape, and getInApp rebuilds the model from it. Any
        // exception, from JSON building or from a missing key, is printed and swallowed, so JS
        // receives no signal.
        try {
            InApp inApp = getInApp(params);
            // A click is recorded only when the rebuilt properties carry a numberOfClicks above
            // zero.
            if (inApp.getProperties() != null && inApp.getProperties().getNumberOfClicks() > 0 ) {
                InAppTimesClickedUtils.INSTANCE.addInAppNewClick(reactContext, inApp);
            }

            // The first argument tells InAppSendStatistics whether the action is of APP type. The
            // action's own Intent, the "content" tag and the in-app are passed with it. The Intent
            // it returns, if any, is then started.
            Intent intent = InAppSendStatistics.getIntent(inApp.getProperties().getAction().getType() == BaseAction.Type.APP, inApp.getProperties().getAction().getIntent(reactContext), "content",inApp, getReactContext());
            if (intent != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the React
                // context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public final void addNewInAppToDismissForever(ReadableMap params){

        try {
            // The in-app is stored as dismissed for good only when its rebuilt properties have
            // dismissForever set. Failures are printed and swallowed, as in tapInApp.
            InApp inApp = getInApp(params);
            if (inApp.getProperties() != null && inApp.getProperties().getDismissForever()) {
                PopUpUtils.INSTANCE.addNewInAppToDismissForever(reactContext, inApp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void topicsList(Callback successCallback, Callback errorCallback) {
        // getReactContext returns the same context the other topic calls use directly.
        Oblazo.topicsList(getReactContext(), new TopicsCallback() {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Topic[] topics) {
                if (successCallback != null) {
                    successCallback.invoke(topicsToMap(topics));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void topicsSubscribeWithStringParams(ReadableArray params, Callback successCallback, Callback errorCallback) {
        // Expects an array of plain strings, each one a topic code, such as ["news", "sports"].
        String[] topicsArray = parseTopicString(params);
        Oblazo.topicsSubscribe(reactContext, topicsArray, new TopicsCallback() {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Topic[] topics) {
                if (successCallback != null) {
                    successCallback.invoke(topicsToMap(topics));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void topicsSubscribe(ReadableArray params, Callback successCallback, Callback errorCallback) {
        // Expects an array of maps that each have a "code" key, the shape topicsToMap returns, so
        // JS can pass listed topics straight back.
        String[] topicsArray = parseTopicArray(params);
        Oblazo.topicsSubscribe(reactContext, topicsArray, new TopicsCallback() {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Topic[] topics) {
                if (successCallback != null) {
                    successCallback.invoke(topicsToMap(topics));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void topicsUnsubscribeWithStringParams(ReadableArray params, Callback successCallback, Callback errorCallback) {
        // String-array variant of unsubscribe; parsing works as in
        // topicsSubscribeWithStringParams.
        String[] topicsArray = parseTopicString(params);
        Oblazo.topicsUnsubscribe(reactContext, topicsArray, new TopicsCallback() {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Topic[] topics) {
                if (successCallback != null) {
                    successCallback.invoke(topicsToMap(topics));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public final void topicsUnsubscribe(ReadableArray params, Callback successCallback, Callback errorCallback) {
        // Map-array variant of unsubscribe; parsing works as in topicsSubscribe.
        String[] topicsArray = parseTopicArray(params);
        Oblazo.topicsUnsubscribe(reactContext, topicsArray, new TopicsCallback() {
            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
                if (errorCallback != null) {
                    errorCallback.invoke(error == null ? null : error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(Topic[] topics) {
                if (successCallback != null) {
                    successCallback.invoke(topicsToMap(topics));
                }
            }
        });
    }

    private String[] parseTopicArray(ReadableArray topicArray) {
        // The output keeps one slot per input element. Elements that are null or lack "code" leave
        // a null slot, so [{code:"a"}, {}] becomes ["a", null]. An empty input yields an empty
        // array.
        String[] topicsArray = new String[]{};
        if (topicArray.size() > 0) {
            topicsArray = new String[topicArray.size()];
            for (int i = 0, length = topicArray.size(); i < length; i++) {
                ReadableMap topic = topicArray.getMap(i);
                if (topic != null && topic.hasKey("code")) {
                    topicsArray[i] = topic.getString("code");
                }
            }
        }
        return topicsArray;
    }

    private String[] parseTopicString(ReadableArray topicArray) {
        // getString is called on every element, so each must be a string. An empty input yields an
        // empty array.
        String[] topicsArray = new String[]{};
        if (topicArray.size() > 0) {
            topicsArray = new String[topicArray.size()];
            for (int i = 0, length = topicArray.size(); i < length; i++) {
                topicsArray[i] = topicArray.getString(i);
            }
        }
        return topicsArray;
    }


    //Customer methods delegated to CustomerModule    ---------------------------

    @ReactMethod
    public final void assignOrUpdateValueToCustomerFields(ReadableMap customer, Callback successCallback, Callback errorCallback) throws JSONException {
        // A fresh CustomerModule is built on this context for each call and given both callbacks,
        // which it answers itself. No customer state is kept in this class.
        CustomerModule cm = new CustomerModule(this.reactContext);
        cm.updateFields(customer, successCallback, errorCallback);
    }

    @ReactMethod
    public final void deleteValuesFromCustomerFields(ReadableMap customer, Callback successCallback, Callback errorCallback) {
        CustomerModule cm = new CustomerModule(this.reactContext);
        cm.deleteFields(customer, successCallback, errorCallback);
    }

    @ReactMethod
    public final void getCustomer(Callback successCallback, Callback errorCallback) {
        CustomerModule cm = new CustomerModule(this.reactContext);
        cm.getCustomer(successCallback, errorCallback);
    }

    @ReactMethod
    public final void getCustomerInformation(ReadableArray readableArray, Callback successCallback, Callback errorCallback) throws JSONException {
        CustomerModule cm = new CustomerModule(this.reactContext);
        cm.getCustomerInformation(readableArray, successCallback, errorCallback);
    }

    //Inbox Module -----------------------------------------

    @ReactMethod
    public final void getInbox(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
        // Inbox calls follow the same pattern: a new InboxModule per call, with the JS map and
        // both callbacks handed straight through.
        InboxModule im = new InboxModule(this.reactContext);
        im.fetchInbox(readableMap, successCallback, errorCallback);
    }

    @ReactMethod
    public final void getMessageCount(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
        InboxModule im = new InboxModule(this.reactContext);
        im.fetchMessagesCount(readableMap, successCallback, errorCallback);
    }

    @ReactMethod
    public final void getNextPage(Callback successCallback, Callback errorCallback) {
        // Unlike getInbox, no query map is passed; the call relies on InboxModule alone.
        InboxModule im = new InboxModule(this.reactContext);
        im.fetchNextPage(successCallback, errorCallback);
    }



    @ReactMethod
    public final void getInfoFromNotificationWithSendingId(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
        InboxModule im = new InboxModule(this.reactContext);
        im.getNotificationInfo(readableMap, successCallback, errorCallback);
    }

    @ReactMethod
    public final void modifyStatusFromNotificationWithSendingId(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
        InboxModule im = new InboxModule(this.reactContext);
        im.modifyNotificationStatus(readableMap, successCallback, errorCallback);
    }

    @ReactMethod
    public final void massiveEditNotificationsWithSendingIdsList(ReadableMap readableMap, Callback successCallback, Callback errorCallback) {
        InboxModule im = new InboxModule(this.reactContext);
        im.massEditNotifications(readableMap, successCallback, errorCallback);
    }


    /*===================== */
    /*== OVERRIDE Methods* ==*/
    /*======================*/

    @Override
    public String getName() {
        // JS reaches this module through NativeModules by this name, so changing it breaks every
        // JS call site.
        return "OblazoReactNative";
    }

    @Override
    public void onMessageReceived(JSONObject json) {
        // The whole message JSON is sent as a string under "notification".
        // isOblazoPushNotification reads the same key in the same string form, so JS can pass the
        // event payload straight back to that check.
        WritableMap params = Arguments.createMap();
        params.putString("notification", json.toString());

        // Delivery goes through RCTDeviceEventEmitter, so JS gets it by subscribing to the
        // "onMessageReceived" event, not through a callback.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onMessageReceived", params);

    }

    //Helper Methods --------------------

    public final ReactApplicationContext getReactContext() {
        // Inner callback classes use this to reach the bridge context.
        return reactContext;
    }

    final WritableMap deviceToMap(Device device) {
        // A null device gives an empty map rather than null, so callers can always hand the result
        // to JS.
        WritableMap deviceMap = Arguments.createMap();
        if (device != null) {
            deviceMap.putString("deviceId", device.getDeviceId());
            deviceMap.putString("pushToken", device.getPushToken());
            deviceMap.putBoolean("enable", device.isEnabled());
            deviceMap.putString("platform", device.getPlatform());
            deviceMap.putString("version", device.getVersion());
            deviceMap.putString("productName", device.getProductName());
            deviceMap.putString("productVersion", device.getProductVersion());
            deviceMap.putString("osName", device.getOsName());
            deviceMap.putString("osVersion", device.getOsVersion());
            deviceMap.putString("deviceBrand", device.getDeviceBrand());
            deviceMap.putString("deviceModel", device.getDeviceModel());
            deviceMap.putString("operator", device.getOperator());
            deviceMap.putString("deviceType", device.getDeviceType());
            deviceMap.putString("appVersion", device.getAppVersion());
            deviceMap.putString("locale", device.getLocale());
            deviceMap.putString("timeZone", device.getTimeZone());
            deviceMap.putInt("timeOffset", device.getTimeOffset());
            // External apps are nested as an array of maps with id, name and the Android code
            // under "code".
            deviceMap.putArray("externalApps", externalAppsToMap(device.getExternalApps()));
        }
        return deviceMap;
    }

    private WritableArray externalAppsToMap(ExternalApp[] externalApps) {
        // Null or empty input yields an empty array. The lastIndex >= 0 check guards the do-while,
        // whose body runs at least once. For two apps lastIndex is 1, so the loop handles indices
        // 0 and 1.
        WritableArray externalAppsArray = Arguments.createArray();
        if (externalApps != null) {
            int lastIndex = externalApps.length - 1;
            if (lastIndex >= 0) {
                int i = 0;
                do {
                    WritableMap externalAppMap = Arguments.createMap();
                    externalAppMap.putInt("id", externalApps[i].getId());
                    externalAppMap.putString("name", externalApps[i].getName());
                    externalAppMap.putString("code", externalApps[i].getAndroidCode());
                    externalAppsArray.pushMap(externalAppMap);
                    i++;
                } while (i <= lastIndex);
            }
        }
        return externalAppsArray;
    }

    final WritableArray topicsToMap(Topic[] topics) {
        WritableArray topicsArray = Arguments.createArray();
        // The topics array must be non-null, since its length is read directly. An empty array
        // gives an empty JS array.
        int lastIndex = topics.length - 1;
        if (lastIndex >= 0) {
            int i = 0;
            do {
                WritableMap topicMap = Arguments.createMap();
                topicMap.putString("code", topics[i].getCode());
                topicMap.putString("name", topics[i].getName());
                topicsArray.pushMap(topicMap);
                i++;
            } while (i <= lastIndex);
        }

        return topicsArray;
    }

    private WritableMap pushToMap(Push push) {
        // The push id is written twice, under "id" and "pushId", so JS can read either key.
        WritableMap pushMap = Arguments.createMap();
        pushMap.putInt("id", push.getId());
        pushMap.putString("appKey", push.getAppKey());
        pushMap.putString("title", push.getTitle());
        pushMap.putString("body", push.getBody());
        pushMap.putString("icon", push.getIcon());
        pushMap.putString("image", push.getImage());
        // gif and layout are sent through toString, so both must be non-null, like the action
        // handed to mapFromAction.
        pushMap.putString("gif", push.getGif().toString());
        pushMap.putString("layout", push.getLayout().toString());
        pushMap.putString("data", push.getData());
        pushMap.putBoolean("silent", push.isSilent());
        PushAction action = push.getAction();
        pushMap.putMap("action", mapFromAction(action));
        pushMap.putString("securedData", push.getSecuredData());
        pushMap.putString("sendingId", push.getSendingId());
        pushMap.putInt("pushId", push.getId());
        pushMap.putString("CampaignId", push.getCampaignId());
        // The "buttons" key appears only when the push has a buttons array. An empty array gives
        // [], and null leaves the key out.
        if (push.getButtons() != null) {
            WritableArray buttons = Arguments.createArray();
            int lastIndex = push.getButtons().length - 1;
            if (lastIndex >= 0) {
                int i = 0;
                do {
                    PushButton pushButton = push.getButtons()[i];
                    buttons.pushMap(mapFromPushButtons(pushButton));
                    i++;
                } while (i <= lastIndex);
            }
            pushMap.putArray("buttons", buttons);
        }

        return pushMap;
    }

    private WritableMap mapFromPushButtons(PushButton pushButton) {
        WritableMap pushButtonMap = Arguments.createMap();
        pushButtonMap.putString("label", pushButton.getLabel());
        pushButtonMap.putMap("action", mapFromAction(pushButton.getAction()));
        // A button's topics are sent as their toString text, not as an array.
        pushButtonMap.putString("topics", pushButton.getTopics().toString());

        return pushButtonMap;
    }

    private WritableMap mapFromAction(BaseAction action) {
        // "destroy" is written for every action. The other fields are added only when non-null, so
        // JS sees missing keys rather than nulls. In-app actions reuse this through
        // inAppActionToMap.
        WritableMap actionMap = Arguments.createMap();
        actionMap.putBoolean("destroy", action.isDestroy());
        if (action.getTopics() != null)
            actionMap.putString("topics", action.getTopics().toString());
        if (action.getType() != null)
            actionMap.putString("type", action.getType().toString());
        if (action.getApp() != null)
            actionMap.putString("app", action.getApp());
        if (action.getUrl() != null)
            actionMap.putString("url", action.getUrl());
        if (action.getCall() != null)
            actionMap.putString("call", action.getCall());
        if (action.getMarket() != null)
            actionMap.putString("market", action.getMarket());
        if (action.getShare() != null)
            actionMap.putString("share", action.getShare());

        return actionMap;
    }


    /**
     * InAppMethods
     */

    public final ReadableMap getInAppError(InApp inApp, int errorCode, String errorMessage) {
        // The id is sent as a string, and a null inApp gives the literal text "null". Example:
        // inAppId 15 with code 2101 gives {inAppCode:"15", errorCode:2101, errorMessage:"inApp was
        // expired"}.
        WritableMap error = Arguments.createMap();

        String inAppId = "null";
        if (inApp != null) {
            inAppId = String.valueOf(inApp.getInAppId());
        }
        error.putString("inAppCode", inAppId);
        error.putInt("errorCode", errorCode);
        error.putString("errorMessage", errorMessage);

        return error;
    }

    /**
     * Rebuilds an InApp from the map that inAppToMap produced, so the two must keep the same keys.
     * Only part of the model comes back: the action keeps its type and target, not destroy or
     * topics, and the layout just "borderRadius". Top-level keys are optional, but inside "schema"
     * and "properties" the numeric and boolean keys are read without hasKey checks and must be
     * present.
     */
    public final InApp getInApp(ReadableMap inApp) throws JSONException {
        JSONObject object = new JSONObject();
        if (inApp.hasKey("inAppId")) {
            object.put("inAppId", inApp.getInt("inAppId"));
        }
        if (inApp.hasKey("lastVersionId")) {
            object.put("lastVersionId", inApp.getInt("lastVersionId"));
        }
        if (inApp.hasKey("showOnce")) {
            object.put("showOnce", inApp.getBoolean("showOnce"));
        }
        if (inApp.hasKey("creationDate")) {
            object.put("creationDate", inApp.getString("creationDate"));
        }
        if (inApp.hasKey("expiredDate")) {
            object.put("expiredDate", inApp.getString("expiredDate"));
        }
        if (inApp.hasKey("renewalTime")) {
            object.put("renewalTime", inApp.getString("renewalTime"));
        }

        if (inApp.hasKey("schema")) {
            ReadableMap schemaReadable = inApp.getMap("schema");
            JSONObject schemaJson = new JSONObject();
            if (schemaReadable != null) {
                // The schema's code is copied only when getString returns a non-null value.
                String code = schemaReadable.getString("code");
                if (code != null) {
                    schemaJson.put("code", schemaReadable.getString("code"));
                }
            }
            if (schemaReadable != null)
                schemaJson.put("width", schemaReadable.getInt("width"));
            if (schemaReadable != null)
                schemaJson.put("height", schemaReadable.getInt("height"));

            object.put("schema", schemaJson);
        }

        if (inApp.hasKey("properties")) {
            ReadableMap propertiesReadable = inApp.getMap("properties");
            JSONObject propertiesJson = new JSONObject();

            if (propertiesReadable != null)
                propertiesJson.put("numberOfShows", propertiesReadable.getInt("numberOfShows"));
            if (propertiesReadable != null)
                propertiesJson.put("numberOfClicks", propertiesReadable.getInt("numberOfClicks"));
            if (propertiesReadable != null)
                propertiesJson.put("dismissForever", propertiesReadable.getBoolean("dismissForever"));
            if (propertiesReadable != null)
                propertiesJson.put("showTime", propertiesReadable.getInt("showTime"));
            if (propertiesReadable != null) {
                String contentUrl = propertiesReadable.getString("contentUrl");
                if (contentUrl != null)
                    propertiesJson.put("contentUrl", contentUrl);
            }

            if (propertiesReadable != null) {
                ReadableMap actionReadable = propertiesReadable.getMap("action");
                if (actionReadable != null) {
                    JSONObject actionJson = new JSONObject();
                    // The action keys copied here match those inAppActionToMap may emit, each only
                    // when present.
                    if (actionReadable.hasKey("url")) {
                        actionJson.put("url", actionReadable.getString("url"));
                    }
                    for (String key : new String[]{"type", "app", "call", "market", "share"}) {
                        if (actionReadable.hasKey(key)) {
                            actionJson.put(key, actionReadable.getString(key));
                        }
                    }
                    propertiesJson.put("action", actionJson);
                }
            }
            if (propertiesReadable != null) {
                ReadableMap layoutReadable = propertiesReadable.getMap("layout");
                if (layoutReadable != null) {
                    JSONObject layout = new JSONObject();
                    if (layoutReadable.hasKey("borderRadius")) {
                        layout.put("borderRadius", layoutReadable.getString("borderRadius"));
                    }
                    propertiesJson.put("layout", layout);
                }
            }

            object.put("properties", propertiesJson);
        }
        // The assembled JSON is parsed by InApp's JSON constructor, so the field names here must
        // match those it reads.
        return new InApp(object);
    }

    final WritableMap inAppToMap(InApp inApp) {
        WritableMap inAppMap = Arguments.createMap();
        if (inApp != null) {
            // A null in-app becomes an empty map. The properties and schema keys are left out when
            // null, which getInApp accepts because it checks hasKey for both.
            inAppMap.putInt("inAppId", inApp.getInAppId());
            inAppMap.putInt("lastVersionId", inApp.getLastVersionId());
            inAppMap.putBoolean("showOnce", inApp.isShowOnce());
            inAppMap.putString("renewalTime", inApp.getRenewalTime());
            inAppMap.putString("creationDate", inApp.getCreationDate());
            inAppMap.putString("expiredDate", inApp.getExpiredDate());
            InAppProperties properties = inApp.getProperties();
            if (properties != null) {
                inAppMap.putMap("properties", inAppPropertiesToMap(properties));
            }

            InAppSchema schema = inApp.getSchema();
            if (schema != null) {
                inAppMap.putMap("schema", inAppSchemaToMap(schema));
            }
        }
        return inAppMap;
    }

    private WritableMap inAppPropertiesToMap(InAppProperties inAppProperties) {
        WritableMap inAppPropertiesMap = Arguments.createMap();
        InAppAction action = inAppProperties.getAction();
        if (action != null)
            inAppPropertiesMap.putMap("action", inAppActionToMap(action));

        String contentUrl = inAppProperties.getContentUrl();
        if (contentUrl != null)
            inAppPropertiesMap.putString("contentUrl", contentUrl);

        // These counters and the flag are written on every call, which keeps the getInApp reads of
        // them supplied when the map comes back.
        inAppPropertiesMap.putInt("showTime", inAppProperties.getShowTime());
        inAppPropertiesMap.putInt("numberOfShows", inAppProperties.getNumberOfShows());
        inAppPropertiesMap.putInt("numberOfClicks", inAppProperties.getNumberOfClicks());
        inAppPropertiesMap.putBoolean("dismissForever", inAppProperties.getDismissForever());


        return inAppPropertiesMap;
    }

    private WritableMap inAppActionToMap(BaseAction action) {
        return mapFromAction(action);
    }

    private WritableMap inAppSchemaToMap(InAppSchema inAppSchema) {
        WritableMap inAppSchemaMap = Arguments.createMap();
        // Width and height are written on every call. Code is added only when non-null.
        inAppSchemaMap.putInt("width", inAppSchema.getWidth());

        String code = inAppSchema.getCode();
        if (code != null)
            inAppSchemaMap.putString("code", code);


        inAppSchemaMap.putInt("height", inAppSchema.getHeight());


        return inAppSchemaMap;
    }

    private Channel getChannel(String channel) {
        // Matching is exact and case-sensitive: "inapp" gives INAPP, "chat" gives CHAT, and
        // anything else, including null or "Chat", gives PUSH. The literal-first equals calls keep
        // a null argument from throwing.
        return "inapp".equals(channel) ? Channel.INAPP : "chat".equals(channel) ? Channel.CHAT : Channel.PUSH;
    }

    public static final class Companion{
        private Companion(){
        }
    }
}
