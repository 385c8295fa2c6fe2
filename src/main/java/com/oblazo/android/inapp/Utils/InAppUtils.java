/*
 * Helpers for inApps: parsing stored JSON arrays, rendering content in a WebView, handling a
 * click, and deciding whether an inApp may be shown. inAppWasClicked launches the action, then the
 * statistics activity, then counts the click. inAppWasShown applies the click limit and then the
 * show limit, reporting both through one callback.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.oblazo.android.inapp.callbacks.InAppWasShownCallback;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility methods
 */
public final class InAppUtils {
    public static final InAppUtils INSTANCE = new InAppUtils();

    private InAppUtils() {}

    /**
     * Converts input string into a JSONArray, empty if it can't be parsed
     */
    public final JSONArray convertToJSONArray(String input) {
        // Null, empty or malformed input all return an empty array, never null. For example,
        // "oops" gives [] after a printed stack trace.
        JSONArray jsonInputStringArray = new JSONArray();
        try {
            if (input != null && !input.equals("")) {
                jsonInputStringArray = new JSONArray(input);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInputStringArray;
    }

    /**
     * Draws inapp from HTML content or from a URL
     */
    public final void drawInApp(WebView webView, String stringHtml, boolean shouldSetAsData) {
        // Settings and loading run in a Runnable posted to the view's queue, so callers need not
        // be on the UI thread. Errors there are only logged.
        webView.post(() -> {
            try {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);

                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                if (shouldSetAsData) {
                    // With a null base URL the string is rendered as HTML markup; otherwise it is
                    // loaded as a URL.
                    webView.loadDataWithBaseURL(null, stringHtml, "text/html; charset=utf-8", "utf8", null);
                } else {
                    webView.loadUrl(stringHtml);
                }
            } catch (Exception e) {
                Log.e("[IND]InAppUtils", "InApp error with content: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Actions for Inapp when was clicked
     */
    public final boolean inAppWasClicked(Context context, InApp inApp, Intent intent, boolean withStatistics) {
        Intent actionIntent = intent;
        if (actionIntent == null) {
            // Without an explicit intent, the intent built by the inApp's configured action is
            // used.
            actionIntent = inApp.getProperties().getAction().getIntent(context);
        }
        com.oblazo.android.commons.utils.Log log = new com.oblazo.android.commons.utils.Log("[IND]InAppUtils",
                context);
        try {
            context.startActivity(actionIntent);
        } catch (Exception e) {
            // A failed launch is only logged; statistics and click counting still run.
            log.e("deeplink incorrect: " + e.getLocalizedMessage()).writeLog();
        }

        try {
            Intent serviceIntent = InAppSendStatistics.getIntent(withStatistics, actionIntent, "content", inApp, context);
            if (serviceIntent != null) {
                // NEW_TASK is required because the context may not be an Activity.
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(serviceIntent);
            }
            // Clicks are counted only for inApps with a click limit, which isShouldBeShown
            // compares against.
            if (inApp.getProperties().getNumberOfClicks() > 0) {
                InAppTimesClickedUtils.INSTANCE.addInAppNewClick(context, inApp);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verifies if the inapp was already shown or not
     */
    public final void inAppWasShown(Context context, InApp inApp, InAppWasShownCallback callback) {
        // The click limit is checked first, so an inApp clicked out is not counted as shown.
        if (!InAppTimesClickedUtils.INSTANCE.isShouldBeShown(context, inApp)) {
            callback.didClickOut();
            return;
        }
        // The wrapper forwards the three show-limit outcomes; didClickOut comes only from the
        // check above.
        InAppShowOnceUtils.INSTANCE.isShowOnce(context, inApp, new InAppWasShownCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void didExpired() {
                callback.didExpired();
            }

            @Override
            public void didShowMoreThanOnce() {
                callback.didShowMoreThanOnce();
            }
        });
    }
}
