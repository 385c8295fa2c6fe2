package com.oblazo.android.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.oblazo.android.commons.utils.PreferenceUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device of the device API. Built from the Android device to register or update it, or from the
 * JSON the server answers (which adds deviceId, enabled and externalApps).
 */
public final class Device {
    private static final String PLATFORM = "android";
    private static final String OS_NAME = "Android";
    /**
     * Version of this SDK, sent as "version".
     */
    private static final String SDK_VERSION = "1.0.0";

    private final JSONObject json;

    // region constructors
    /**
     * The device this app runs on, with the stored push token and product: the body that registers
     * or updates it. It has no deviceId and no enabled state, which the server keeps.
     */
    public Device(Context context) {
        json = new JSONObject();
        TimeZone timeZone = TimeZone.getDefault();
        try {
            // org.json drops a key put with null, so unknown values are left out.
            json.put("pushToken", PreferenceUtils.getPushToken(context));
            json.put("platform", PLATFORM);
            json.put("version", SDK_VERSION);
            json.put("productName", PreferenceUtils.getProductName(context));
            json.put("productVersion", PreferenceUtils.getProductVersion(context));
            json.put("osName", OS_NAME);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceBrand", Build.BRAND);
            json.put("deviceModel", Build.MODEL);
            json.put("operator", readOperator(context));
            json.put("deviceType", readDeviceType(context));
            json.put("appVersion", readAppVersion(context));
            json.put("locale", Locale.getDefault().toString());
            json.put("timeZone", timeZone.getID());
            // Offset from UTC in minutes, daylight saving included.
            json.put("timeOffset", timeZone.getOffset(System.currentTimeMillis()) / 60000);
        } catch (JSONException e) {
            // Only a null key or a non-finite number makes put throw; none is put here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device as the server answered it. A null answer gives a device with no values.
     */
    public Device(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }
    // endregion

    // region private methods
    private static String readOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    private static String readDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    private static String readAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the string under key, or null when it is missing or JSON null
     */
    static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
    // endregion

    // region Public methods
    /**
     * @return the JSON of this device, the body of a register or update request
     */
    public JSONObject toJSON() {
        return json;
    }

    public String getDeviceId() {
        return string(json, "deviceId");
    }

    public String getPushToken() {
        return string(json, "pushToken");
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }

    public String getPlatform() {
        return string(json, "platform");
    }

    public String getVersion() {
        return string(json, "version");
    }

    public String getProductName() {
        return string(json, "productName");
    }

    public String getProductVersion() {
        return string(json, "productVersion");
    }

    public String getOsName() {
        return string(json, "osName");
    }

    public String getOsVersion() {
        return string(json, "osVersion");
    }

    public String getDeviceBrand() {
        return string(json, "deviceBrand");
    }

    public String getDeviceModel() {
        return string(json, "deviceModel");
    }

    public String getOperator() {
        return string(json, "operator");
    }

    public String getDeviceType() {
        return string(json, "deviceType");
    }

    public String getAppVersion() {
        return string(json, "appVersion");
    }

    public String getLocale() {
        return string(json, "locale");
    }

    public String getTimeZone() {
        return string(json, "timeZone");
    }

    /**
     * @return offset from UTC in minutes
     */
    public int getTimeOffset() {
        return json.optInt("timeOffset");
    }

    /**
     * @return the external apps of the answer, or null when it has none
     */
    public ExternalApp[] getExternalApps() {
        JSONArray array = json.optJSONArray("externalApps");
        if (array == null) {
            return null;
        }
        ExternalApp[] externalApps = new ExternalApp[array.length()];
        for (int i = 0; i < externalApps.length; i++) {
            externalApps[i] = new ExternalApp(array.optJSONObject(i));
        }
        return externalApps;
    }
    // endregion
}
