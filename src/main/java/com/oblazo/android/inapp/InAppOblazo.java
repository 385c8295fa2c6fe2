/*
 * Public entry points for in-app campaigns. inAppGet checks that a request can be formed and asks
 * the client for one campaign, and createPopUp builds on it to fetch a campaign, apply its display
 * rules and show it. Control runs from the fetch callback through a dismiss-forever check, then
 * through InAppUtils, which reports to an InAppWasShownCallback. Only that callback's onSuccess
 * displays the pop-up; the other outcomes go to the optional ShowInAppCallback as an Error.
 */
package com.oblazo.android.inapp;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppNotification;

import org.json.JSONException;

public class InAppOblazo {
    /**
     * Shared by all calls and replaced on each createPopUp call.
     */
    private static Log log;

    /**
     * Method to get an inApp Campaign.
     *
     * @param context           The Application context.
     * @param idCampaign        An id of an inApp campaign.
     */
    public static void inAppGet(@NonNull final Context context, @NonNull String idCampaign, @Nullable InAppCallback callback) {
        // When the app key or device id are null or empty the request is skipped; with no callback
        // this returns silently.
        if (!Validations.INSTANCE.isValidFormatRequest(context)) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.requestError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty");
                callback.onFail(error);
            }
            return;
        }

        CampaignInAppRequest request = new CampaignInAppRequest(context);
        request.setInAppId(idCampaign);

        // The caller's callback, possibly null, goes to the client unchanged.
        InAppClient.getInAppCampaign(request, callback);
    }

    /**
     * Method to show an inApp Campaign.
     *
     * @param context           The Application context.
     * @param idCampaign        An id of an inApp campaign.
     */
    public static void createPopUp(View view, final Context context, String idCampaign, final ImageButton closeIconUser , final boolean closeIconDisabled, ShowInAppCallback showInAppCallback) {
        log = new Log("[IND]" + InAppOblazo.class.getSimpleName(), context);
        // The pop-up is shown only from inside this callback, after the campaign arrives, so
        // nothing appears if the fetch fails; that failure is reported below with the campaign id
        // and message.
        inAppGet(context, idCampaign, new InAppCallback(context) {
            @Override
            public void onSuccess(final InApp inApp) throws JSONException {


                // The stored dismiss-forever state is checked only when the campaign allows
                // dismissing forever, because && skips the second check otherwise.
                if(inApp.getProperties().getDismissForever() && PopUpUtils.INSTANCE.isInAppDismissForever(context, inApp) ){

                    if(null !=  showInAppCallback){
                        // Each blocked outcome carries its own code: 2301 expired, 2302 shown too
                        // often, 2303 clicked too often, 2304 dismissed forever.
                        Error error = ErrorUtils.INSTANCE.inAppError(2304, "Pop Up was dismissed forever");
                        showInAppCallback.didDismissForever(inApp, error);
                    }
                }else{
                    InAppUtils.INSTANCE.inAppWasShown(context, inApp, new InAppWasShownCallback() {
                        @Override
                        public void didShowMoreThanOnce() {
                            if(null != showInAppCallback){
                                Error error = ErrorUtils.INSTANCE.inAppError(2302, "Pop Up was shown more than" + inApp.getProperties().getNumberOfShows() + " times");
                                showInAppCallback.didShowMoreThanOnce(inApp, error);
                            }
                        }

                        @Override
                        public void didExpired() {
                            if(null != showInAppCallback){
                                Error error = ErrorUtils.INSTANCE.inAppError(2301, "Pop Up was expired");
                                showInAppCallback.didExpired(inApp, error);
                            }
                        }

                        @Override
                        public void didClickOut() {
                            if(null != showInAppCallback){
                                Error error = ErrorUtils.INSTANCE.inAppError(2303, "Pop Up was clicked more than " + inApp.getProperties().getNumberOfClicks() + " times");
                                showInAppCallback.didClickOut(inApp, error);
                            }
                        }
                        @Override
                        public void onSuccess() {
                            // The only path that displays the pop-up, passing the caller's close
                            // button and whether closing is disabled.
                            InAppNotification.showPopUp( context,  view,  inApp,  closeIconUser, closeIconDisabled,  showInAppCallback);
                        }
                    });
                }
            }

            @Override
            public void onFail(Error error) {
                if(null != showInAppCallback){
                    // The listener gets no InApp here, only the campaign id and the error message
                    // text.
                    showInAppCallback.onFail(idCampaign, null, error.getErrorMessage());
                }
            }
        });

    }

}
