/*
 * Request for one in-app campaign. It captures the stored device id at construction, and
 * getCampaignInAppRequest fills the {tag} path placeholder with the in-app id and sets the query.
 * Call setInAppId before getCampaignInAppRequest, or the path value is null.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

public class CampaignInAppRequest extends BaseRequest {

    /**
     * Must match the placeholder in the campaign URL built by InAppClient.
     */
    private final String tag = "{tag}";

    private String inAppId;
    private String deviceId;

    public CampaignInAppRequest(Context context) {
        super(context);
        this.deviceId = PreferenceUtils.getDeviceId(context);
    }

    /**
     * E.g. device id "abc" gives "deviceId=abc"; a null id gives "deviceId=null".
     */
    private String createQueryString() {
        return new StringBuilder()
                .append("deviceId=")
                .append(deviceId)
                .toString();
    }

    /**
     * Mutates and returns this same request, so calling it again only overwrites the path entry
     * and params.
     */
    public BaseRequest getCampaignInAppRequest() {
        this.path.put(tag, this.inAppId);
        this.params = createQueryString();
        return this;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

}
