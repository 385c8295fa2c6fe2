package com.oblazo.android.commons.utils;

import android.content.Context;

/**
 * Checks that the stored values a request needs are there.
 */
public final class Validations {

    public static final Validations INSTANCE = new Validations();

    private Validations() {
    }

    public static boolean isAppKeyFormat(Context context) {
        return notEmpty(PreferenceUtils.getAppKey(context));
    }

    public static boolean isExternalIdFormat(Context context) {
        return notEmpty(PreferenceUtils.getExternalId(context));
    }

    /**
     * @return true when both the app key and the device id are stored
     */
    public static boolean isValidFormatRequest(Context context) {
        return isAppKeyFormat(context) && notEmpty(PreferenceUtils.getDeviceId(context));
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
