/*
 * Stand-in for the push service's client (the service's own library can't be had here). It issues
 * this install's push token, a random one made on first use and kept in the app's own preferences,
 * and delivers pushes to the app's receiver, the FirebaseMessagingService subclass declared in the
 * manifest, by starting it as the system would.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Map;

public final class FirebaseMessaging {

    private static final String PREFERENCES = "push_service_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * @return the push token of this install: made at random on the first call, the same after
     */
    public synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * Delivers a push: starts the app's receiver with the message data as string extras.
     * @return false when the app declares no receiver, and the push is dropped
     */
    public boolean deliver(Context context, RemoteMessage message) {
        ServiceInfo[] services;
        try {
            services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
            try {
                if (FirebaseMessagingService.class.isAssignableFrom(Class.forName(service.name))) {
                    Intent intent = new Intent().setClassName(context, service.name);
                    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                    context.startService(intent);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // A declared service that isn't on the class path can't be the receiver.
            }
        }
        return false;
    }
}
