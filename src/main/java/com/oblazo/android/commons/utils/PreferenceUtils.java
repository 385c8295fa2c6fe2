/*
 * Keeps the SDK's settings as key-value pairs in one private SharedPreferences file named by
 * PREFERENCES. Every public string accessor goes through the private get and set helpers. Those
 * helpers look the file up from the given Context on each call, so the class itself holds no
 * state. The two boolean setters write directly instead, so their keys hold booleans rather than
 * strings.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that the SDK keeps between runs, in the app's SharedPreferences. A getter returns null
 * while nothing is stored; a setter with null removes the value.
 */
public final class PreferenceUtils {

    /**
     * Name of the preferences file; changing it leaves every value written under the old name
     * unread, since the code here opens only this one file.
     */
    private static final String PREFERENCES = "oblazo";

    private PreferenceUtils() {
    }

    // region private methods
    private static SharedPreferences preferences(Context context) {
        // getSharedPreferences returns the same instance for a name within one process, so every
        // caller shares one in-memory view of the values; MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // getString throws ClassCastException when the key holds a non-string, so only keys
        // written as strings may be read here.
        return preferences(context).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        if (value == null) {
            preferences(context).edit().remove(key).apply();
        } else {
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // get right after sees the new value; each setter opens its own editor, so changes to
            // several keys are not applied together.
            preferences(context).edit().putString(key, value).apply();
        }
    }
    // endregion

    // region getters and setters
    public static String getAppKey(Context context) {
        // Each key literal appears in both its getter and its setter; the two must stay identical,
        // and renaming a key leaves values stored by earlier runs under the old name unread.
        return get(context, "appKey");
    }

    public static void setAppKey(Context context, String value) {
        set(context, "appKey", value);
    }

    public static void setSenderId(Context context, String value) {
        set(context, "senderId", value);
    }

    public static String getDeviceId(Context context) {
        // Validations.isValidFormatRequest treats a null or blank device id, like a blank app key,
        // as missing.
        return get(context, "deviceId");
    }

    public static void setDeviceId(Context context, String value) {
        set(context, "deviceId", value);
    }

    public static String getPushToken(Context context) {
        // Device(Context) puts this into its register body, and a null token leaves the pushToken
        // key out.
        return get(context, "pushToken");
    }

    public static void setPushToken(Context context, String value) {
        set(context, "pushToken", value);
    }

    public static String getExternalId(Context context) {
        return get(context, "externalId");
    }

    public static void setExternalId(Context context, String value) {
        set(context, "externalId", value);
    }

    public static String getApiURL(Context context) {
        return get(context, "apiURL");
    }

    public static void setApiURL(Context context, String value) {
        set(context, "apiURL", value);
    }

    public static String getInAppApiURL(Context context) {
        return get(context, "inAppApiURL");
    }

    public static void setInAppApiURL(Context context, String value) {
        set(context, "inAppApiURL", value);
    }

    public static String getInBoxApiURL(Context context) {
        return get(context, "inBoxApiURL");
    }

    public static void setInBoxApiURL(Context context, String value) {
        set(context, "inBoxApiURL", value);
    }

    public static String getApplicationId(Context context) {
        return get(context, "applicationId");
    }

    public static void setApplicationId(Context context, String value) {
        set(context, "applicationId", value);
    }

    public static String getAuthToken(Context context) {
        // InboxPushRequest reads this each time it builds a request and adds no Authorization
        // header while it is null.
        return get(context, "authToken");
    }

    public static void setAuthToken(Context context, String value) {
        set(context, "authToken", value);
    }

    public static String getInboxAuthMode(Context context) {
        // InboxPushRequest compares the stored text with InboxAuthMode.WEBHOOK.getMode(), so it
        // must match that string exactly, e.g. "webhook".
        return get(context, "inboxAuthMode");
    }

    public static void setInboxAuthMode(Context context, String value) {
        set(context, "inboxAuthMode", value);
    }

    public static String getProductName(Context context) {
        return get(context, "productName");
    }

    public static void setProductName(Context context, String value) {
        set(context, "productName", value);
    }

    public static String getProductVersion(Context context) {
        return get(context, "productVersion");
    }

    public static void setProductVersion(Context context, String value) {
        set(context, "productVersion", value);
    }

    public static String getDefaultActivity(Context context) {
        return get(context, "defaultActivity");
    }

    public static void setDefaultActivity(Context context, String value) {
        set(context, "defaultActivity", value);
    }

    public static String getInAppShowOnce(Context context) {
        return get(context, "inAppShowOnce");
    }

    public static void setInAppShowOnce(Context context, String value) {
        set(context, "inAppShowOnce", value);
    }

    public static String getInAppTimesClicked(Context context) {
        // Kept as a string, so any number stored here must be converted to and from text by the
        // caller.
        return get(context, "inAppTimesClicked");
    }

    public static void setInAppTimesClicked(Context context, String value) {
        set(context, "inAppTimesClicked", value);
    }

    public static String getInAppDismissForever(Context context) {
        return get(context, "inAppDismissForever");
    }

    public static void setInAppDismissForever(Context context, String value) {
        set(context, "inAppDismissForever", value);
    }

    public static void setLocationPermission(Context context, boolean value) {
        // Written with putBoolean, so this key must never be read through get, whose getString
        // would throw ClassCastException; false is stored, not removed.
        preferences(context).edit().putBoolean("locationPermission", value).apply();
    }

    public static void setWifiFilterEnabled(Context context, boolean value) {
        // The parameter is a primitive, so unlike the string setters there is no null case that
        // removes the key.
        preferences(context).edit().putBoolean("wifiFilterEnabled", value).apply();
    }

    // endregion
}
