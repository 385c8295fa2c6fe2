/*
 * Builds the in-app API endpoint URLs and sends campaign fetches and event posts through the
 * inherited get and post helpers. The base URL comes from stored preferences, with a fixed default
 * when none is stored. Campaign fetches pass the reply to an InAppResponse that wraps the caller's
 * callback, while event posts carry no reply handler.
 */
package com.oblazo.android.inapp.api;

import android.content.Context;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppCallback;

public class InAppClient extends BaseClient {


    private static String getApiURL(Context context) {
        String url = PreferenceUtils.getInAppApiURL(context) != null ? PreferenceUtils.getInAppApiURL(context) : "https://inapp-api.push-service.example/v1";
        if ("/".equals(url.substring(url.length() - 1))) url = url.substring(0, url.length() - 1);
        return url;
    }

    /**
     * The literal {tag} segment matches the path key that getCampaignInAppRequest fills with the
     * in-app id.
     */
    public static void getInAppCampaign(CampaignInAppRequest request, InAppCallback callback) {
        get(getApiURL(request.getContext()) + "/campaign/{tag}", request.getCampaignInAppRequest(), new InAppResponse(request.getContext(), callback));
    }

    public static void postEventRequest(EventInAppRequest request) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Nothing is sent when the format check fails.
            post(getApiURL(request.getContext()) + "/event/inApp", request.EventPostInAppRequest(), null);
        }
    }

}
