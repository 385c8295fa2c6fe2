package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.HiddenInAppActivity;
import com.oblazo.android.inapp.models.InApp;

/**
 * <h2>InAppSendStatistics</h2>
 * <p>Methods to mantain statistics in InApp notifications </p>
 */
public class InAppSendStatistics {

    private static Log log;

    /***
     * Method to get an intent with the order to save the statistic counter via service.
     * @param showStatistics whether the inApp is attached to the button action.
     * @param buttonAction Intent from the button in the inapp.
     * @param button content for button action.
     * @param inApp inApp object.
     * @param context Application Context.
     * @return an intent with the order, or null.
     */
    public static Intent getIntent (boolean showStatistics, Intent buttonAction, String button, InApp inApp, Context context) {
        log = new Log("[IND]InAppSendStatistics", context);

        // Without an action intent there is nothing to nest, so no statistics intent is built.
        if (buttonAction == null) {
            return null;
        }

        try {
            // The inApp is attached to the action intent only when statistics are requested. The
            // wrapper intent always carries the ids and the button.
            if (showStatistics) {
                buttonAction.putExtra("com.oblazo.android.EXTRA_INAPP", inApp.toString());
            }
            Intent statisticIntent = new Intent(context, HiddenInAppActivity.class);
            statisticIntent.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.getInAppId());
            statisticIntent.putExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", inApp.getLastVersionId());
            statisticIntent.putExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON", button);
            // The action intent is nested as an extra of the intent aimed at HiddenInAppActivity.
            statisticIntent.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", buttonAction);
            return statisticIntent;
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.inAppError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
            return null;
        }
    }
}
