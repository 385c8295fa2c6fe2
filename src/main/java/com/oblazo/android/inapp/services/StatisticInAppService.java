package com.oblazo.android.inapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.EventInAppRequest;

/**
 * Sends the click statistic of an inApp that ServiceUtils.registerInAppStatistics passes in its
 * extras, then stops itself.
 */
public class StatisticInAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The request runs in the background, so the service can stop as soon as it is sent.
        EventInAppRequest request = new EventInAppRequest(getApplicationContext(),
                intent.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0),
                intent.getIntExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", 0),
                intent.getStringExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON"));
        InAppClient.postEventRequest(request);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
