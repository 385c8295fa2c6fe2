/*
 * Copies the inApp id, last version id and clicked button from an incoming statistics intent into
 * an explicit intent for StatisticInAppService, then starts that service.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.inapp.services.StatisticInAppService;

/**
 * Utilities for services
 */
public final class ServiceUtils {
    public static final ServiceUtils INSTANCE = new ServiceUtils();

    private ServiceUtils() {}

    /**
     * Register statistics for InApp
     */
    public final void registerInAppStatistics(Context context, Intent intent) {
        Intent service = new Intent(context, StatisticInAppService.class);
        // Missing int extras default to 0 and a missing button stays null. Other extras, such as
        // the action intent, are not copied.
        int inAppId = intent.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0);
        service.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inAppId);
        int lastVersionId = intent.getIntExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", 0);
        service.putExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", lastVersionId);
        String clickedButton = intent.getStringExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON");
        service.putExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON", clickedButton);

        context.startService(service);
    }
}
