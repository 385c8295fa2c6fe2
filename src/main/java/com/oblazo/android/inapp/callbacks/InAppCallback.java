package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used to get an inApp campaign. The campaign JSON is parsed into an InApp here.
 */
public abstract class InAppCallback extends BaseCallback {
    private final Context context;

    /**
     * Constructor of the class
     *
     * @param context The context of the app
     */
    public InAppCallback(Context context) {
        this.context = context;
    }

    /**
     * Callback when the campaign was received.
     * @param inApp the campaign.
     * @throws JSONException for any JSONException while handling it.
     */
    public abstract void onSuccess(InApp inApp) throws JSONException;

    /**
     * A parse error, or a JSONException thrown by onSuccess(InApp), is reported through onFail.
     */
    @Override
    public void onSuccess(JSONObject json) {
        try {
            onSuccess(new InApp(json));
        } catch (JSONException e) {
            onFail(ErrorUtils.INSTANCE.inAppError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
    }

    /**
     * Failures are only logged here. Subclasses override it to report them.
     */
    @Override
    public void onFail(Error error) {
        new Log("[IND]InAppCallback", context).e(error).writeLog();
    }
}
