/*
 * Starts an in-app popup for a campaign. A one-off AsyncTask reads the content URL from the
 * campaign properties in the background, then builds an InAppPopUp with it on the main thread. The
 * anchor view, close icon settings and callback are passed through unchanged.
 */
package com.oblazo.android.inapp.models;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

public class InAppNotification {

    private static Log log;

    public static void showPopUp(Context context, View view, InApp inApp, ImageButton closeIcon, boolean closeIconDisabled, ShowInAppCallback showInAppCallback) {
        log = new Log("[IND]InAppNotification", context);
        // onPostExecute runs on the main thread, where the PopupWindow and views in InAppPopUp
        // must be created.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return inApp.getProperties().getContentUrl();
            }

            @Override
            protected void onPostExecute(final String url) {
                super.onPostExecute(url);
                new InAppPopUp(context,url,view,inApp, closeIcon, closeIconDisabled, showInAppCallback);
            }
        }.execute();
    }
}
